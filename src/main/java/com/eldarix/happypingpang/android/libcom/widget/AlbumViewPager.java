package com.eldarix.happypingpang.android.libcom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that stops turning pages while a zoomed MatrixImageView page is being dragged or
 * pinched, so those touches move the image instead.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {
    private boolean mChildMoving = false;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startDrag() {
        mChildMoving = true;
    }

    @Override
    public void stopDrag() {
        mChildMoving = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mChildMoving) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ViewPager may lose track of a pointer after a pinch ends.
            return false;
        }
    }
}
