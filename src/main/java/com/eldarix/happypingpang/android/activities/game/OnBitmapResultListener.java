/*
 * Callback interface that passes one Bitmap result to its implementer.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.graphics.Bitmap;

public interface OnBitmapResultListener {
	void onBitmapResult(Bitmap result);
}
