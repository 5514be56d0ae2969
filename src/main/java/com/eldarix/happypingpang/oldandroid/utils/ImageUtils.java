package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading, scaling and cropping pictures returned by the camera or the gallery.
 */
public class ImageUtils {

	/**
	 * The picture's Uri from a camera or gallery result: the data Uri, or else the thumbnail
	 * bitmap in the "data" extra, stored in the media store. Null when the result has neither.
	 */
	public static Uri getUri(Context context, Intent data) {
		if (data == null) {
			return null;
		}
		if (data.getData() != null) {
			return data.getData();
		}
		Bundle extras = data.getExtras();
		if (extras != null && extras.get("data") instanceof Bitmap) {
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
					(Bitmap) extras.get("data"), null, null);
			if (url != null) {
				return Uri.parse(url);
			}
		}
		return null;
	}

	/**
	 * The picture at uri at full size.
	 */
	public static Bitmap getBitmap(Context context, Uri uri) throws FileNotFoundException, IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * The picture at uri, subsampled by a power of two so that it is no larger than about
	 * maxWidth x maxHeight.
	 */
	public static Bitmap getBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
		if (uri == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * The centre of the bitmap with the aspect of width x height, scaled to exactly that size.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		int cropW = srcW;
		int cropH = srcW * height / width;
		if (cropH > srcH) {
			cropH = srcH;
			cropW = srcH * width / height;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/**
	 * A copy of the bitmap with rounded corners (radius a tenth of its shorter side).
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
