/*
 * Builds the body for /external/talk/checkPush from userId and liaobaId. A null field is left out
 * of the body.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckPush extends JSONRequest {

	public String userId;
	public String liaobaId;
	
	public RequestCheckPush() {
		setmRequestPath("/external/talk/checkPush");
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
