/*
 * Plain holder of a resource id, an orientation name defaulting to "portrait", and a flag.
 */
package com.eldarix.happypingpang.android.business;

public class NaviItem {
	public int resId;
	public String screenOrientation = "portrait";
	public boolean ifRelated = false;
}
