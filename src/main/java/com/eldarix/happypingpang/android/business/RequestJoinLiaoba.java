/*
 * Builds the body for joining a liaoba with the user and liaoba ids as given; put drops either one
 * if it is null.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJoinLiaoba extends JSONRequest{
	public String userId;
	public String liaobaId;
	
	public RequestJoinLiaoba(){
		setmRequestPath("/external/talk/joinLiaoba");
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
