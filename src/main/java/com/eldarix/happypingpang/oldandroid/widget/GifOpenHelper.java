package com.eldarix.happypingpang.oldandroid.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF face from a stream; getImage() gives its first frame.
 */
public class GifOpenHelper {

	private Bitmap image;

	/**
	 * Decodes the stream and closes it. A stream that is not an image leaves getImage() null.
	 */
	public void read(InputStream is) {
		try {
			image = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getImage() {
		return image;
	}
}
