// Stand-in for the Baidu map SDK's Projection (com.baidu.platform.comapi.map, v2 API), which no registry
// serves. No map is drawn, so every point projects to the view's origin.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

    public Point toPixels(GeoPoint point, Point out) {
        Point result = out != null ? out : new Point();
        result.set(0, 0);
        return result;
    }
}
