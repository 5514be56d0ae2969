package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for every channel list of the forum (the user's own, liaoba, authors, cities); the answer
 * is a ResultGetAllChannel.
 */
public class RequestGetAllChannel extends JSONRequest {

	public String userId;

	public RequestGetAllChannel() {
		super();
		setmRequestPath("/external/talk/getAllChannel");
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
