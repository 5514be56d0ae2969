/*
 * Builds the detail query for one topic in a liaoba, putting every field unconditionally. All
 * values are strings, so numeric ids, paging and sort values are sent in whatever form the caller
 * formatted them.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetDetailById extends JSONRequest {

	public String userId;
	public String page;
	public String limit;
	public String liaobaId, topicId;
	public String sort;

	public RequestGetDetailById() {
		super();
		setmRequestPath("/external/talk/getDetailById");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {
			json.put("userId", userId);
			json.put("page", page);
			json.put("limit", limit);
			json.put("topicId", topicId);
			json.put("liaobaId", liaobaId);
			json.put("sort", sort);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
