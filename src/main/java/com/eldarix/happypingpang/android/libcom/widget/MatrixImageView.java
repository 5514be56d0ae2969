package com.eldarix.happypingpang.android.libcom.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user zoom it with two fingers (1x to
 * 4x) and drag it while zoomed. While a zoomed image is dragged, the moving listener (the pager
 * around it) is told to leave the touches to the image.
 */
public class MatrixImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    private OnMovingListener mMovingListener;
    private final Matrix mMatrix = new Matrix();
    private float mBaseScale = 1f;
    private float mLastX;
    private float mLastY;
    private float mLastDistance;
    private boolean mZooming;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnMovingListener(OnMovingListener listener) {
        mMovingListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view and centres it. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mBaseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mBaseScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * mBaseScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (currentScale() > mBaseScale && mMovingListener != null) {
                    mMovingListener.startDrag();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mLastDistance = distance(event);
                    mZooming = true;
                    if (mMovingListener != null) {
                        mMovingListener.startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2) {
                    float dist = distance(event);
                    if (mLastDistance > 0) {
                        float factor = dist / mLastDistance;
                        float scale = currentScale() * factor;
                        if (scale < mBaseScale) {
                            factor = mBaseScale / currentScale();
                        } else if (scale > mBaseScale * MAX_SCALE) {
                            factor = mBaseScale * MAX_SCALE / currentScale();
                        }
                        mMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
                        keepInBounds();
                    }
                    mLastDistance = dist;
                } else if (!mZooming && currentScale() > mBaseScale) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInBounds();
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mZooming = false;
                // The finger left on screen continues as the drag point.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mZooming = false;
                if (mMovingListener != null) {
                    mMovingListener.stopDrag();
                }
                break;
        }
        return true;
    }

    /** Stops the image edges from moving inside the view, and centres it where it is smaller. */
    private void keepInBounds() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
