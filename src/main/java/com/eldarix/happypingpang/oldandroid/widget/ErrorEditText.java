/*
 * Text field that can reset the drawn state of its compound drawables.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class ErrorEditText extends EditText {

	public ErrorEditText(Context context) {
		super(context);
	}

	public ErrorEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ErrorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only state 0 has an effect: each non-null compound drawable gets setState(null), clearing
	 * its state set; other values leave them unchanged.
	 */
	public void setState(int state) {
		Drawable[] d = getCompoundDrawables();
		for (Drawable temp : d) {
			if (temp != null) {
			    final StateListDrawable d1 = (StateListDrawable)temp;
			    if (state == 0) { //清空状态
			        d1.setState(null);
			        
			    }
			}
		}
	}
}
