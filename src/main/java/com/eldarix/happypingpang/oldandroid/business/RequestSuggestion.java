/*
 * Builds the suggestion body; the text held in mSuggestion goes out under the key "backmessage",
 * next to the user id.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONObject;

public class RequestSuggestion extends JSONRequest {

	public RequestSuggestion() {
		setmRequestPath("/external/notifications/suggestion");
	}

	public String mSuggestion;
	public int mUserId;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("backmessage", mSuggestion);
			data.put("userId", mUserId);
		} catch (Exception e) {
			LocalLog.e("RequestSuggestion", "requestData() exception", e);
		}
		return data;
	}
	
}
