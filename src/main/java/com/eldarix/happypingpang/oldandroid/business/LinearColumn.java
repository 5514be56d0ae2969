package com.eldarix.happypingpang.oldandroid.business;

import android.widget.LinearLayout;

/**
 * Pairs a column layout with its height, tracked separately for column height calculations.
 */
public class LinearColumn {

	public LinearLayout linearLayout;
	
	// for calculate column heights
	public int height;
	
}
