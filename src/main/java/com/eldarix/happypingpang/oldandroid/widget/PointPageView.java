/*
 * Page indicator: a description text on the left and a right-aligned row of dots, one per page,
 * with the current page's dot blue and the rest white. setPageSize and setPageIndex store their
 * value and redraw through refreshPoint. The size starts at 0, so no dots appear until setPageSize
 * is given a positive count.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

/**
 * 指定页数。
 * 
 * 
 */
public class PointPageView extends RelativeLayout {

	private TextView des;
	private LinearLayout pointLayout;
	private int mDisplayIndex;
	private int mDisplaySize;

	private void init() {
		pointLayout = new LinearLayout(getContext());
		pointLayout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The 5dp margin is converted to pixels for the device density.
		params.rightMargin = Utils.dip2px(getContext(), 5);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(pointLayout, params);
		des = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		des.setTextColor(Color.WHITE);
		params.leftMargin = Utils.dip2px(getContext(), 5);
		addView(des, params);
	}

	public PointPageView(Context context) {
		super(context, null);
		init();
	}

	public PointPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setPageSize(int size) {
		// An unchanged size returns without redrawing; setPageIndex has no such check and always
		// redraws.
		if (mDisplaySize == size) {
			return;
		}
		mDisplaySize = size;
		refreshPoint();
	}

	public void setPageIndex(int index) {
		// The index is not range-checked here.
		mDisplayIndex = index;
		refreshPoint();
	}

	public void setDescription(String msg) {
		des.setText(msg);
	}

	/**
	 * Reuses existing dots, appends missing ones and removes those beyond mDisplaySize. An index
	 * outside 0 to size-1 leaves every dot white.
	 */
	private void refreshPoint() {
		// For example, size 3 with index 1 gives white, blue, white; a later setPageSize(2)
		// recolours two dots and removes the third.
		int margin = Utils.dip2px(getContext(), 2);
		for (int i = 0; i < mDisplaySize; i++) {
			ImageView imageView;
			if (pointLayout.getChildCount() <= i) {
				imageView = new ImageView(getContext());
				imageView.setPadding(margin, margin, margin, margin);
				pointLayout.addView(imageView);
			} else {
				imageView = (ImageView) pointLayout.getChildAt(i);
			}
			if (i == mDisplayIndex) {
				imageView.setImageResource(R.drawable.bule_point);
			} else {
				imageView.setImageResource(R.drawable.white_point);
			}
		}
		while (pointLayout.getChildCount() > mDisplaySize) {
			pointLayout.removeViewAt(pointLayout.getChildCount() - 1);
		}
	}

	/**
	 * Same effect as setDescription.
	 */
	public void setDes(String des) {
		this.des.setText(des);
	}

}
