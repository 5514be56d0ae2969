package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Screen measures used to place popups below the status bar.
 */
public class Screen {
	private Context context;

	public Screen(Context context) {
		this.context = context;
	}

	/**
	 * Display height in pixels.
	 */
	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Top of the visible frame of the view's window; before layout that is 0, so the system
	 * dimension status_bar_height is used instead.
	 */
	public int getStatusBarHeight(View view) {
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		if (frame.top > 0) {
			return frame.top;
		}
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
