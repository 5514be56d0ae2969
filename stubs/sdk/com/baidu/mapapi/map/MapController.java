// Stand-in for the Baidu map SDK's MapController (com.baidu.mapapi.map, v2 API), which no registry
// serves. No map is drawn, so moving and zooming do nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    MapController() {
    }

    public void setZoom(float level) {
    }

    public void enableClick(boolean enabled) {
    }

    public void setCenter(GeoPoint point) {
    }

    public void animateTo(GeoPoint point) {
    }
}
