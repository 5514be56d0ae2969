package com.eldarix.happypingpang.oldandroid.widget;

/**
 * Shows a loaded image with its corners rounded to the given radius in pixels.
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
