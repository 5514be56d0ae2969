/*
 * An EditText whose compound drawables can be reset to their empty state; setState does something
 * only for state 0, which clears the state of each non-null compound drawable.
 */
package com.eldarix.happypingpang.android.widget;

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

	public void setState(int state) {
		for (Drawable draw : getCompoundDrawables()) {
			if (draw != null) {
				// Every non-null compound drawable has to be a StateListDrawable, or this cast
				// throws.
				StateListDrawable d = (StateListDrawable) draw;
				switch (state) {
				case 0:
					d.setState(null);
					break;
				}
			}
		}
	}

}
