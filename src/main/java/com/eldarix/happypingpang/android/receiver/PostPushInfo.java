/*
 * Sends a JSONRequest through a JSONInterface and parses each reply into a JSONResult. The
 * JSONInterface is created on the first post and reused by later posts on the same instance, and
 * every reply goes to the one listener field.
 */
package com.eldarix.happypingpang.android.receiver;

import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.JSONResult;

import org.json.JSONObject;

public class PostPushInfo {
	private JSONInterface mInterface;

	private JSONInterface.OnResultReceivedListener mReceivedListener = new JSONInterface.OnResultReceivedListener() {

		@Override
		public void onResultReceived(String result) {

			JSONResult jsonResult = new JSONResult();
			try {
				// Reply text that is not valid JSON is caught here and dropped.
				jsonResult.parseResult(new JSONObject(result));
			} catch (Exception e) {
			}
		}
	};

	public void post(JSONRequest request, ICallback ICallback) {
		if (mInterface == null) {
			mInterface = new JSONInterface();
		}
		mInterface.sendRequest(request, mReceivedListener);
	}

}
