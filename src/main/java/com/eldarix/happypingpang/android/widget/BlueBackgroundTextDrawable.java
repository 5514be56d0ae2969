/*
 * Draws a label as white centred text on a rounded blue rectangle, sized from a reference
 * TextView's font metrics. The constructor captures ascent, descent, text size and stroke width
 * once and sets bounds to one square cell per character. draw then paints the background and the
 * text at 60% of the reference size, using new Paint objects on each call.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.eldarix.happypingpang.android.utils.Utils;

/**
 * 带蓝底白字的文本Drawable
 */
public class BlueBackgroundTextDrawable extends Drawable {
    private static final int CORNER = 5;
    private String content;
    private TextView textView;
    private int size;
    private float ascent;
    private float descent;
    private float textSize;
    private float strokeWidth;
    private Context context;

    /**
     * 创建带蓝底白字的文本Drawable，高度为字体高度,宽度为label高度*文字个数
     *
     * @param textView 参考的TextView，用于获取字的大小，描边
     * @param content  文字内容
     */
    public BlueBackgroundTextDrawable(Context context, TextView textView, String content) {
        super();
        this.context = context;
        this.textView = textView;
        this.content = content;
        this.ascent = textView.getPaint().ascent();
        this.descent = textView.getPaint().descent();
        this.textSize = textView.getTextSize();
        this.strokeWidth = textView.getPaint().getStrokeWidth();
        // ascent is negative, so size is the ascent height in pixels. Example: ascent -30 and
        // content "AB" give bounds of 60 by 30.
        size = (int) -ascent;
        setBounds(0, 0, size * content.length(), size);

    }


    @Override
    public void draw(Canvas canvas) {
        drawBlueBackground(canvas);
        drawWhiteText(canvas);
    }

    /**
     * Alpha and colour filters are not applied; both paints always use their own colours.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    private void drawBlueBackground(Canvas canvas) {
        Paint paint_bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_bg.setStyle(Paint.Style.FILL);

        // Fixed ARGB colour packed into a signed int.
        paint_bg.setColor(-11365913);

        RectF r = new RectF(0, 0, size
                * content.length(), size);
        // A 5dp corner radius converted to pixels, so rounding scales with screen density.
        canvas.drawRoundRect(r, (float) Utils.dip2px(context, 5.0f),
                (float) Utils.dip2px(context, 5.0f),
                paint_bg);
    }

    private void drawWhiteText(Canvas canvas) {
        Paint paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_text.setStyle(Paint.Style.FILL);

        paint_text.setColor(Color.WHITE);
        paint_text.setTextAlign(Paint.Align.CENTER);

        paint_text.setTextSize(textSize * 0.6f);
        paint_text.setStrokeWidth(strokeWidth);

        // Align.CENTER makes x the horizontal middle of the whole label.
        int x = size * content.length() / 2;
        // Places the baseline so the 0.6-scaled glyphs sit vertically centred. Example: size 30,
        // ascent -30, descent 8 give 15 - (-22 / 2 * 0.6) = 21.6, truncated to 21.
        int y = (int) (size / 2 - (descent + ascent) / 2 * 0.6f);
        canvas.drawText(content, x, y, paint_text);
    }

}
