package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager as tall as its current page when its height is not fixed. Until setIsFirst(false) it
 * measures its pages itself; after that the owner sets its height, as GameDetailActivity does on
 * each page change.
 */
public class WrapContentHeightViewPager extends ViewPager {

	private boolean isFirst = true;

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isFirst && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
			int index = getCurrentItem() < getChildCount() ? getCurrentItem() : 0;
			View child = getChildAt(index);
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
