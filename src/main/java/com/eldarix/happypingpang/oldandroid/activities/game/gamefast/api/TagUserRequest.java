/*
 * Builds the paged request for the users of one tag; the tag id goes into both the request path
 * and the body. This class sets the path only in setTag_id, so call it before the request is sent.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class TagUserRequest extends JSONRequest {

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
		// Each call replaces the path with one that ends in the new tag id.
		setmRequestPath("/v1/tags/getUsersByTagId/" + tag_id);
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("tag_id", tag_id);
			data.put("page", page);
			data.put("limit", limit);
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	public String user_id;
	/**
	 * Paging starts at page 1 with 10 entries per page unless the caller changes these values.
	 */
	public int page = 1;
	public int limit = 10;

	private String tag_id;
}
