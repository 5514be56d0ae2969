/*
 * Builds a horizontally scrolling row of text tabs from a list of labels and keeps one of them
 * selected. setTabs creates one TextView per label inside a single horizontal LinearLayout, tags
 * it with its index and routes its clicks to onClick. onClick selects the tab and reports the
 * index to an OnTabClickListener. Selecting a tab marks that child and posts a runnable that
 * smooth-scrolls it toward the centre, and only the most recently posted runnable is kept.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Utils;

import java.util.List;

public class ScroolTabView extends HorizontalScrollView implements View.OnClickListener{
	private OnTabClickListener onTabClickListener;
	private LinearLayout tabLayout;
	private List<String> tabs;
	/**
	 * Fixed width used when there are five or more tabs: one fifth of screenWidth, so about five
	 * tabs show on screen at once.
	 */
	private int tabWidth;
	private int screenWidth;
	private Runnable mTabSelector;
	
	public ScroolTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScroolTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScroolTabView(Context context) {
		super(context);
		init();
	}

	private void init() {
		tabLayout = new LinearLayout(getContext());
		int pad = Utils.dip2px(getContext(), 5);
		tabLayout.setPadding(pad, pad, pad, pad);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout);
		
		WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Screen width less a 10 dip margin, which matches the 5 dip padding set on each side of
		// tabLayout.
		screenWidth = mWindowManager.getDefaultDisplay().getWidth() - Utils.dip2px(getContext(), 10);
		tabWidth = screenWidth / 5;
	}
	
	public void setTabs(List<String> tabs) {
		this.tabs = tabs;
		if (tabs == null || tabs.size() == 0) {
			return;
		}
		tabLayout.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			String label = tabs.get(i);
			TextView tab = new TextView(getContext());
			int pad = Utils.dip2px(getContext(), 3);
			tab.setPadding(0, pad, 0, pad);
			tab.setText(label);
			tab.setGravity(Gravity.CENTER);
			tab.setBackgroundResource(R.drawable.focum_tab_bg);
			tab.setTextColor(getResources().getColorStateList(R.color.focum_tab_txt_color));
			LinearLayout.LayoutParams lp = null;
			// Fewer than five tabs share the full width instead. With screenWidth 1000 px, three
			// tabs get 333 px each (integer division), while six tabs get 200 px each and the row
			// scrolls.
			if (tabs.size() < 5) {
				int tabWidth = screenWidth / tabs.size();
				lp = new LinearLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
			} else {
				lp = new LinearLayout.LayoutParams(this.tabWidth, LayoutParams.WRAP_CONTENT);
			}
			tabLayout.addView(tab, lp);
			tab.setOnClickListener(this);
			// onClick reads this index tag back to know which tab was tapped.
			tab.setTag(Integer.valueOf(i));
		}
		animateToTab(0);
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		animateToTab(tag);
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(tag);
		}
	}	
	
	public void animateToTab(final int position) {
		if (position < 0 || position > tabLayout.getChildCount()) {
			return;
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
		final View tabView = tabLayout.getChildAt(position);
		// Cancels a scroll still pending from an earlier call, so rapid selections end on the last
		// tab chosen.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);					
		}
		mTabSelector = new Runnable() {
			// Runs after the current message, so the tab has been laid out; before layout, getLeft
			// and getWidth return 0.
			public void run() {
				if (tabView != null) {
					// Centres the tab: with the tab at left 600, tab width 200 and view width
					// 1000, the target is 600 - 400 = 200.
					final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
					smoothScrollTo(scrollPos, 0);
				}
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public OnTabClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	public static interface OnTabClickListener {
		public void onTabClick(int position);
	}
}
