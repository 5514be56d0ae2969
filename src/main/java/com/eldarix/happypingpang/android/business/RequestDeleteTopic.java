/*
 * Builds the body for /external/talk/deleteTopic from userId, id and liaobaId. Any field left null
 * is dropped from the body.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDeleteTopic extends JSONRequest {
	
	public RequestDeleteTopic() {
		setmRequestPath("/external/talk/deleteTopic");
	}
	
	public String userId;
	public String id;
	public String liaobaId;
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("id", id);
			jsonObject.put("liaobaId", liaobaId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
