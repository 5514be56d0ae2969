/*
 * Builds the default talk list query from string fields.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetDefaultList extends JSONRequest {

	public String userId;
	public String page;
	public String limit;
	public String type, id;

	public RequestGetDefaultList() {
		super();
		setmRequestPath("/external/talk/getDefaultList");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {
			json.put("userId", userId);
			json.put("page", page);
			json.put("limit", limit);
			// userId, page and limit are always put, while id and type are added together only
			// when both are non-null.
			if (id != null && type != null) {
				json.put("id", id);
				json.put("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
