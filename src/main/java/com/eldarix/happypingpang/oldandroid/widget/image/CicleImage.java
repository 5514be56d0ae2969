/*
 * Displays an image clipped to a circle, with an optional ring around it. createMask draws the
 * shape: a black disc centred in the view, or a plain white fill when the circle is turned off.
 * onDraw strokes the ring over whatever the superclass drew, using the paint that drawAnnulus sets
 * up.
 */
package com.eldarix.happypingpang.oldandroid.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class CicleImage extends MaskedImage {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean needDrawAnnulus = false;

    public CicleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CicleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CicleImage(Context context) {
        super(context);
    }

    /**
     * createMask reads this flag to choose between the disc and the white fill; setCycleEnable
     * only stores it and asks for a redraw.
     */
    private boolean enable = true;
    public void setCycleEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    // 設置Mask的生成器
    @Override
    public Bitmap createMask() {
        // Both sizes are zero before layout, and Bitmap.createBitmap rejects a zero size, so this
        // needs a view that has already been measured.
        final int width = getWidth();
        final int height = getHeight();

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mask);

        // 設置畫筆
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        if(enable){
            canvas.drawCircle(width / 2f, height / 2f, (float) Math.min(width / 2.0, height / 2.0), paint);
        }else
        {
            canvas.drawColor(Color.WHITE);
        }
        return mask;
    }

    /**
     * width is the stroke width in pixels. Zero or less turns the ring off and leaves the paint
     * settings unchanged.
     */
    public void drawAnnulus(int width , int c)
    {
        if(width > 0)
        {
            needDrawAnnulus = true;
            paint.setStrokeWidth(width);
            paint.setColor(c);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        else
        {
            needDrawAnnulus = false;
        }
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is cut by half the stroke so the ring stays inside the view. For example, a
        // 100x80 view with a 10px stroke draws radius 35, so the ring covers 30 to 40.
        if(needDrawAnnulus)
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (float) Math.min(getWidth() / 2.0, getHeight() / 2.0) - paint.getStrokeWidth() / 2 , paint);
    }
}
