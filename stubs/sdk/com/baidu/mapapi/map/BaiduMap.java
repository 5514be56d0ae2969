// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves.
// A plain holder behind a MapView: it keeps the centre set through setMapStatus (reported by
// getMapStatus) and the listeners; no map is drawn, so the listeners are never called.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private LatLng mTarget;
    private OnMapClickListener mOnMapClickListener;
    private OnMapTouchListener mOnMapTouchListener;

    BaiduMap() {
    }

    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            mTarget = update.target;
        }
    }

    public MapStatus getMapStatus() {
        return new MapStatus(mTarget);
    }

    public Overlay addOverlay(OverlayOptions options) {
        return new Overlay();
    }

    public void clear() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mOnMapTouchListener = listener;
    }
}
