/*
 * Turns a Bitmap into a Base64 string off the main thread. doInBackground writes the bitmap as a
 * JPEG into the app's files directory, named by the current time in milliseconds, and encodes that
 * file. onPostExecute then hands the string to the caller's Handler as a message with what code 1;
 * the string is null if the bitmap is missing or recycled, or if writing or encoding fails.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.utils.File2Code;
import com.eldarix.happypingpang.android.utils.FileUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.File;
import java.util.Date;

/**
 * 图片数据转化 -- Bitmap to Base64String
 * 
 *
 */
public class ConvertTask extends AsyncTask<String, String, String> {

	private static final String TAG = "ConvertTask";
	/**
	 * The what code the receiving Handler must match to pick up the result.
	 */
	private static final int ACTION_POST = 1;
	
	private Bitmap mBitmap;
	private Handler mHandler;
	
	public ConvertTask(Bitmap bmp, Handler handler) {
		mBitmap = bmp;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		String coded = null;
		// A null or recycled bitmap cannot be compressed, so the result stays null.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			String filename = SportsApp.mAppInstance.getFilesDir().getAbsolutePath()
					+ "/" + String.valueOf(new Date().getTime()) + ".jpeg";
			File file = FileUtils.bitmap2jpg(mBitmap, filename);
			if (file != null && file.exists()) {
				try {
					coded = File2Code.encodeBase64File(file.getAbsolutePath());
				} catch (Exception e) {
					LocalLog.e(TAG, "exception encodeFile to Base64String", e);
				}
			}
		}
		return coded;
	}


	@Override
	protected void onPostExecute(String result) {
		Message msg = mHandler.obtainMessage(ACTION_POST);
		msg.obj = result;
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
}
