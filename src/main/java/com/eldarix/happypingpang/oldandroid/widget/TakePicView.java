/*
 * Uses BaseTakePicView with only its defaults. Each constructor just forwards to the matching
 * superclass constructor and adds no settings.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.eldarix.happypingpang.oldandroid.widget.base.BaseTakePicView;

public class TakePicView extends BaseTakePicView {
	public TakePicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TakePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TakePicView(Context context) {
		super(context);
	}
}
