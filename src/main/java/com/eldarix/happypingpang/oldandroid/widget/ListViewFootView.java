/*
 * Footer for a list that inflates its layout into itself and switches between two child blocks, an
 * empty-state block and a more-content block, so that exactly one of them shows after setEmpty.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.oldandroid.R;

/**
 * 
 * listview 底部提示视图。
 * 
 */
public class ListViewFootView extends LinearLayout {
	private LinearLayout moreLinearLayout;
	private LinearLayout emptyLinearLayout;

	public ListViewFootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ListViewFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewFootView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * All three constructors call this, so both child blocks are looked up once and then reused by
	 * setEmpty.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_pulltorefresh_listview_foot_view, this);
		moreLinearLayout = (LinearLayout) findViewById(R.id.widget_pulltorefresh_listview_more_linear);
		emptyLinearLayout = (LinearLayout) findViewById(R.id.widget_pulltorefresh_listview_empty_linear);
	}

	/**
	 * The two blocks always get opposite states; the hidden one is GONE, so it takes up no space
	 * in the footer.
	 */
	public void setEmpty(boolean isEmpty) {
		if (isEmpty) {
			emptyLinearLayout.setVisibility(View.VISIBLE);
			moreLinearLayout.setVisibility(View.GONE);
		} else {
			emptyLinearLayout.setVisibility(View.GONE);
			moreLinearLayout.setVisibility(View.VISIBLE);
		}
	}

}
