/*
 * Builds a paged request for a user's games from three public string fields that callers set
 * before requestData runs.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyGamesRequest extends JSONRequest {

	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 每页个数
	 */
	public String limit;
	/**
	 * 当前页
	 */
	public String page;

	public GetMyGamesRequest() {
		super();
		setmRequestPath("/external/Championships/getMyGames");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			// org.json's put drops a key whose value is null, so any field left unset is omitted
			// from the body.
			obj.put("userId", userId);
			obj.put("limit", limit);
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
