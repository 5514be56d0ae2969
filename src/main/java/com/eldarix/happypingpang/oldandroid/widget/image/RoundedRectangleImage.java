package com.eldarix.happypingpang.oldandroid.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角矩形图片
 */
public class RoundedRectangleImage extends MaskedImage {

    public RoundedRectangleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedRectangleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRectangleImage(Context context) {
        super(context);
    }

    // The corner radius is a tenth of the shorter side: a 100x80 view gets 8px corners.
    @Override
    public Bitmap createMask() {
        final int width = getWidth();
        final int height = getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        float radius = Math.min(width, height) / 10f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return mask;
    }
}
