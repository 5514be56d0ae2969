/*
 * Paints a match summary onto a PNG template from the app's assets: the players, the picked
 * winner, the picked score and the bet. The constructor sets the paint colours, decodes the
 * subclass's asset into a mutable copy and wraps that copy in a canvas. drawBitmap(mygame) then
 * draws onto that canvas, and subclasses add their own result line. The paints are shared and
 * stateful, so each draw sets size and alpha just before it.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldarix.happypingpang.android.guess2.dto.DTOMyGameItem;
import com.eldarix.happypingpang.android.guess2.dto.DTOPlayers;

import java.io.IOException;
import java.util.List;

public abstract class BaseShareImage {
	
	private AssetManager assetManager;
	
	private Paint whitePaint = new Paint();	
	
	protected Paint grayPaint = new Paint();	
	
	protected Paint grayLightPaint = new Paint();	

	protected Paint greenPaint = new Paint();
	
	protected Paint greenLightPaint = new Paint();

	private Canvas mCanvas;
	
	protected int width;
	
	protected int height;
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	private Bitmap bitmap;
	
	/**
	 * Called from the base constructor before any subclass field is initialised, so an override
	 * must return a constant.
	 */
	protected abstract String getFileName();
	
	public BaseShareImage(Context context) {
		assetManager = context.getAssets();
		initPaint();
		try {
			// Decoded bitmaps are immutable by default, and a Canvas can only draw on a mutable
			// one, hence copy(ARGB_8888, true).
			bitmap = BitmapFactory.decodeStream(assetManager.open(getFileName())).copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap !=null) {
				mCanvas = new Canvas(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		

	}
	
	private void initPaint() {
		whitePaint.setColor(Color.WHITE);
		grayPaint.setColor(Color.rgb(110, 118, 121));
		grayLightPaint.setColor(Color.rgb(152, 157, 158));
		greenPaint.setColor(Color.rgb(0, 118, 22));
		greenLightPaint.setColor(Color.rgb(85, 143, 17));
	}
	
	
	public void drawBitmap(DTOMyGameItem mygame) {
		// Calls the overload, so a subclass override also runs here.
		drawBitmap(mCanvas, mygame);
	}
	
	
	protected void drawBitmap(Canvas canvas, DTOMyGameItem mygame) {
		width = canvas.getWidth();
		height = canvas.getHeight();
		
		int s = width / 30;
		// Example: width 750 gives a margin s of 25, and height 1334 puts this first row at y 773,
		// with the next rows at 855 and 923.
		int bannerTop = (int) ( (height) * 0.58);
		int e = 30;
		
		whitePaint.setAlpha(0x7F);
		whitePaint.setTextSize(32.0f);
		canvas.drawText("本场", s, bannerTop, whitePaint);		
		whitePaint.setAlpha(0xFF);

		whitePaint.setTextSize(40.0f);
		List<DTOPlayers> players = mygame.getPlayers();
		if (players != null) {
			String c1 = null,c2=null;
			if (players.size() > 3) {
				c1 = players.get(0).getName()+ "、"
						+ players.get(1).getName();
				c2 = players.get(2).getName()+ "、"
						+ players.get(3).getName();
			}else if (players.size()>1) {
				c1 = players.get(0).getName();
				c2 = players.get(1).getName();
			}
			if (c1 != null && c2!=null) {				
 				canvas.drawText(c1, s+96, bannerTop,
						whitePaint); 
 				whitePaint.setTextSize(32.0f);
				whitePaint.setAlpha(0x7F);
 				// The offsets assume about 40 px per character of c1: for two characters and s 25,
 				// "vs" lands at x 206 and c2 at 265.
 				canvas.drawText("vs", s+96+c1.length()*40+5, bannerTop, whitePaint);
 				whitePaint.setTextSize(40.0f);
 				whitePaint.setAlpha(0xFF);
 				canvas.drawText(c2, s+96+c1.length()*40+64, bannerTop, whitePaint);
			}
			whitePaint.setTextSize(52.0f);
			whitePaint.setAlpha(0x7F);
			canvas.drawText("我选", s, bannerTop+e+52, whitePaint);
			
			whitePaint.setAlpha(0xff);
			String [] tmp = mygame.getBet_score().split(":");
			if (tmp.length>1) {
				// For "3:1", c1 is named as the pick; a draw or a higher right score names c2.
				if (Integer.parseInt(tmp[0]) > Integer.parseInt(tmp[1])) {
					canvas.drawText(c1+"赢", s+156, bannerTop+e+52, whitePaint);
				} else {
					canvas.drawText(c2+"赢", s+156, bannerTop+e+52, whitePaint);
				}
			}
			
			whitePaint.setAlpha(0x7F);			
			whitePaint.setTextSize(38.0f);
			canvas.drawText("选择",  s, bannerTop+60+52+38, whitePaint);
			
			whitePaint.setAlpha(0xff);
			canvas.drawText(mygame.getBet_score(),  s+114, bannerTop+60+52+38, whitePaint);
			
			whitePaint.setAlpha(0x7F);		
			canvas.drawText("投注", s+114+mygame.getBet_score().length()*38+90, bannerTop+60+52+38, whitePaint);
			
			whitePaint.setAlpha(0xff);
			
			canvas.drawText(mygame.getBet(), s+114+mygame.getBet_score().length()*38+90+76+5, bannerTop+60+52+38, whitePaint);
		}
	}
	
	
	

}
