/*
 * Pairs a LinearLayout with an int height value.
 */
package com.eldarix.happypingpang.android.business;

import android.widget.LinearLayout;

public class LinearColumn {
	public LinearLayout linearLayout;
	public int height; 
}
