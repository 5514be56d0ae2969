package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private float cornerRadius = 0;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The corner radius in pixels.
	 */
	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		clip.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
