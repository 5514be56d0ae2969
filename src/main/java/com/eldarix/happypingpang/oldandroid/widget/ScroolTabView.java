/*
 * Builds a horizontally scrolling strip of text tabs from a list of strings. The selected tab is
 * marked with setSelected and brought to the center by a posted smooth scroll. Tab width is fixed
 * in init from the display width minus 10dp: fewer than five tabs share that width evenly, while
 * five or more each take a fifth of it, so the strip scrolls. Each tab's tag holds its index,
 * which onClick reads to select the tab and notify the listener.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.util.List;

public class ScroolTabView extends HorizontalScrollView implements View.OnClickListener {

	private List<String> tabs;
	private LinearLayout tabLayout;
	private int tabWidth;
	private int screenWidth;
	private Runnable mTabSelector;
	private OnTabClickListener onTabClickListener;

	public interface OnTabClickListener {
		public void onTabClick(int position);
	}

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
		int padding = Utils.dip2px(getContext(), 5);
		tabLayout.setPadding(padding, padding, padding, padding);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth() - Utils.dip2px(getContext(), 10);
		// A fifth of the usable width, used by setTabs when there are five or more tabs.
		tabWidth = screenWidth / 5;
	}

	public void setTabs(List<String> tabs) {
		this.tabs = tabs;
		if (tabs == null || tabs.size() == 0) {
			return;
		}
		tabLayout.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			String tabStr = tabs.get(i);
			TextView tab = new TextView(getContext());
			int padding = Utils.dip2px(getContext(), 3);
			tab.setPadding(0, padding, 0, padding);
			tab.setText(tabStr);
			tab.setGravity(Gravity.CENTER);
			tab.setBackgroundResource(R.drawable.focum_tab_bg);
			tab.setTextColor(getResources().getColorStateList(R.color.focum_tab_txt_color));
			LinearLayout.LayoutParams lp = null;
			// With a usable width of 700, four tabs get 175 each; seven tabs get 140 each, making
			// a 980-wide row that scrolls.
			if (tabs.size() < 5) {
				int width = screenWidth / tabs.size();
				lp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			} else {
				lp = new LinearLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
			}
			tabLayout.addView(tab, lp);
			tab.setOnClickListener(this);
			tab.setTag(i);
		}
		// The first tab is selected after every rebuild.
		animateToTab(0);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		animateToTab(position);
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(position);
		}
	}

	public void animateToTab(int position) {
		if (position >= 0 && position <= tabLayout.getChildCount()) {
			for (int i = 0; i < tabLayout.getChildCount(); i++) {
				tabLayout.getChildAt(i).setSelected(i == position);

			}
			final View tabView = tabLayout.getChildAt(position);
			// Dropping any pending scroll means only the latest selection's scroll runs when taps
			// come quickly.
			if (mTabSelector != null) {
				removeCallbacks(mTabSelector);
			}
			mTabSelector = new Runnable() {
				@Override
				public void run() {
					if (tabView != null) {
						int scrollPos = tabView.getLeft()
								- (getWidth() - tabView.getWidth()) / 2;
						smoothScrollTo(scrollPos, 0);
					}
					mTabSelector = null;
				}
			};
			// Posted rather than run at once so the tab has been laid out and getLeft and getWidth
			// hold real values, as right after setTabs.
			post(mTabSelector);
		}

	}

	public OnTabClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

}
