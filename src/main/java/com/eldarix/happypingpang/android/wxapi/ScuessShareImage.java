/*
 * Fills the win template share_jpg_01.png: after the shared summary, it centres the won coin
 * amount and its label in green near the bottom.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.eldarix.happypingpang.android.guess2.dto.DTOMyGameItem;

public class ScuessShareImage extends BaseShareImage {
	
	public ScuessShareImage(Context context) {
		super(context);
	}

	@Override
	protected String getFileName() {
		return "share_jpg_01.png";
	}
	
	@Override
	public void drawBitmap(Canvas canvas, DTOMyGameItem mygame) {
		super.drawBitmap(canvas, mygame);	
		greenPaint.setTextAlign(Paint.Align.CENTER);
		greenLightPaint.setTextAlign(Paint.Align.CENTER);
		greenPaint.setTextSize(54.0f);
		greenLightPaint.setTextSize(32.0f);		
		// The coin is drawn as given, at 90% of the height; the label sits 12.8% of the height
		// plus 53 px above the bottom.
		canvas.drawText(mygame.getCoin(), width/2, (float) (height-height*0.1), greenPaint);
		canvas.drawText("赢快乐币", width/2, (float) (height-height*0.128-27-16-10), greenLightPaint);
	}

}
