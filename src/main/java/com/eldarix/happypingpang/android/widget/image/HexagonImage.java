/*
 * Image view clipped to a pointy-top hexagon with a colored outline. createMask fills a bitmap the
 * size of the view with the hexagon for the MaskedImage base class. onDraw then strokes the same
 * outline, inset slightly, in the color given to setSideColor.
 */
package com.eldarix.happypingpang.android.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;

import com.eldarix.happypingpang.android.utils.Utils;

public class HexagonImage extends MaskedImage{

	/**
	 * Outline color; red until setSideColor is called.
	 */
	private int color = Color.RED;
	
	public HexagonImage(Context context) {
		super(context);
	}

	public HexagonImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HexagonImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reads getWidth and getHeight, so it works only after layout; Bitmap.createBitmap rejects a
	 * zero width or height.
	 */
	@Override
	public Bitmap createMask() {
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);		
		
		int width = getWidth();
		int height = getHeight();
		
		Path path = generateHexagonPath(width,height,0);

		canvas.drawPath(path, paint);

		return mask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(Utils.dip2px(getContext(), 3.375f));
		paint.setColor(color);
		// The stroke is centered on the path, so about 1.7dp of the 3.375dp width lies outward;
		// the 2dp inset keeps the straight sides inside the view.
		Path path = generateHexagonPath(getWidth(),getHeight(),Utils.dip2px(getContext(), 2));
		canvas.drawPath(path , paint);
	}
	
	/**
	 * invalidate makes onDraw repaint the border in the new color.
	 */
	public void setSideColor(int color){
		this.color = color;
		invalidate();
	}
	
	/**
	 * Example with width 100, height 120 and offset 0: the vertices are (50,0), (0,30), (0,90),
	 * (50,120), (100,90), (100,30). A positive offset moves the top and bottom points and both
	 * sides inward.
	 */
	private Path generateHexagonPath(float width,float height, int offset){
		Path path = new Path();
		path.moveTo(width/2, 0 + offset);
		path.lineTo(0 + offset, height/4);
		path.lineTo(0 + offset, height * 3 / 4);
		path.lineTo(width/2, height - offset);
		path.lineTo(width - offset, height * 3 / 4);
		path.lineTo(width - offset, height/4);
		path.close();
		return path;
	}

}
