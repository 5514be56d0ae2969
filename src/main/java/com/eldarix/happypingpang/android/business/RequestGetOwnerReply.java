/*
 * Builds the body for listing a topic owner's replies from string fields, each sent as set; put
 * drops any field that is null.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetOwnerReply extends JSONRequest {
	public String userId;
	public String topicId;
	public String ownerId;
	public String liaobaId;
	public String page;
	public String limit;
	public String sort;

	public RequestGetOwnerReply() {
		setmRequestPath("/external/talk/getOwnerReply");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("userId", userId);
			jsonObject.put("liaobaId", liaobaId);
			jsonObject.put("topicId", topicId);
			jsonObject.put("ownerId", ownerId);
			jsonObject.put("page", page);
			jsonObject.put("limit", limit);
			// sort is added only when it is non-null and non-empty, so an empty string leaves the
			// key out instead of sending "".
			if (sort != null && !sort.isEmpty()) {
				jsonObject.put("sort", sort);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

}
