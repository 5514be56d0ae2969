/*
 * Builds the body for leaving a liaoba, the counterpart of the join request, with userId and
 * liaobaId as given; a null value is dropped.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQuitLiaoba extends JSONRequest {

	public String userId;
	public String liaobaId;
	
	public RequestQuitLiaoba(){
		setmRequestPath("/external/talk/quitLiaoba");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("liaobaId", liaobaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
