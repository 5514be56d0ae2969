package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for looking at one picture: the picture is fitted into the view, two fingers zoom
 * it up to four times, a zoomed picture is dragged with one finger, and a double tap switches
 * between fitted and twice the size.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private boolean moving;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					userMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					zoom(1f / scale, e.getX(), e.getY());
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * Fits the picture into the view, centred, and drops any zoom.
	 */
	private void resetMatrix() {
		if (userMatrix == null) {
			// Called from the super constructor before the fields exist.
			return;
		}
		scale = 1f;
		userMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		userMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred, a larger side may not
	 * leave a gap at either edge.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = fix(rect.left, rect.right, getWidth());
			float dy = fix(rect.top, rect.bottom, getHeight());
			userMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Called with true when a zoomed picture starts to be dragged or pinched, and false when the
	 * fingers are lifted.
	 */
	protected void onMoving(boolean moving) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		boolean nowMoving = (scale > 1f || event.getPointerCount() > 1)
				&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (nowMoving != moving) {
			moving = nowMoving;
			onMoving(moving);
		}
		return true;
	}
}
