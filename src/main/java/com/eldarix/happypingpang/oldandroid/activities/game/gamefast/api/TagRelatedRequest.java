/*
 * Builds the related-tags request, where the user id goes into the request path as well as the
 * body. The user id can only be set through setUser_id, because that call also builds the path.
 * Without it, this class never sets a path.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class TagRelatedRequest extends JSONRequest {

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
		// The path is rebuilt on every call, so a later call replaces it. A null id gives a path
		// ending in "null".
		setmRequestPath("/v1/tags/getRelatedTags/" + user_id);
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("name", name);
			data.put("region", region);
			data.put("city_name", city_name);
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Private, so setUser_id, which also updates the path, is the only way to change it.
	 */
	private String user_id;
	public String name;
	public String region;
	public String city_name;
}
