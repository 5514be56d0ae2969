/*
 * Top bar for tabbed screens with a left menu icon, a center area that shows either a plain title
 * or two selectable category tabs, and right icons whose images and clicks come from the current
 * TabFragment. Constructors inflate the layout and route every child click to onClick. Host code
 * sets listener for menu and avatar clicks and calls setRightMenu when the tab changes; the edit
 * and scan icons then call back into that stored fragment. setTitle and setCategoryLayoutShow
 * switch the center between its two modes.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.umeng.analytics.MobclickAgent;

public class TopMenuView extends LinearLayout implements View.OnClickListener {

	private ImageView menu;
	private ImageView avater;
	private ImageView scanView;
	private ImageView edit;
	private TextView title;
	private TextView cate1View;
	private TextView cate2View;
	private View cateLayout;

	/**
	 * Must be set for any tap to be handled; while it is null, onClick ignores every click,
	 * including the fragment and category ones.
	 */
	public OnTopMenuListener listener;

	/**
	 * Supplies the right icon resources and handles edit and scan clicks; stored by setRightMenu.
	 */
	private TabFragment fragment;

	/**
	 * Does nothing before setRightMenu. A getRightMenuDraw of -1 hides scan and shows the avatar;
	 * any other value shows scan in the avatar's place.
	 */
	public void updateRightMenu() {
		if (fragment == null) {
			return;
		}
		if (fragment.getRightMenuDraw() == -1) {
			scanView.setVisibility(View.GONE);
			avater.setVisibility(View.VISIBLE);
		} else {
			scanView.setVisibility(View.VISIBLE);
			scanView.setImageResource(fragment.getRightMenuDraw());
			avater.setVisibility(View.GONE);
		}
		if (fragment.getRightMenuDraw2() == -1) {
			edit.setVisibility(View.GONE);
		} else {
			edit.setVisibility(View.VISIBLE);
			edit.setImageResource(fragment.getRightMenuDraw2());
		}
	}

	/**
	 * A -1 from either getter hides that icon. Avatar visibility is left as it is here;
	 * updateRightMenu also sets it.
	 */
	public void setRightMenu(TabFragment fragment) {
		if (fragment.getRightMenuDraw() == -1) {
			scanView.setVisibility(View.GONE);
		} else {
			scanView.setVisibility(View.VISIBLE);
			scanView.setImageResource(fragment.getRightMenuDraw());
		}
		if (fragment.getRightMenuDraw2() == -1) {
			edit.setVisibility(View.GONE);
		} else {
			edit.setVisibility(View.VISIBLE);
			edit.setImageResource(fragment.getRightMenuDraw2());
		}
		this.fragment = fragment;
	}

	public void setLeftMenu(int drawable) {
		menu.setImageResource(drawable);
	}

	public TopMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TopMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopMenuView(Context context) {
		super(context);
		init();
	}

	public void setAvater(Drawable draw) {
		avater.setImageDrawable(draw);
	}

	private void init() {
		View.inflate(getContext(), R.layout.top_menu_bar, this);
		menu = (ImageView) findViewById(R.id.iv_titlebar_back);
		avater = (ImageView) findViewById(R.id.iv_titlebar_search);
		title = (TextView) findViewById(R.id.tv_titlebar_title);
		scanView = (ImageView) findViewById(R.id.title_scan);
		edit = (ImageView) findViewById(R.id.iv_titlebar_edit);
		cate1View = (TextView) findViewById(R.id.category1);
		cate2View = (TextView) findViewById(R.id.category2);
		avater.setOnClickListener(this);
		menu.setOnClickListener(this);
		scanView.setOnClickListener(this);
		edit.setOnClickListener(this);
		cate1View.setOnClickListener(this);
		cate2View.setOnClickListener(this);
		cateLayout = findViewById(R.id.category_layout);
	}

	/**
	 * Receives 0 or 1 when a category tab is tapped.
	 */
	public OnCateSlectListener onCateSlectListener;

	/**
	 * currentIndex 0 selects the first tab and 1 the second; any other value leaves both
	 * unselected.
	 */
	public void setCategoryLayoutShow(String cate1, String cate2, int currentIndex, OnCateSlectListener onCateSlectListener) {
		cateLayout.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		cate1View.setText(cate1);
		cate2View.setText(cate2);
		cate1View.setSelected(currentIndex == 0);
		cate2View.setSelected(currentIndex == 1);
		this.onCateSlectListener = onCateSlectListener;
	}

	/**
	 * Returns the center area to title mode and hides the category tabs.
	 */
	public void setTitle(String text) {
		cateLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Example: tapping category2 marks it selected, clears category1, then reports index
			// 1.
			switch (v.getId()) {
			case R.id.iv_titlebar_back:
				// Logs an analytics event through MobclickAgent before forwarding the menu click.
				MobclickAgent.onEvent(getContext(), "Menu_TopRight_bar");
				listener.onMenuClick();
				break;
			case R.id.iv_titlebar_search:
				listener.onAvaterClick();
				break;
			case R.id.iv_titlebar_edit:
				fragment.onEditMenuClick();
				break;
			case R.id.title_scan:
				fragment.onRightMenuClick();
				break;
			case R.id.category1:
				cate1View.setSelected(true);
				cate2View.setSelected(false);
				if (onCateSlectListener != null) {
					onCateSlectListener.OnCateSlect(0);
				}
				break;
			case R.id.category2:
				cate2View.setSelected(true);
				cate1View.setSelected(false);
				if (onCateSlectListener != null) {
					onCateSlectListener.OnCateSlect(1);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Host callbacks for the left menu icon and the avatar.
	 */
	public interface OnTopMenuListener {
		public abstract void onMenuClick();

		public abstract void onAvaterClick();
	}

	/**
	 * The index is 0 for the first category and 1 for the second.
	 */
	public interface OnCateSlectListener {
		public abstract void OnCateSlect(int currentIndex);
	}
}
