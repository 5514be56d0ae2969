/*
 * Shows a sequence of guide images from a NaviNode's content items in an ImageView, one per tap.
 * check() decides whether anything appears, picks the starting item for the current orientation,
 * clamps it and shows it. Each tap advances mClickCount, hides the image when the next item wants
 * the other orientation or the list ends, saves progress and notifies NaviOnClickListeners.
 * Progress is one orientation string in app preferences under the node's key, which willShowImage
 * reads on later runs.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.NaviItem;
import com.eldarix.happypingpang.android.business.NaviNode;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviHelper {

	private static final int MAX = 1024;
	private static final String TAG = "NaviHelper";
	/**
	 * Values written under the node's preference key: the orientation of the first item saved,
	 * replaced by SCREEN_SENSOR once an item of the other orientation is saved.
	 */
	public static final String SCREEN_PORTRAIT = "portrait";
	public static final String SCREEN_LANDSCAPE = "landscape";
	public static final String SCREEN_SENSOR = "sensor";

	private Activity mActivity;
	private ImageView mImageView;
	private NaviNode mNaviNode;
	private View.OnClickListener mClickListener;
	private List<NaviOnClickListener> mClickListeners;

	/**
	 * Index of the content item on screen, shared by check, the tap handler and savePreference();
	 * starts at 0 and keeps its old value when initClickNumber finds no match.
	 */
	private int mClickCount = 0;

	public NaviHelper(Activity context, String content) {
	}

	private void initImageView() {
		mImageView = (ImageView) mActivity.findViewById(R.id.iv_navi);
		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClickCount += 1;

				// The counter was already advanced, so this compares the new item with the
				// previous one: with items [portrait, portrait, landscape], the first tap shows
				// item 1 and the second hides the image because the orientations differ.
				if (mClickCount < mNaviNode.contentItems.size()) {
					NaviItem citem = mNaviNode.contentItems.get(mClickCount);
					NaviItem oItem = mNaviNode.contentItems
							.get(mClickCount - 1);
					if (citem.screenOrientation
							.equals(oItem.screenOrientation)) {
						setImageResource(citem.resId);
					} else {
						setImageVisibility(View.GONE);
					}
				} else {
					// View Gone
					setImageVisibility(View.GONE);
				}
				
				try {
					savePreference();
				} catch (Exception e) {
				}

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
		if (mNaviNode == null || mNaviNode.contentItems == null
				|| mNaviNode.contentItems.isEmpty()) {
			setImageVisibility(View.GONE);
			return;
		}

		if (willShowImage()) {
			// Order matters: the start index is chosen, clamped into the list, then shown and its
			// orientation recorded.
			initClickNumber();
			fixClickCount();
			setImageResource(mNaviNode.contentItems.get(mClickCount).resId);
			savePreference(mClickCount);
		} else {
			setImageVisibility(View.GONE);
		}
	}
	
	/**
	 * clamp the click count to the index of the last content item
	 */
	private void fixClickCount() {
		int size = mNaviNode.contentItems.size();
		// A tap past the last item leaves the counter at size, e.g. 3 for 3 items; clamping to 2
		// keeps the get in check in range.
		if (mClickCount >= size) {
			mClickCount = size - 1;
		}
	}

	public void setImageView(ImageView iv) {
		mImageView = iv;
	}

	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
		mImageView.setOnClickListener(mClickListener);
	}

	public void addClickListener(NaviOnClickListener listener) {
		if (mClickListeners == null) {
			mClickListeners = new ArrayList<NaviOnClickListener>();
		}

		mClickListeners.add(listener);
	}

	public void setClickListener(NaviOnClickListener listener) {
		if (mClickListeners == null) {
			mClickListeners = new ArrayList<NaviOnClickListener>();
		}

		// Unlike addClickListener, this drops every earlier listener so only this one is notified.
		mClickListeners.clear();
		mClickListeners.add(listener);
	}

	public boolean ifFirstOpen() {
		if (mNaviNode != null) {
			String value = SportsApp.mAppInstance
					.getFromPreference(mNaviNode.contentKeyName);
			if (value == null || value.length() <= 0) {
				return true;
			}
		}

		return false;
	}

	public boolean willShowImage() {
		boolean res = true;
		// First open always shows; otherwise the image reappears only for a sensor node, and only
		// when the device is now in the orientation opposite the stored one.
		if (!ifFirstOpen()) {
			boolean ifSensor = mNaviNode.sensor.equals(SCREEN_SENSOR);
			if (ifSensor) {
				String value = getFromPreference();
				List<NaviItem> list = mNaviNode.contentItems;
				Configuration config = mActivity.getResources()
						.getConfiguration();
				// A stored SCREEN_SENSOR matches neither branch, meaning both orientations were
				// already seen, so nothing is shown.
				if (value.equals(SCREEN_PORTRAIT)) {
					res = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
				} else if (value.equals(SCREEN_LANDSCAPE)) {
					res = config.orientation == Configuration.ORIENTATION_PORTRAIT;
				} else {
					res = false;
				}
			} else {
				res = false;
			}
		}

		return res;
	}

	public boolean ifNaviViewShow() {
		return false;
	}

	public void initClickNumber() {

		Configuration config = mActivity.getResources().getConfiguration();
		List<NaviItem> list = mNaviNode.contentItems;
		int size = list.size();

		String value = getFromPreference();
		boolean willGetValue = false;
		NaviItem item;

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < size; i++) {
				item = list.get(i);

				// Once something is stored, items marked ifRelated are skipped; e.g. stored
				// portrait with items [portrait, landscape (related), landscape (unrelated)] in
				// landscape gives index 2.
				willGetValue = item.ifRelated && value != null
						&& value.length() > 0;

				if (!willGetValue
						&& item.screenOrientation.equals(SCREEN_LANDSCAPE)) {
					mClickCount = i;
					break;
				}
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int i = 0; i < size; i++) {
				item = list.get(i);

				// In portrait any stored value blocks every item, so mClickCount is left
				// unchanged.
				willGetValue = value != null && value.length() > 0;

				if (!willGetValue
						&& item.screenOrientation.equals(SCREEN_PORTRAIT)) {
					mClickCount = i;
					break;
				}
			}
		}
	}

	public void savePreference() {
		// The tap handler has already advanced the counter, so minus one names the item just left.
		savePreference(mClickCount - 1);
	}

	/**
	 * save the orientation of the content item, or sensor if it differs
	 * from the saved one
	 * 
	 * @param resId
	 *            index of the content item
	 */
	public void savePreference(int resId) {
		NaviItem item = mNaviNode.contentItems.get(resId);
		String target = item.screenOrientation;
		String value = getFromPreference();

		if (value == null || value.length() <= 0) {
			savePreference(target);
		} else {
			// E.g. stored portrait and target landscape writes sensor; an equal target writes
			// nothing.
			if (!target.equals(value)) {
				savePreference(SCREEN_SENSOR);
			}
		}
	}

	public void savePreference(String value) {
		if (mNaviNode != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(mNaviNode.contentKeyName, value);
			SportsApp.mAppInstance.save(map);
		}
	}

	public String getFromPreference() {
		if (mNaviNode != null) {
			return SportsApp.mAppInstance
					.getFromPreference(mNaviNode.contentKeyName);
		}

		return null;
	}

	public void setImageResource(int resId) {
		try {
			recycleBitmap();
			mImageView.setImageResource(resId);

			setImageVisibility(View.VISIBLE);
		} catch (Exception e) {
			LocalLog.e(TAG, "exception");
			setImageVisibility(View.GONE);
		} catch (OutOfMemoryError error) {
			LocalLog.e(TAG, "OutOfMemoryError, resId = 0x"
					+ Integer.toHexString(resId));
			
			setImageVisibility(View.GONE);
		}
	}

	public void setImageVisibility(int visibility) {
		mImageView.setVisibility(visibility);

		if (visibility == View.GONE) {
			recycleBitmap();
		}
	}

	public void recycleBitmap() {
	}

	public NaviNode getNaviNode() {
		return mNaviNode;
	}

	public int getClickNumber() {
		return mClickCount;
	}
}
