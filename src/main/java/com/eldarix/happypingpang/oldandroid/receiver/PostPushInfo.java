/*
 * Sends a JSONRequest through a JSONInterface created on first use, and passes the reply string to
 * a shared listener that parses it as a JSON object into a new JSONResult.
 */
package com.eldarix.happypingpang.oldandroid.receiver;

import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;

import org.json.JSONObject;

public class PostPushInfo {
	private JSONInterface mInterface;
	private JSONInterface.OnResultReceivedListener mReceivedListener = new JSONInterface.OnResultReceivedListener() {

		@Override
		public void onResultReceived(String result) {
			JSONResult jsonResult = new JSONResult();
			try {
				jsonResult.parseResult(new JSONObject(result));
				
			} catch (Exception e) {
			} 
		}
	};
	
	public void post(JSONRequest request, ICallback callback) {
		// The interface is built only once, and later posts on the same instance reuse it.
		if (mInterface == null) {
			mInterface = new JSONInterface();
		}
		
		mInterface.sendRequest(request, mReceivedListener);
	}

}
