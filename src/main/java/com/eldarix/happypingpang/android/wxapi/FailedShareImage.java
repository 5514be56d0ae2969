/*
 * Fills the loss template share_jpg_02.png: after the shared summary, it centres the lost coin
 * amount and its label in gray near the bottom.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.eldarix.happypingpang.android.guess2.dto.DTOMyGameItem;

public class FailedShareImage extends BaseShareImage {
	

	public FailedShareImage(Context context) {
		super(context);
	}
	
	@Override
	protected String getFileName() {
		return "share_jpg_02.png";
	}
	
	@Override
	public void drawBitmap(Canvas canvas, DTOMyGameItem mygame) {
		super.drawBitmap(canvas, mygame);
		grayPaint.setTextAlign(Paint.Align.CENTER);
		grayLightPaint.setTextAlign(Paint.Align.CENTER);		
		grayPaint.setTextSize(54.0f);
		grayLightPaint.setTextSize(32.0f);
		// The coin is parsed as an integer and shown without its sign, so "-50" prints as 50, at
		// 91% of the height.
		canvas.drawText(String.valueOf(Math.abs(Integer.parseInt(mygame.getCoin()))), width/2, (float) (height-height*0.09), grayPaint);
		canvas.drawText("输快乐币", width/2, (float) (height-height*0.128-27-16-10), grayLightPaint);
	}

}
