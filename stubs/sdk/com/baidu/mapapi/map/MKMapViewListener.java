// Stand-in for the Baidu map SDK's MKMapViewListener (com.baidu.mapapi.map, v2 API), which no registry serves.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onClickMapPoi(MapPoi poi);

    void onGetCurrentMap(Bitmap bitmap);

    void onMapAnimationFinish();
}
