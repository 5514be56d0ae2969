package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builders for the intents the app starts: its own eldarix:// links (the manifest's intent filters
 * pick the screen), the dialer, the camera, the gallery and the image crop.
 */
public class CommonIntent {

	/**
	 * A VIEW intent for the given link, e.g. "eldarix://hpp/" or "eldarix://newsDetail/12".
	 */
	public static Intent url(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * A chooser, titled title, that opens the dialer with the number filled in.
	 */
	public static Intent phoneDial(String title, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		return Intent.createChooser(intent, title);
	}

	/**
	 * A chooser, titled title, for a camera app that writes its picture to output.
	 */
	public static Intent camera(Uri output, String title) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return Intent.createChooser(intent, title);
	}

	/**
	 * A chooser, titled title, for picking one image.
	 */
	public static Intent gallery(String title) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return Intent.createChooser(intent, title);
	}

	/**
	 * A crop request for the image at uri, cut to width x height; the cropped bitmap comes back in
	 * the "data" extra.
	 */
	public static Intent getImageClipIntent(Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		return intent;
	}
}
