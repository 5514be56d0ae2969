/*
 * A title bar with a left image, two right images, a right button, a title and an optional
 * description. Each setter makes its element visible, then sets its image or background and its
 * click listener. The Toggle methods flip an element's selected state and return the new state.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

public class ImageTitleBarView extends RelativeLayout {
	private ImageView left;
	private ImageView right;
	private ImageView right1;
	private Button rightBtn;
	private TextView title;
	private TextView des;

	public ImageTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageTitleBarView(Context context) {
		super(context);
		init();
	}

	/**
	 * Puts focus back on the title, as init does.
	 */
	public void titleMarque() {
		title.requestFocus();
	}

	private void init() {
		View.inflate(getContext(), R.layout.image_titlebar, this);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		rightBtn = (Button) findViewById(R.id.right_button);
		title = (TextView) findViewById(R.id.title);
		right1 = (ImageView) findViewById(R.id.right1);

		title.requestFocus();
		des = (TextView) findViewById(R.id.title_des);
	}

	public void setDes(String description) {
		des.setVisibility(View.VISIBLE);
		des.setText(description);
	}
	public void setTitleColor(int color){
		title.setTextColor(color);
	}
	public void setRight1Show(boolean show) {
		right1.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setRight1(int res, OnClickListener listener) {
		right1.setVisibility(View.VISIBLE);
		right1.setBackgroundResource(res);
		right1.setOnClickListener(listener);
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	/**
	 * The left icon is set as the image content and its background is cleared with resource 0,
	 * while the right icons are set as backgrounds instead.
	 */
	public void setLeft(int res, OnClickListener listener) {
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
		left.setImageResource(res);
		left.setBackgroundResource(0);
	}
	public void setRight(int res, OnClickListener listener) {
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(res);
		right.setOnClickListener(listener);
	}
	public void setRightBtn(int res, String txt, OnClickListener listener) {
		rightBtn.setBackgroundResource(res);
		rightBtn.setText(txt);
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(VISIBLE);
	}
	
	/**
	 * Width and height are written into the button's existing layout params and then reapplied.
	 * They take pixel values or the LayoutParams constants.
	 */
	public void setRightBtnSize(int width, int height){
		ViewGroup.LayoutParams params=rightBtn.getLayoutParams();
		params.width=width;
		params.height=height;
		rightBtn.setLayoutParams(params);
	}

	/**
	 * Returns true when the icon is selected after the toggle.
	 */
	public boolean ToggleRight() {
		if (right.isSelected()) {
			right.setSelected(false);
			return false;
		} else {
			right.setSelected(true);
			return true;
		}
	}

	public boolean ToggleRight1() {
		if (right1.isSelected()) {
			right1.setSelected(false);
			return false;
		} else {
			right1.setSelected(true);
			return true;
		}
	}
	
	public boolean isRight1Selected() {
		return right1.isSelected();
	}

	public boolean ToggleRightBtn() {
		if (rightBtn.isSelected()) {
			rightBtn.setSelected(false);
			return false;
		} else {
			rightBtn.setSelected(true);
			return true;
		}
	}

	public void dismissRight() {
		right.setVisibility(GONE);
	}

}
