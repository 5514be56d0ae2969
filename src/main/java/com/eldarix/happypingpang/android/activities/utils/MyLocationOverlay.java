/*
 * Map overlay whose markers are added one at a time through addItem, each at a GeoPoint with its
 * own drawable and with no title or snippet.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {
	
	private static final String TAG = "MyLocationOverlay";
	
	private List<OverlayItem> mItems;

	public MyLocationOverlay(Drawable marker, Context context) {
		super(marker);
		mItems = new ArrayList<OverlayItem>();
		// This first populate() runs on the empty list; addItem repopulates after each append so
		// that the new marker is drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}
	
	public void addItem(GeoPoint pt, Drawable marker) {
		OverlayItem item = new OverlayItem(pt, null, null);
		item.setMarker(marker);
		mItems.add(item);
		populate();
	}

}
