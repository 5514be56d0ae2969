/*
 * Turns a Bitmap into Base64 text off the main thread and hands the result to a Handler.
 * doInBackground writes the bitmap as a JPEG into the app's files directory, named after the
 * current time in milliseconds, then Base64-encodes that file; onPostExecute posts the string, or
 * null on any failure, as a message whose what is ACTION_POST.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.utils.File2Code;
import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.File;
import java.util.Date;

public class ConvertTask extends AsyncTask<String, String, String> {
	
	private static final String TAG = "ConvertTask";
	
	private static final int ACTION_POST = 1;
	
	private Bitmap mBitmap;
	private Handler mHandler;
	
	public ConvertTask(Bitmap bitmap, Handler handler) {
		
		mBitmap = bitmap;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String encodePath = null;
		// A null or recycled bitmap yields null without writing anything to disk.
		if (mBitmap == null || mBitmap.isRecycled()) {
			
			return encodePath;
		}
		File imageFile = null;
		String baseString = null;
		Context context = SportsApp.mApplicatonContext;
		String path = context.getFilesDir().getAbsolutePath()+"/"+new Date().getTime()+".jpeg";
		imageFile = FileUtils.bitmap2jpg(mBitmap, path);
		if (imageFile != null && imageFile.exists()) {
			String filePath = imageFile.getAbsolutePath();
			try {
				baseString = File2Code.encodeBase64File(filePath);
				return baseString;
			} catch (Exception e) {
				LocalLog.e(TAG, "exception encodeFile to Base64String", e);
			}
		}
		return encodePath;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Message message = mHandler.obtainMessage(ACTION_POST);
		message.obj = result;
		mHandler.sendMessage(message);
		super.onPostExecute(result);
	}
}
