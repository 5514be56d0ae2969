/*
 * Builds the quit request, always putting userId and liaobaId exactly as set.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQuitLiaoba extends JSONRequest {

	public String userId, liaobaId;

	public RequestQuitLiaoba() {
		super();
		setmRequestPath("/external/talk/quitLiaoba");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {
			json.put("userId", userId);
			json.put("liaobaId", liaobaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
