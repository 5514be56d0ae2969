// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves.
// A plain FrameLayout that can be inflated from XML and draws no map: it holds its BaiduMap (v3 API)
// and, for the v2 API, its controller, overlay list and projection. Child views added to it
// (e.g. a popup) are laid out as in a FrameLayout. The life-cycle calls do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    /** Places a child view at a map point; the stand-in uses only the size and gravity. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height, alignment);
        }
    }

    private final BaiduMap mMap = new BaiduMap();
    private final MapController mController = new MapController();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final Projection mProjection = new Projection();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void showZoomControls(boolean show) {
    }

    public void refresh() {
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void destroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
