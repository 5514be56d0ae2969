/*
 * Keeps one PopupWindow wrapping an inflated TextView so a caller can show a short text label at
 * given window coordinates over a parent view and move it while visible. The popup is built once
 * in the constructor; showPopupWindow repositions it when already showing and otherwise shows it
 * anchored top-left at the point.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

public class PopTextViewHelper {

	private TextView mPopTextView;
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	private View mParentView;

	public PopTextViewHelper(Activity context, View parentView) {
		mActivity = context;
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
		mPopupWindow = new PopupWindow(mPopTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(false);
		// Turning focus off overrides the true passed to the constructor, so with touch also off,
		// touches and keys reach the window beneath.
		mPopupWindow.setFocusable(false);
	}
	
	private void setListeners() {
		
	}
	
	public void setText(String text) {
		mPopTextView.setText(text);
	}
	
	public void showPopupWindow(int[] loc) {
		if (mPopupWindow.isShowing()) {
			// Passing -1 keeps the current width and height; loc must hold at least an x and a y.
			mPopupWindow.update(loc[0], loc[1], -1, -1);
		} else {
			mPopupWindow.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, loc[0], loc[1]);
		}
	}
	
	public void hidePopupWindow() {
		mPopupWindow.dismiss();
	}
	
	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}
}
