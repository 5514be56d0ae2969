package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drags the touched view with the finger, kept horizontally between leftBound and rightBound and
 * vertically inside its parent. The callback hears the start, every move and the end.
 */
public class TouchMoveListener implements View.OnTouchListener {

	public interface MoveCallback {
		void onMoveStart();

		void onMove();

		void onMoveEnd();
	}

	private Activity mActivity;
	private MoveCallback mCallback;
	private int mLeftBound = 0;
	/**
	 * 0 means the width of the screen.
	 */
	private int mRightBound = 0;
	private int mLastX;
	private int mLastY;

	public TouchMoveListener(Activity activity, MoveCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void setleftBound(int leftBound) {
		mLeftBound = leftBound;
	}

	public void setRightBound(int rightBound) {
		mRightBound = rightBound;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			mCallback.onMoveStart();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - mLastX;
			int dy = (int) event.getRawY() - mLastY;
			int width = v.getWidth();
			int height = v.getHeight();
			int right = mRightBound > 0 ? mRightBound : mActivity.getResources().getDisplayMetrics().widthPixels;
			int bottom = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).getHeight()
					: mActivity.getResources().getDisplayMetrics().heightPixels;
			int left = Math.max(mLeftBound, Math.min(v.getLeft() + dx, right - width));
			int top = Math.max(0, Math.min(v.getTop() + dy, bottom - height));
			v.layout(left, top, left + width, top + height);
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			mCallback.onMove();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCallback.onMoveEnd();
			break;
		}
		return true;
	}
}
