// Stand-in for the Baidu map SDK's ItemizedOverlay (com.baidu.mapapi.map, v2 API), which no registry
// serves. An Overlay of items that subclasses supply (createItem, size). No map is drawn or tapped,
// so populate has nothing to redraw and the taps report "not handled".
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    protected final void populate() {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
