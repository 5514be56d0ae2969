/*
 * Builds the body for /external/contests/autoCreateSignLog from the caller's userId and unique.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

//“自动创建”按钮接口 
public class RequestAutoCreateSignLog extends JSONRequest {

	public String userId;
	public String unique;
	
	public RequestAutoCreateSignLog() {
		setmRequestPath("/external/contests/autoCreateSignLog");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();
		try {
			// org.json removes a key when put is given null, so a null field is left out.
			json.put("userId", userId);
			json.put("unique", unique);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
