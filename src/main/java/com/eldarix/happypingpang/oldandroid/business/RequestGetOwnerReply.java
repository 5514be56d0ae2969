/*
 * Builds the owner-reply query for a topic. The user, liaoba, topic, owner and paging fields are
 * always put as strings.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetOwnerReply extends JSONRequest {

	public String userId, liaobaId, topicId;
	public String ownerId;
	public String page;
	public String limit;
	public String sort;

	public RequestGetOwnerReply() {
		super();
		setmRequestPath("/external/talk/getOwnerReply");
	}

	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();

		try {
			json.put("userId", userId);
			json.put("liaobaId", liaobaId);
			json.put("topicId", topicId);
			json.put("ownerId", ownerId);
			json.put("page", page);
			json.put("limit", limit);
			// sort is optional here: a null or empty string leaves the key absent rather than
			// empty.
			if (sort != null && !sort.isEmpty())
				json.put("sort", sort);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
