package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files in the app's private storage, JPEG export and a multipart upload.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Writes the bitmap as a JPEG (quality 100) to path; null when it cannot be written.
	 */
	public static File bitmap2jpg(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file;
		} catch (Exception e) {
			LocalLog.e(TAG, "bitmap2jpg failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The bitmap saved under fileName in the app's private files, or null when it is missing or
	 * cannot be decoded.
	 */
	public static Bitmap readImage(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LocalLog.e(TAG, "image not in the cache: " + fileName);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Saves the bitmap as a PNG under fileName in the app's private files, replacing an older one;
	 * readImage reads it back.
	 */
	public static void saveImageToLocalDisk(Context context, Bitmap bitmap, String fileName) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			LocalLog.e(TAG, "saving image failed: " + fileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * POSTs the file as multipart/form-data (field "file") and returns the response body, or null
	 * when the upload fails. Call it off the main thread.
	 */
	public static String uploadFile(String url, File file) {
		String boundary = "----hpp" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream response = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((n = response.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			response.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			LocalLog.e(TAG, "upload failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
