/*
 * Builds the body for the channel set-stick call, copying the caller's userId, liaobaId and id
 * strings into the JSON sent to the server.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetStick extends JSONRequest {

	public RequestSetStick() {
		setmRequestPath("/external/talk/setStick");
	}
	
	public String userId;
	public String liaobaId;
	public String id;
	
	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("liaobaId", liaobaId);
			data.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
