/*
 * Shows search-result places as markers on a MapView and pops up one shared detail view when a
 * touchable marker is tapped. Each addPoint call appends an OverlayItem and a touchable flag at
 * the same index in two parallel lists, then repopulates the overlay. The item-level onTap moves
 * the popup to the tapped point, fills it with the item's title and snippet, and shows it. The
 * map-level onTap hides the popup before handing the tap to the superclass. Only the four-argument
 * constructor sets up the lists, map and popup; the one-argument constructor leaves them null.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

public class CustomPoiOverlay extends ItemizedOverlay<OverlayItem> {
	
	private static final String TAG = "CustomPoiOverlay";

	private MapView mMapView;
	private List<OverlayItem> mItems;
	/**
	 * A single popup, added to the map once in initPoiView and then moved for each tap instead of
	 * being created again.
	 */
	private View mPoiView;

	private Activity mActivity;
	/**
	 * Parallel to mItems: entry i says whether item i opens the popup when it is tapped.
	 */
	private List<Boolean> mTouchables;

	public CustomPoiOverlay(Drawable maker, Activity activity, MapView mapView) {
		this(maker);
		mActivity = activity;
		mMapView = mapView;
		mItems = new ArrayList<OverlayItem>();
		mTouchables = new ArrayList<Boolean>();
		// The lists must exist before this first populate(), since the overlay reads size() and
		// createItem() from them.
		populate();

		initPoiView();
	}

	public CustomPoiOverlay(Drawable maker) {
		super(maker);
	}

	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	public int size() {
		return mItems.size();
	}

	public void addPoint(MKPoiInfo poiInfo, Drawable drawable, boolean touchable) {
		try {
			StringBuilder sb = new StringBuilder();
			// The snippet is the city, a space, the address, a newline, then the phone number; a
			// null field appears as the text null.
			sb.append(poiInfo.city).append(" ").append(poiInfo.address).append("\n");
			sb.append(poiInfo.phoneNum);

			OverlayItem item = new OverlayItem(poiInfo.pt, poiInfo.name, sb.toString());
			item.setMarker(drawable);

			mItems.add(item);
			mTouchables.add(touchable);
			// Repopulate after each append so the overlay sees the new size; an exception is only
			// logged.
			populate();
		} catch (Exception e) {
			LocalLog.e(TAG, "addPoint excepion", e);
		}

	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		LocalLog.i(TAG, "point = " + pt.getLatitudeE6() + "," + pt.getLongitudeE6());
		// Any map tap hides the popup first; a tap on a marker can then show it again through
		// onTap(int).
		mPoiView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		LocalLog.i(TAG, "*********  index = " + index);
		// Non-touchable items open no popup, but the method still returns true, so the tap counts
		// as handled.
		if (mTouchables.get(index)) {
			try {
				Projection projection = mMapView.getProjection();
				OverlayItem selectedItem = mItems.get(index);
				GeoPoint pt = selectedItem.getPoint();
				projection.toPixels(pt, null);
				int yoffset = (int) mActivity.getResources().getDimension(R.dimen.pop_marker_yoffset_inmap);
				int xoffset = (int) mActivity.getResources().getDimension(R.dimen.pop_marker_xoffset_inmap);

				// Anchors the popup's bottom centre at the item's point, shifted right by xoffset
				// and, through the negated yoffset, raised above the marker.
				mMapView.updateViewLayout(mPoiView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, pt, xoffset, -yoffset,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

				TextView tv = (TextView) mPoiView.findViewById(R.id.tv_detail);
				tv.setText(new StringBuilder(String.valueOf(selectedItem.getTitle())).append("\n")
						.append(selectedItem.getSnippet()).toString());

				mPoiView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				LocalLog.e(TAG, "exception onTap(), index = " + index, e);
			}
		}
		return true;

	}

	private void initPoiView() {
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, then attached to the map and kept hidden until a touchable item
		// is tapped.
		mPoiView = inflater.inflate(R.layout.poi_detail_inmap, null);
		mMapView.addView(mPoiView);

		mPoiView.setVisibility(View.GONE);
	}
}
