/*
 * Uploads mFile to the server on a background thread and hands the reply string to the callback on
 * the UI thread. The URL is the shared server base followed by this request's path.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.AsyncTask;

import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.File;

public class RequestFileUpload extends JSONRequest{

	private static final String TAG = "RequestFileUpload";
	
	public File mFile;
	
	private ICallback mCallback;
	
	public interface ICallback {
		public void Callback(String result);
	}
	
	public RequestFileUpload() {
		super();	
		setmRequestPath("/external/profiles/test");
	}
	
	public void upload(ICallback cb) {
		mCallback = cb;
		new UploadTask().execute();
	}
	
	public class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String url = JSONInterface.mServer+getmRequestPath();
			LocalLog.i(TAG, "url = "+url);
			String result = null;
			// With no file set, no upload is tried and result stays null.
			if (mFile != null) {
				result = FileUtils.uploadFile(url, mFile);
			}
			
			// A missing file and a null upload result both end here, so the callback always
			// receives a JSON string, whose result is false in that case.
			if (result == null) {
				result = "{\"result\":false,\"message\":\"数据出错！\"}";
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if (mCallback != null) {
				mCallback.Callback(result);
			}
			super.onPostExecute(result);
		}
	}
}
