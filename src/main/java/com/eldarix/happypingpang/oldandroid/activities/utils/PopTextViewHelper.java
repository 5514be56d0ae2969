/*
 * Shows a text label in a PopupWindow at given coordinates over a parent view. Construction
 * inflates pop_textview into a TextView and wraps it in a wrap-content popup that takes neither
 * touches nor focus. Callers then set the text and show or move the popup, and hide it when done.
 * The parent view must be attached to a window before the first show.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class PopTextViewHelper {

	private Activity mActivity;
	
	private TextView mPopTextView;
	private View mParentView;
	private PopupWindow mPopupWindow;
	
	public PopTextViewHelper(Activity activity, View parentView) {
		mActivity = activity;
		mParentView = parentView;
		init();
	}
	
	private void init() {
		findViews();
		setListeners();
	}
	
	public void setParentView(View parentView) {
		mParentView = parentView;
	}
	
	private void findViews() {
		mPopTextView = (TextView) mActivity.getLayoutInflater().inflate(R.layout.pop_textview, null);
		// The constructor asks for focus, but the next two lines turn off touch and focus.
		mPopupWindow = new PopupWindow(mPopTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(false);
		mPopupWindow.setFocusable(false);
	}
	
	private void setListeners() {
		
	}
	
	public void setText(String text) {
		mPopTextView.setText(text);
	}
	
	/**
	 * xyAxis must hold at least two entries, x then y, measured from the top-left because of
	 * LEFT|TOP. A popup already on screen is moved, and -1 keeps its current width and height.
	 */
	public void showPopupWindow(int[] xyAxis) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.update(xyAxis[0], xyAxis[1], -1, -1);
		} else {
			mPopupWindow.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, xyAxis[0], xyAxis[1]);
		}
	}
	
	public void hidePopupWindow() {
		mPopupWindow.dismiss();
	}
	
	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}
	
}
