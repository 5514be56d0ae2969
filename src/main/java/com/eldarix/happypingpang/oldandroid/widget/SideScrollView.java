/*
 * Builds a table-like layout with a fixed corner title, a header row on top, a column on the left
 * and a main CustomScrollView for the body. The body reports scroll changes to onScrollChange,
 * which scrolls the top view horizontally and the left view vertically by the same delta, so the
 * headers follow the content. setTitleView must be called before setTopView and setLeftView,
 * because it stores the title size those two use as margins.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SideScrollView extends RelativeLayout implements
		CustomScrollView.OnScrollChangeListener {

	private CustomScrollView scorllView;
	private int paddingLeft;
	private int paddingTop;
	private View top;
	private View left;

	public SideScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Consumes every touch on the title view so it does not pass to views beneath it.
	 */
	OnTouchListener empty = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	/**
	 * Empties the body and removes every other child. The index steps back after each removal
	 * because later children shift down one place.
	 */
	public void clearView(){
		scorllView.removeAllViews();
		for (int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i)!=scorllView){
				removeViewAt(i);
				i--;
			}
		}
	}

	public void setContentView(View view) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scorllView.addView(view, params);
	}

	public void setTitleView(View view, int titleWidth, int titleHeight) {
		// Stored as the left margin of the header row and the top margin of the left column added
		// later.
		this.paddingLeft = titleWidth;
		this.paddingTop = titleHeight;
		RelativeLayout.LayoutParams params = 
				new LayoutParams(titleWidth,titleHeight);
		addView(view, params);
		view.setOnTouchListener(empty);
	}

	public SideScrollView(Context context) {
		super(context);
		init();
	}

	public void setTopView(View view) {
		MyHorizontalScrollView scrollView = new MyHorizontalScrollView(
				getContext());
		scrollView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = paddingLeft;
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(scrollView, params);
		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(view, childParams);
		top = scrollView;
	}

	public void setLeftView(View view) {
		MyScrollView scrollView = new MyScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = paddingTop;
		addView(scrollView, params);
		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(view, childParams);
		left = scrollView;
	}

	private void init() {
		scorllView = new CustomScrollView(getContext());
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(scorllView, params);
		// The body scroll view reports each scroll change to this layout through this field.
		scorllView.onScrollChangeListener = this;
	}

	@Override
	public void onScrollChange(int curX, int curY, int oldX, int oldY) {
		if (left != null) {
			// Applies deltas, not absolute positions: the body moving from y 40 to 70 scrolls the
			// left column by 30, so the headers stay aligned only if they start at the same offset
			// as the body.
			left.scrollBy(0, curY - oldY);
		}
		if (top != null) {
			top.scrollBy(curX - oldX, 0);
		}

	}

}
