// Stand-in for the Baidu map SDK's PopupOverlay (com.baidu.mapapi.map, v2 API), which no registry serves.
// No map is drawn, so the popup is never shown or clicked.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
    }

    public void showPopup(Bitmap popup, GeoPoint point, int yOffset) {
    }
}
