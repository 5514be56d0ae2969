/*
 * Lays out a grid with frozen headers. A content scroller fills the view. A top header row sits in
 * a horizontal scroller to the right of a fixed corner title view, and a left header column sits
 * in a vertical scroller below it. Each scroll of the content is forwarded as a delta to the two
 * header scrollers so they stay aligned. setTitleView must come before setTopView and setLeftView,
 * because those two use its width and height as offsets.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SideScrollView extends RelativeLayout implements CustomScrollView.OnScrollChangeListener {
	
	private CustomScrollView scorllView ;
	private View top;
	private View left;
	private int paddingLeft;
	private int paddingTop;

	public SideScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public SideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void clearView(){
		scorllView.removeAllViews();
		// Removes every child except the content scroller. i is stepped back after each removal
		// because the later children shift down one index.
		for(int i = 0;i<getChildCount();i++){
			View v = getChildAt(i); 
			if(v != scorllView){
				removeViewAt(i--);
			}
		}
	}
	
	public void setContentView(View view){
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		scorllView.addView(view,lp);
	}
	
	public void setTitleView(View view,int width,int height){
		this.paddingLeft = width;
		this.paddingTop = height;
		LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		addView(view,lp);
		// The corner title consumes every touch, so touches on it are not passed on to the views
		// beneath.
		view.setOnTouchListener(empty);
	}
	
	public SideScrollView(Context context) {
		super(context);
		init();
	}
	
	public void setTopView(View top){
		MyHorizontalScrollView ss = new MyHorizontalScrollView(getContext());
		ss.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.leftMargin = paddingLeft;
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(ss,lp);
		
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ss.addView(top, lp1);
		this.top = ss;
	}	

	public void setLeftView(View left){
		MyScrollView ss = new MyScrollView(getContext());
		ss.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = paddingTop;
		addView(ss,lp);
		
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ss.addView(left, lp1);
		this.left = ss;
	}	
	
	private void init(){
		scorllView = new CustomScrollView(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(scorllView,lp);
		// The content scroller reports its scroll changes back through onScrollChange.
		scorllView.onScrollChangeListener = this;
	}
	
	@Override
	public void onScrollChange(int l, int t, int oldl, int oldt) {
		// Applies only the change: content moving from t=100 to t=160 scrolls the left column by
		// 60. A header that has not been set yet is skipped.
		if(left != null)
			left.scrollBy(0, t - oldt);
		if(top != null)
			top.scrollBy(l - oldl, 0);		
	}
	
	OnTouchListener empty = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

}
