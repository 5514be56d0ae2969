/*
 * Builds the body for the default talk list from string fields; id and type go in only as a pair,
 * when both are non-null.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetDefaultList extends JSONRequest {

	public String userId;
	public String page;
	public String limit;
	public String id;
	public String type;

	public RequestGetDefaultList() {
		setmRequestPath("/external/talk/getDefaultList");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		// JSONObject.put with a null value removes the key, so a null userId, page or limit is
		// left out rather than sent as null.
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("page", page);
			jsonObject.put("limit", limit);
			if (id != null && type != null) {
				jsonObject.put("id", id);
				jsonObject.put("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
