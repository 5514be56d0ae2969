/*
 * Builds the body for one talk topic's detail page by putting all six string fields as they stand,
 * so callers must set every field they want sent.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetDetailById extends JSONRequest {

	public String userId;
	public String page;
	public String limit;
	public String topicId;
	public String liaobaId;
	public String sort;
	
	
	public RequestGetDetailById() {
		setmRequestPath("/external/talk/getDetailById");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		// A null field is dropped by put rather than sent as a JSON null.
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("page", page);
			jsonObject.put("limit", limit);
			jsonObject.put("topicId", topicId);
			jsonObject.put("liaobaId", liaobaId);
			jsonObject.put("sort", sort);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return jsonObject;
	}
}
