/*
 * A Drawable that paints a rounded blue rectangle with white text centred on it, sized from the
 * given TextView's font metrics at construction. The side length is the magnitude of the ascent,
 * and the width is that value times the number of characters. Both draw steps create new Paints
 * each time and ignore alpha and colour filters.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.utils.Utils;

/**
 * 带有蓝色圆角背景的白色文本
 */

public class BlueBackgroundTextDrawable extends Drawable {
    private Context context;
    private TextView textView;
    private String content;
    private int size;
    private float ascent;
    private float descent;
    private float textSize;
    private float strokeWidth;
    // 圆角度
    private static final int CORNER = 5;

    public BlueBackgroundTextDrawable(Context context, TextView textView,
                                      String content) {
        super();
        this.context = context;
        this.textView = textView;
        this.content = content;
        ascent = textView.getPaint().ascent();
        descent = textView.getPaint().descent();
        textSize = textView.getTextSize();
        strokeWidth = textView.getPaint().getStrokeWidth();
        // Ascent is negative, so negating it gives a positive size; an ascent of -30 with "VIP"
        // gives bounds of 90 by 30.
        size = -(int) ascent;

        setBounds(0, 0, size * content.length(), size);
    }

    public void draw(Canvas canvas) {
        drawBlueBackground(canvas);
        drawWhiteText(canvas);
    }

    private void drawBlueBackground(Canvas canvas) {
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(0xFF5291E7);
        // The 5 dp corner radius is converted to pixels on every draw.
        canvas.drawRoundRect(
                new RectF(0, 0, size * content.length(), size), Utils.dip2px(
                        context, CORNER), Utils.dip2px(context, CORNER),
                tempPaint);
    }

    private void drawWhiteText(Canvas canvas) {
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(Color.WHITE);
        tempPaint.setTextAlign(Paint.Align.CENTER);
        // The text is drawn at 60% of the TextView's size so it fits inside the box.
        tempPaint.setTextSize(textSize * 0.60f);
        tempPaint.setStrokeWidth(strokeWidth);
        int textX = size * content.length() / 2;
        // Centres the baseline vertically using metrics scaled by 0.6. With size 30, ascent -30
        // and descent 8: (-22)/2*0.6 = -6.6, so y = 15 + 6.6, truncated to 21.
        int textY = (int) (size / 2 - (ascent + descent) / 2 * 0.60f);
        canvas.drawText(content, textX, textY, tempPaint);
    }

    @Override
    public int getOpacity() {
        // Reports UNKNOWN opacity; setAlpha and setColorFilter below do nothing.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
