package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a picture album. It leaves the touch to a page's MatrixImageView while that
 * picture is zoomed and being moved, and turns pages otherwise.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {

	private boolean childMoving;

	public AlbumViewPager(Context context) {
		super(context);
	}

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startDrag() {
		childMoving = true;
	}

	@Override
	public void stopDrag() {
		childMoving = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (childMoving) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
