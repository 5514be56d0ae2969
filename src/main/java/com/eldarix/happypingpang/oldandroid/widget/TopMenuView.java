/*
 * Top menu bar with a left menu icon, an avatar, a title or a two-category switch, up to two right
 * icons and a location entry. It is bound to a TabFragment whose icon values and location flag
 * decide which of these views show. Menu and avatar clicks go to OnTopMenuListener, right icons
 * and location go to the bound fragment, and category clicks toggle the selection and notify
 * OnCateSlectListener. setRightMenu must bind a fragment before the right icons or location are
 * clicked.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.umeng.analytics.MobclickAgent;

public class TopMenuView extends LinearLayout implements View.OnClickListener {

	private ImageView menu;
	private CicleImage avater;
	private TextView title;
	private ImageView scanView;
	private TabFragment fragment;
	private ImageView edit;
	private LinearLayout locLinear;
	private TextView locText;

	public OnTopMenuListener listener;

	// 分类
	private View cateLayout;
	private TextView cate1View;
	private TextView cate2View;

	public OnCateSlectListener onCateSlectListener;

	/**
	 * 设置右侧按钮
	 */
	public void updateRightMenu() {
		// Re-applies the stored fragment's settings and does nothing before setRightMenu has bound
		// one. The location check runs last and so decides the avatar: with no right icon and
		// hasLocation true, the avatar is shown and then hidden again.
		if (fragment == null)
			return;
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
		if (fragment.hasLocation()) {
			locLinear.setVisibility(View.VISIBLE);
			avater.setVisibility(View.GONE);
		} else {
			locLinear.setVisibility(View.GONE);
			avater.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the fragment's settings, then stores it for later clicks and updates. Here the
	 * avatar's visibility is set only by the location flag.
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
		if (fragment.hasLocation()) {
			locLinear.setVisibility(View.VISIBLE);
			avater.setVisibility(View.GONE);
		} else {
			locLinear.setVisibility(View.GONE);
			avater.setVisibility(View.VISIBLE);
		}
		this.fragment = fragment;
	}

	public void setLeftMenu(int resid) {
		menu.setImageResource(resid);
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

	public void setAvater(Bitmap image, int strokeWidth, int strokeColor) {
		avater.setImageBitmap(image);
		// Draws a ring around the image, using the given stroke width and colour.
		avater.drawAnnulus(strokeWidth, strokeColor);
	}

	public void setAvater(int resid, int strokeWidth, int strokeColor) {
		avater.setImageResource(resid);
		avater.drawAnnulus(strokeWidth, strokeColor);
	}

	private void init() {
		inflate(getContext(), R.layout.top_menu_bar, this);
		menu = (ImageView) findViewById(R.id.iv_titlebar_back);
		avater = (CicleImage) findViewById(R.id.iv_titlebar_search);
		title = (TextView) findViewById(R.id.tv_titlebar_title);
		scanView = (ImageView) findViewById(R.id.title_scan);
		edit = (ImageView) findViewById(R.id.iv_titlebar_edit);
		cate1View = (TextView) findViewById(R.id.category1);
		cate2View = (TextView) findViewById(R.id.category2);
		
		locLinear = (LinearLayout) findViewById(R.id.location_linear);
		locText = (TextView) findViewById(R.id.location_name);
		locLinear.setOnClickListener(this);

		avater.setOnClickListener(this);
		menu.setOnClickListener(this);
		scanView.setOnClickListener(this);
		edit.setOnClickListener(this);
		cate1View.setOnClickListener(this);
		cate2View.setOnClickListener(this);

		cateLayout = findViewById(R.id.category_layout);
	}

	/**
	 * Shows the category switch in place of the title. An index of 0 selects the first option, 1
	 * selects the second, and any other value selects neither.
	 */
	public void setCategoryLayoutShow(String text1, String text2, int index,
			OnCateSlectListener onCateSlectListener) {
		cateLayout.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		cate1View.setText(text1);
		cate2View.setText(text2);
		cate1View.setSelected(index == 0);
		cate2View.setSelected(index == 1);
		this.onCateSlectListener = onCateSlectListener;
	}

	public void setTitle(String title) {
		// The title and the category switch are mutually exclusive, so showing the title hides the
		// switch.
		cateLayout.setVisibility(View.GONE);
		this.title.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}

	public void setLocation(String loc) {
		locText.setText(loc);
	}

	public interface OnCateSlectListener {
		public void OnCateSlect(int index);
	}

	
	
	public interface OnTopMenuListener {
		public void onMenuClick();

		public void onAvaterClick();
	}

	@Override
	public void onClick(View v) {
		// Until a top-menu listener is set, every click is ignored, including category, right-icon
		// and location clicks.
		if (listener == null)
			return;
		switch (v.getId()) {

		case R.id.iv_titlebar_back:
			// Records an analytics event before forwarding the click.
			MobclickAgent.onEvent(getContext(), "2009");
			listener.onMenuClick();
			break;
		case R.id.iv_titlebar_search:
			MobclickAgent.onEvent(getContext(), "2010");
			listener.onAvaterClick();
			break;
		case R.id.title_scan:
			// Uses the fragment bound by setRightMenu.
			fragment.onRightMenuClick();
			break;
		case R.id.iv_titlebar_edit:
			fragment.onEditMenuClick();
			break;
		case R.id.category1:
			// The highlight changes here first, so it updates even when no category listener is
			// set.
			cate1View.setSelected(true);
			cate2View.setSelected(false);
			if (onCateSlectListener != null)
				onCateSlectListener.OnCateSlect(0);
			break;
		case R.id.category2:
			cate2View.setSelected(true);
			cate1View.setSelected(false);
			if (onCateSlectListener != null)
				onCateSlectListener.OnCateSlect(1);
			break;
		case R.id.location_linear:
			fragment.onLcationClick();
			break;
		}
	}

}
