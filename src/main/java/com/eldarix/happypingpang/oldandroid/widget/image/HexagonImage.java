/*
 * Displays an image clipped to a hexagon with a coloured outline. createMask fills a hexagon
 * spanning the whole view in black. onDraw strokes the same shape, inset by 2dp, over the
 * superclass drawing, in the colour set by setSideColor (red by default).
 */
package com.eldarix.happypingpang.oldandroid.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.eldarix.happypingpang.oldandroid.utils.Utils;

public class HexagonImage extends MaskedImage {

    private int color = Color.RED;

    public HexagonImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HexagonImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexagonImage(Context context) {
        super(context);
    }

    // 設置Mask的生成器
    @Override
    public Bitmap createMask() {
        final int width = getWidth();
        final int height = getHeight();

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Path path = generateHexagonPath(width, height, 0);
        canvas.drawPath(path, paint);

        return mask;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dip2px(getContext(),3.375f));
        paint.setColor(color);
        // The stroke is centred on the path, so insetting the path by 2dp keeps the straight edges
        // clear of the view border. The inset is more than half of the 3.375dp stroke.
        Path path = generateHexagonPath(getWidth(), getHeight() , Utils.dip2px(getContext(),2f));
        canvas.drawPath(path, paint);
    }

    public void setSideColor(int c)
    {
        color = c;
        invalidate();
    }

    /**
     * The top and bottom vertices sit at the horizontal centre, and the side edges run between a
     * quarter and three quarters of the height. padding moves the top, bottom and side vertices
     * inward but leaves those quarter heights alone. For w=100, h=120 and padding 0, the points
     * are (50,0), (0,30), (0,90), (50,120), (100,90) and (100,30).
     */
    private Path generateHexagonPath(float w, float h, int padding) {
        Path p = new Path();

        p.moveTo(w / 2f, padding + 0); // Top
        p.lineTo(padding + 0, h / 4f); // top left
        p.lineTo(padding + 0, 3f * h / 4f); // bottom left
        p.lineTo(w / 2f, h - padding); // bottom
        p.lineTo(w - padding, 3f * h / 4f); // bottom right
        p.lineTo(w - padding, h / 4f); // top right
        p.close();

        return p;

    }
}
