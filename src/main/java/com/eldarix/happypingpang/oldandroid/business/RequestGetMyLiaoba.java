package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the channels the user may post in; the answer is a ResultGetMyLiaoba.
 */
public class RequestGetMyLiaoba extends JSONRequest {

	public String userId;

	public RequestGetMyLiaoba() {
		super();
		setmRequestPath("/external/talk/getMyLiaoba");
	}

	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
