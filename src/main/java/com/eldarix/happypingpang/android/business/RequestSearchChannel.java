/*
 * Builds the body for searching talk channels by name with page and limit, all strings sent as
 * set; a null value drops its key.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchChannel extends JSONRequest {
	
	public String searchName;
	
	public String page;
	public String limit;
	
	public RequestSearchChannel() {
		setmRequestPath("/external/talk/searchChannel");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();	
		
		try {
			jsonObject.put("searchName", searchName);
			jsonObject.put("page", page);
			jsonObject.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
						
		return jsonObject;
	}
}
