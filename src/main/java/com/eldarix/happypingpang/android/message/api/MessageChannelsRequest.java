/*
 * Asks the getList path for the current user's message channels; the body carries only userId, and
 * an exception from put leaves the object empty.
 */
package com.eldarix.happypingpang.android.message.api;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.JSONRequest;

import org.json.JSONObject;

public class MessageChannelsRequest extends JSONRequest {

	public MessageChannelsRequest() {
		setmRequestPath("/external/message/getList");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
		} catch (Exception e) {
		}
		return data;
	}
}
