package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A radio group whose buttons may sit in rows or other layouts inside it: checking any button
 * inside, at any depth, unchecks the others and reports its id to the listener.
 */
public class RadioGroupMultiple extends RadioGroup {

	private OnCheckedChangeListener listener;
	private boolean changing;

	public RadioGroupMultiple(Context context) {
		super(context);
	}

	public RadioGroupMultiple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		watch(this);
	}

	private void watch(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(buttonListener);
			} else if (child instanceof ViewGroup) {
				watch((ViewGroup) child);
			}
		}
	}

	private void uncheckOthers(ViewGroup group, View checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child != checked) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}

	private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked || changing) {
				return;
			}
			changing = true;
			uncheckOthers(RadioGroupMultiple.this, buttonView);
			changing = false;
			if (listener != null) {
				listener.onCheckedChanged(RadioGroupMultiple.this, buttonView.getId());
			}
		}
	};
}
