/*
 * Uploads the file in mFile to the server's profile test path on a background AsyncTask and passes
 * the response string to the caller's callback. upload stores the callback and starts the task, so
 * mFile must be set before it is called.
 */
package com.eldarix.happypingpang.android.business;

import android.os.AsyncTask;

import com.eldarix.happypingpang.android.utils.FileUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.File;

public class RequestFileUpload extends JSONRequest {
	private static final String TAG = "RequestFileUpload";
	public File mFile;
	private ICallback mCallback;

	public interface ICallback {
		public void Callback(String result);
	}

	public RequestFileUpload() {
		setmRequestPath("/external/profiles/test");
	}

	public void upload(ICallback callback) {
		mCallback = callback;
		UploadTask task = new UploadTask();
		task.execute();

	}

	public class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String url = JSONInterface.mServer + getmRequestPath();
			LocalLog.i(TAG, "url = " + url);
			if (mFile != null) {
				result = FileUtils.uploadFile(url, mFile);
			}

			// If no file is set or the upload returns null, a fixed JSON object with result false
			// is used instead, so the callback never receives null.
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
