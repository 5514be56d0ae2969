/*
 * Builds a paged past-games request by copying limit, page and userId, all strings, into a
 * JSONObject under keys of the same names.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPastGamesRequest extends JSONRequest {

	/**
	 * 用户id
	 */
	public String userId;

	/**
	 * 当前页
	 */
	public String page;

	/**
	 * 每页个数
	 */
	public String limit;

	public GetPastGamesRequest() {
		super();
		setmRequestPath("/external/Championships/getPastGames");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("limit", limit);
			obj.put("page", page);
			obj.put("userId", userId);
		} catch (JSONException e) {
			// Any JSONException is printed, and the object is returned as far as it was filled.
			e.printStackTrace();
		}
		return obj;
	}
}
