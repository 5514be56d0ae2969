/*
 * A row of detail tabs inflated from a layout, where image children act as separators. Clicking a
 * tab records its index, marks the matching tab as selected and tells the listener. The selected
 * index is a static field, so every instance shares it.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.android.R;

public class GameDetailTab extends LinearLayout implements View.OnClickListener{

	private LinearLayout tabs;
	public OnTabSelectListener listener;
	/**
	 * Because it is static, creating a new instance resets the selection to 0 for all instances,
	 * since init clears it.
	 */
	private static int tabSelect = 0;

	public GameDetailTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GameDetailTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public GameDetailTab(Context context) {
		super(context);
		init();
	}

	/**
	 * Only RelativeLayout children are marked; each is selected when its tag equals the shared
	 * tabSelect.
	 */
	public void updateTab() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View v = tabs.getChildAt(i);
			if (v instanceof RelativeLayout) {
				Integer tab = (Integer) v.getTag();
				v.setSelected(tab == tabSelect);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// tabs is null until init has inflated the layout, and the layout is not touched before
		// then.
		if (tabs != null) {
			updateTab();
		}
	}

	public void updateTab(int tab) {
		tabSelect = tab;
		updateTab();
	}
	
	/**
	 * The null check makes a second call do nothing.
	 */
	private synchronized void init() {
		if (tabs == null) {
			tabSelect = 0;
			View.inflate(getContext(), R.layout.game_detail_tab, this);
			tabs = (LinearLayout) findViewById(R.id.game_tabs);
			int images = 0;
			for (int i = 0; i < tabs.getChildCount(); i++) {
				View v = tabs.getChildAt(i);
				if (v instanceof ImageView) {
					images++;
				} else {
					// Image separators are skipped when counting, so children [tab, image, tab]
					// get tags 0 and 1.
					v.setTag(i - images);
					v.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		updateTab(i);
		if (listener != null) {
			listener.onTabSelect(i);
		}
	}

	public interface OnTabSelectListener {
		public void onTabSelect(int tab);
	}
}
