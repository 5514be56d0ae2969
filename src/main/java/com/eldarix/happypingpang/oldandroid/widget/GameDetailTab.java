/*
 * Row of tabs inflated from a layout, where ImageView children are skipped and every other child
 * is a clickable tab. A tap stores the tab index, marks the matching tab selected and tells the
 * listener. The index is static, so all instances share it.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.oldandroid.R;

public class GameDetailTab extends LinearLayout  implements View.OnClickListener{
	private static int tabSelect = 0;
	private LinearLayout tabs;
	
	public OnTabSelectListener listener;
	
	public void updateTab(){
		for(int i = 0; i < tabs.getChildCount(); i ++){
			final View tab = tabs.getChildAt(i);
			if(tab instanceof RelativeLayout){
				// Only RelativeLayout children take part; the tag is the index set in init.
				tab.setSelected((Integer)tab.getTag() == tabSelect);
			}
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// tabs stays null until init inflates the layout, so no refresh happens before that.
		if(tabs != null){
			updateTab();
		}
	}

	public void updateTab(int tabSelect){
		GameDetailTab.tabSelect = tabSelect;
		updateTab();
	}

	public GameDetailTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GameDetailTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}

	public GameDetailTab(Context context) {
		super(context);
		init();
	}

	private void init(){
		synchronized(this){
			if(tabs == null){
				// Creating any instance resets the shared index to 0.
				tabSelect = 0;
				inflate(getContext(), R.layout.game_detail_tab, this);
				tabs = (LinearLayout) findViewById(R.id.game_tabs);
				int ignore = 0;
				for( int i = 0; i < tabs.getChildCount(); i ++ ){
					final View child = tabs.getChildAt(i);
					if(child instanceof ImageView){
						ignore++;
					}else{
						// The tag is i minus the ImageViews seen so far: children tab, image, tab,
						// image, tab get tags 0, 1, 2.
						child.setTag(i - ignore);
						child.setOnClickListener(this);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int index = (Integer)v.getTag();
		updateTab(index);
		if(listener!=null){
			listener.onTabSelect(index);
		}
	}
	
	public interface OnTabSelectListener {
		public void onTabSelect(int tabSelect);
	}

}
