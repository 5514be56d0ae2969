/*
 * A full-width drop-down that lets the user pick one option in each of three radio groups.
 * Selection state travels as an int array of three indices: initSelectState turns codes into
 * checked buttons, and getSelectState maps them back. Reset checks the first button in every
 * group. Submit dismisses the window and passes the current state to the registered listener, if
 * one is set.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.android.hppgame.R;

public class MainGameFilterPopWindow extends PopupWindow {

	private View conentView;
	private RadioGroup mGroup1, mGroup2, mGroup3;

	public MainGameFilterPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.libgame_popup_main_filter, null);
		// Only the width is used; the height is always WRAP_CONTENT.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside the popup close it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();

		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		mGroup1 = (RadioGroup) conentView.findViewById(R.id.group1);
		mGroup2 = (RadioGroup) conentView.findViewById(R.id.group2);
		mGroup3 = (RadioGroup) conentView.findViewById(R.id.group3);
		Button btn_reset = (Button) conentView.findViewById(R.id.reset);
		Button btn_submit = (Button) conentView.findViewById(R.id.submit);
		// 重置按钮
		btn_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initSelectState(new int[]{0, 0, 0});
			}
		});
		// 销毁弹出框并回调选择结果
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (null != listener) {
					// Reports the state at the moment of submit, after the window is dismissed.
					listener.onSelectedChanged(getSelectState());
				}
			}
		});

	}

	private OnSelectedChanged listener;

	public void setOnSelectedChangedListener(OnSelectedChanged listener) {
		this.listener = listener;
	}

	public void removeSelectedChangedListener() {
		this.listener = null;
	}

	/**
	 * 显示或关闭popupWindow
	 *
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The negative y offset moves the popup up by the anchor's height, so it lines up with
			// the anchor's top edge instead of its bottom. Calling again while it is showing
			// closes it.
			this.showAsDropDown(parent, 0, -parent.getHeight());
		} else {
			this.dismiss();
		}
	}

	public void initSelectState(int[] selectState) {
		int group1 = 0;
		int group2 = 0;
		int group3 = 0;
		// Any array that is not exactly three long is treated as all zeros.
		if (selectState.length != 3) {
			selectState = new int[]{0, 0, 0};
		}
		group1 = selectState[0];
		group2 = selectState[1];
		group3 = selectState[2];
		// Codes map to buttons by position. Group1 takes 0 to 2, group2 takes 0 to 4, and group3
		// takes 0 to 1, and any other value falls back to the first button. For example, {2, 3, 1}
		// checks group1_rb3, group2_rb4 and group3_rb2.
		if (group1 == 1) {
			mGroup1.check(R.id.group1_rb2);
		} else if (group1 == 2) {
			mGroup1.check(R.id.group1_rb3);
		} else {
			mGroup1.check(R.id.group1_rb1);
		}

		if (group2 == 1) {
			mGroup2.check(R.id.group2_rb2);
		} else if (group2 == 2) {
			mGroup2.check(R.id.group2_rb3);
		} else if (group2 == 3) {
			mGroup2.check(R.id.group2_rb4);
		} else if (group2 == 4) {
			mGroup2.check(R.id.group2_rb5);
		} else {
			mGroup2.check(R.id.group2_rb1);
		}

		if (group3 == 1) {
			mGroup3.check(R.id.group3_rb2);
		} else {
			mGroup3.check(R.id.group3_rb1);
		}
	}

	public int[] getSelectState() {
		int group1 = 0;
		int group2 = 0;
		int group3 = 0;

		// This is the inverse of initSelectState. If no button is checked, or an unknown one is,
		// the result is 0, so the array always holds valid codes.
		if (mGroup1.getCheckedRadioButtonId() == R.id.group1_rb2) {
			group1 = 1;
		} else if (mGroup1.getCheckedRadioButtonId() == R.id.group1_rb3) {
			group1 = 2;
		} else {
			group1 = 0;
		}

		if (mGroup2.getCheckedRadioButtonId() == R.id.group2_rb2) {
			group2 = 1;
		} else if (mGroup2.getCheckedRadioButtonId() == R.id.group2_rb3) {
			group2 = 2;
		} else if (mGroup2.getCheckedRadioButtonId() == R.id.group2_rb4) {
			group2 = 3;
		} else if (mGroup2.getCheckedRadioButtonId() == R.id.group2_rb5) {
			group2 = 4;
		} else {
			group2 = 0;
		}

		if (mGroup3.getCheckedRadioButtonId() == R.id.group3_rb2) {
			group3 = 1;
		} else {
			group3 = 0;
		}

		return new int[] {group1, group2, group3};
	}

	/**
	 * Receives the three-element state array from getSelectState when submit is pressed.
	 */
	public interface OnSelectedChanged {
		void onSelectedChanged(int[] selectState);
	}
}
