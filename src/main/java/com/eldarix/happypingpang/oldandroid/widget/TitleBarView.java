/*
 * Title bar inflated from a layout, holding a title, an optional description, a left cancel
 * button, a right submit button and a two-option radio tab group. Every constructor runs init
 * first, because the fields are looked up from the inflated layout and the setters would fail
 * without it. Callers configure the bar afterwards through setters that show, label and wire each
 * part.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class TitleBarView extends RelativeLayout {
	private TextView title;
	private TextView des;
	private TextView cancel;
	private TextView submit;

	private RadioGroup radioGroup;
	private RadioButton left;
	private RadioButton right;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.titlebar, this);
		title = (TextView) findViewById(R.id.title);
		cancel = (TextView) findViewById(R.id.cancel);
		submit = (TextView) findViewById(R.id.submit);

		des = (TextView) findViewById(R.id.title_des);

		radioGroup = (RadioGroup) findViewById(R.id.widget_title_bar_radioGroup);
		left = (RadioButton) findViewById(R.id.widget_title_bar_radioGroup_left);
		right = (RadioButton) findViewById(R.id.widget_title_bar_radioGroup_right);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden tab group takes up no space in the bar.
	 */
	public void setTabsVisiable(boolean visiable) {
		radioGroup.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	/**
	 * The listener is attached before performClick on the left button. That click checks it, so
	 * the new listener at once gets a callback for the initial left selection.
	 */
	public void setTabs(String left, String right, RadioGroup.OnCheckedChangeListener listener) {
		this.left.setText(left);
		this.right.setText(right);
		radioGroup.setOnCheckedChangeListener(listener);
		this.left.performClick();
	}

	/**
	 * The description starts hidden and is shown on first use. Nothing in this class hides it
	 * again.
	 */
	public void setDes(String des) {
		this.des.setVisibility(View.VISIBLE);
		this.des.setText(des);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setBackground(int resId) {
		findViewById(R.id.title_bar_layout).setBackgroundResource(resId);
	}

	public void setCancel(String text, OnClickListener listener) {
		// Clears any background to transparent, which only this overload does.
		cancel.setBackgroundColor(0);
		// Null or empty text hides the button, and the listener is not attached.
		if (TextUtils.isEmpty(text)) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(text);
			cancel.setOnClickListener(listener);
		}
	}

	public void setCancel(String text, int resid, OnClickListener listener) {
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(text);
		cancel.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		cancel.setOnClickListener(listener);
	}

	/**
	 * Icon-only variant: clearing the text leaves only the left compound drawable visible.
	 */
	public void setCancel(int resid, OnClickListener listener) {
		cancel.setVisibility(View.VISIBLE);
		cancel.setText("");
		cancel.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		cancel.setOnClickListener(listener);
	}

	public void setSubmit(int resid, OnClickListener listener) {
		submit.setVisibility(View.VISIBLE);
		submit.setText("");
		submit.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		submit.setOnClickListener(listener);
	}

	/**
	 * Only changes the text colour. Unlike setCancel(int, OnClickListener), it does not touch
	 * visibility or the listener.
	 */
	public void setCancel(int color) {
		cancel.setTextColor(color);
	}

	public void setSubmit(int color) {
		submit.setTextColor(color);
	}

	/**
	 * Same hide-on-empty rule as setCancel(String, OnClickListener), but it leaves the background
	 * as it is.
	 */
	public void setSubmit(String text, OnClickListener listener) {
		if (TextUtils.isEmpty(text)) {
			submit.setVisibility(View.GONE);
		} else {
			submit.setVisibility(View.VISIBLE);
			submit.setText(text);
			submit.setOnClickListener(listener);
		}
	}

}
