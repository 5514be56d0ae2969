/*
 * A horizontally scrolling row of radio-button tabs, one per channel, plus an add button. setData
 * rebuilds the tabs, and a tab click first scrolls that tab toward the centre, then reports its
 * index. After a rebuild the first tab is clicked, so the listener hears about index 0.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.utils.Utils;

import java.util.List;

public class FocumTabBar extends LinearLayout{
	public interface OnTabClickListener{
		void onTabClick(View tab, int index);
	}
	public interface OnTabBarAddClickListener{
		void onTabBarAddClick();
	}
	/**
	 * This is the index that getCurrentChannel reads.
	 */
	private int currentInex = 0;
	private RadioGroup tabGroup;
	private ImageView add;
	private LayoutInflater inflater;
	private OnTabClickListener tabClickListener;
	private OnTabBarAddClickListener listener;
	private HorizontalScrollView scrollView;
	private List<DTOChannelItem> channels;
	
	public FocumTabBar(Context context) {
		super(context);
		init(context);
	}
	public FocumTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public FocumTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_focum_tab_bar, this);
		tabGroup=(RadioGroup) findViewById(R.id.widget_focum_tab_group);
		add=(ImageView) findViewById(R.id.widget_focum_tab_add);
		scrollView = (HorizontalScrollView) findViewById(R.id.widget_focum_tab_scrollview);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onTabBarAddClick();
				}
			}
		});
	}
	
	public void setOnTabBarAddClickListener(OnTabBarAddClickListener listener){
		this.listener = listener;
	}
	
	public void setOnTabClickListener(OnTabClickListener listener){
		this.tabClickListener = listener;
	}
	
	/**
	 * A null or empty list returns early, leaving the old tabs and channels in place.
	 */
	public void setData(List<DTOChannelItem> data){
		if(data == null || data.isEmpty()){
			return;
		}
		channels = data;
		currentInex = 0;
		tabGroup.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View item = inflater.inflate(R.layout.widget_focum_tab_item, tabGroup,false);
			RadioButton btn = (RadioButton) item.findViewById(R.id.widget_focum_tab_item_btn);
			btn.setText(data.get(i).getName());
			btn.setTag(data.get(i));
			// The index is looked up at click time with indexOfChild, not captured from the loop.
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					animateToTab(tabGroup.indexOfChild(v));
					if(tabClickListener!=null){
						tabClickListener.onTabClick(v, tabGroup.indexOfChild(v));
					}
				}
			});
			// Each tab gets a generated id.
			item.setId(Utils.generateViewId());
			// index -1 appends the tab at the end
			tabGroup.addView(item, -1, item.getLayoutParams());
		}
		animateToTab(0);
		// Clicking the first tab runs the same click path as a user tap, which calls
		// tabClickListener with index 0.
		tabGroup.getChildAt(0).performClick();
	}
	
	public List<DTOChannelItem> getChannels() {
		return channels;
	}
	
	public int getCurrentIndex(){
		return currentInex ;
	}
	
	public DTOChannelItem getCurrentChannel(){
		// currentInex changes only in performIndexClick and setData. Tab clicks do not update it.
		return channels != null ? channels.get(currentInex) : null;
	}
	
	/**
	 * Indexes at or beyond the tab count are ignored.
	 */
	public void performIndexClick(int index){
		if(tabGroup.getChildCount()>index){
			currentInex = index;
			tabGroup.getChildAt(index).performClick();
		}
	}
	
	private Runnable mTabSelector;
	
	/**
	 * Only the latest scroll request runs: any pending runnable is removed before the new one is
	 * posted. Posting lets the scroll use the tab's laid-out position.
	 */
	public void animateToTab(final int position) {
		if(position<0 || position>tabGroup.getChildCount()){
			return;
		}
		final View tabView = tabGroup.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				if (tabView != null) {
					// This centres the tab in the bar. For example, a tab at left 300 and width
					// 100 in a bar 400 wide scrolls to 300 - (400 - 100) / 2 = 150.
					int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
					scrollView.smoothScrollTo(scrollPos, 0);
				}
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}
}
