/*
 * Drives a step-through guide image. The NaviNode's items are shown one at a time in an ImageView,
 * and each tap advances mClickCount. check() decides on entry whether to show the image and from
 * which item. The click handler hides the image at the end of the list or when the next item needs
 * the other orientation, records progress, then notifies the registered NaviOnClickListeners. The
 * orientation of the first item seen is stored under the node's key and becomes "sensor" once an
 * item of the other orientation is seen.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.NaviItem;
import com.eldarix.happypingpang.oldandroid.business.NaviNode;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviHelper {
	
	private static final int MAX = 1024;
	private static final String TAG = "NaviHelper";

	/**
	 * Index into mNaviNode.contentItems of the item on display.
	 */
	private int mClickCount = 0;
	
	private List<NaviOnClickListener> mClickListeners;
	
	private Activity mActivity;
	private NaviNode mNaviNode;
	private View.OnClickListener mClickListener;
	
	/**
	 * Values stored under the node key; SCREEN_SENSOR marks that items of both orientations were
	 * seen.
	 */
	public static final String SCREEN_PORTRAIT = "portrait";
	public static final String SCREEN_LANDSCAPE = "landscape";
	public static final String SCREEN_SENSOR = "sensor";
	
	public NaviHelper(Activity activity, String screenName) {
	}
	
	private ImageView mImageView;
	
	private void initImageView() {
		mImageView = (ImageView) mActivity.findViewById(R.id.iv_navi);
		
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickCount++;
				// With 3 items, the third tap makes the count 3, which is not below 3, so the
				// image hides.
				if (mClickCount < mNaviNode.contentItems.size()) {
					final NaviItem currentItem = mNaviNode.contentItems.get(mClickCount);
					NaviItem previousItem = mNaviNode.contentItems.get(mClickCount - 1);
					// The guide only moves on while the orientation stays the same; on a change it
					// hides, and willShowImage can show it again later in the other orientation.
					if (currentItem.screenOrientation.equals(previousItem.screenOrientation)) {
						setImageResource(currentItem.resId);
					} else {
						setImageVisibility(View.GONE);
					}
				} else {
					setImageVisibility(View.GONE);
				}
				// Records the item just left (count - 1); exceptions are swallowed so the
				// listeners below still run.
				try {
					savePreference();
				} catch (Exception e) {
					//do nothing
				}
				// Listeners run after the image and the preference are updated; null entries are
				// skipped.
				if (mClickListeners != null) {
					int size = mClickListeners.size();
					for (int i = 0; i < size; i++) {
						if (mClickListeners.get(i) != null) {
							mClickListeners.get(i).onClick();
						}
					}
				}
			}
		};
		mImageView.setOnClickListener(mClickListener);
	}
	
	public void check() {
		// A null node or an empty or null item list hides the image, which also guards the get()
		// calls below.
		if (mNaviNode == null || mNaviNode.contentItems == null || mNaviNode.contentItems.isEmpty()) {
			setImageVisibility(View.GONE);
			return;
		}
		if (willShowImage()) {
			initClickNumber();
			// Keeps the index in range, e.g. a count of 5 with 3 items becomes 2.
			fixClickCount();
			setImageResource(mNaviNode.contentItems.get(mClickCount).resId);
			// Records the item now shown, so a first open stores its orientation at once.
			savePreference(mClickCount);
		} else {
			setImageVisibility(View.GONE);
		}
	}
	
	private void fixClickCount() {
		int size = mNaviNode.contentItems.size();
		if (mClickCount >= size) {
			mClickCount = size - 1;
		}
	}
	
	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		mClickListener = clickListener;
		// Replaces the built-in advancing handler; mImageView must already be set.
		mImageView.setOnClickListener(mClickListener);
	}
	
	public void addClickListener(NaviOnClickListener clickListener) {
		if (mClickListeners == null) {
			mClickListeners = new ArrayList<NaviOnClickListener>();
		}
		mClickListeners.add(clickListener);
	}
	
	/**
	 * Unlike addClickListener, drops all earlier listeners and keeps only this one.
	 */
	public void setClickListener(NaviOnClickListener clickListener) {
		if (mClickListeners == null) {
			mClickListeners = new ArrayList<NaviOnClickListener>();
		}
		mClickListeners.clear();
		mClickListeners.add(clickListener);
	}
	
	/**
	 * True only when a node exists and nothing is stored under its key.
	 */
	public boolean ifFirstOpen() {
		if (mNaviNode != null) {
			String value = SportsApp.mAppInstance.getFromPreference(mNaviNode.contentKeyName);
			if (value == null || value.length() <= 0) {
				return true;
			}
		}
		return false;
	}
	
	public boolean willShowImage() {
		if (ifFirstOpen()) {
			return true;
		} else {
			// After the first open, the image shows again only for a "sensor" node whose stored
			// orientation is the opposite of the current one, e.g. "portrait" stored while in
			// landscape. A stored "sensor" matches neither branch, so the result is false.
			if (mNaviNode.sensor.equals(SCREEN_SENSOR)) {
				String value = getFromPreference();
				List<NaviItem> items = mNaviNode.contentItems;
				Configuration cfig = mActivity.getResources().getConfiguration();
				if (value.equals(SCREEN_PORTRAIT)) {
					if (cfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						return true;
					}
				} else if (value.equals(SCREEN_LANDSCAPE)) {
					if (cfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void initClickNumber() {
		Configuration cfig = mActivity.getResources().getConfiguration();
		List<NaviItem> items = mNaviNode.contentItems;
		int itemSize = items.size();
		String preferenceString = getFromPreference();
		// In landscape the first landscape item is chosen, skipping ifRelated items once a value
		// is stored; with no match, the count is left as it was.
		if (cfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < itemSize; i++) {
				NaviItem item = items.get(i);
				if (item.ifRelated) {
					if (preferenceString != null && preferenceString.length() > 0) {
						continue;
					}
				}
				if (item.screenOrientation.equals(SCREEN_LANDSCAPE)) {
					mClickCount = i;
					break;
				}
			}
		} else if (cfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait a portrait item is chosen only when nothing is stored; otherwise the
			// count keeps its current value.
			for (int i = 0; i < itemSize; i++) {
				NaviItem item = items.get(i);
				if (preferenceString != null && preferenceString.length() > 0) {
				} else {
					if (item.screenOrientation.equals(SCREEN_PORTRAIT)) {
						mClickCount = i;
						break;
					}
				}
			}
		}
	}
	
	public void savePreference() {
		savePreference(mClickCount - 1);
	}
	
	/**
	 * index must lie within contentItems. An empty store takes this item's orientation, and a
	 * different orientation turns the stored value into SCREEN_SENSOR.
	 */
	public void savePreference(int index) {
		String screenValue = mNaviNode.contentItems.get(index).screenOrientation;
		String prefvalue = getFromPreference();
		if (prefvalue == null || prefvalue.length() <= 0) {
			savePreference(screenValue);
		} else {
			if (!screenValue.equals(prefvalue)) {
				savePreference(SCREEN_SENSOR);
			}
		}
	}
	
	public void savePreference(String screenValue) {
		if (mNaviNode != null) {
			Map<String, String> savedMap = new HashMap<String, String>();
			savedMap.put(mNaviNode.contentKeyName, screenValue);
			SportsApp.mAppInstance.save(savedMap);
		}
	}
	
	public String getFromPreference() {
		if (mNaviNode != null) {
			return SportsApp.mAppInstance.getFromPreference(mNaviNode.contentKeyName);
		} else {
			return null;
		}
	}
	
	public void setImageResource(int resId) {
		// Any failure while loading, including OutOfMemoryError from a large image, hides the
		// image instead of crashing; an OutOfMemoryError logs the resource id in hex.
		try {
			recycleBitmap();
			mImageView.setImageResource(resId);
			setImageVisibility(View.VISIBLE);
		} catch (OutOfMemoryError e) {
			LocalLog.e(TAG, "OutOfMemoryError, resId = 0x" + Integer.toHexString(resId));
			setImageVisibility(View.GONE);
		} catch (Exception e) {
			LocalLog.e(TAG, "exception");
			setImageVisibility(View.GONE);
		}
	}
	
	public void setImageVisibility(int visibility) {
		mImageView.setVisibility(visibility);
		// Hiding also calls recycleBitmap.
		if (visibility == View.GONE) {
			recycleBitmap();
		}
	}
	
	public NaviNode getNaviNode() {
		return mNaviNode;
	}
	
	public int getClickNumber() {
		return mClickCount;
	}
	
	public boolean ifNaviViewShow() {
		return false;
	}
	
	public void recycleBitmap() {
	}
	
}
