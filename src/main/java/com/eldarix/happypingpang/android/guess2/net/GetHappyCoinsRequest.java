/*
 * Builds a request body from a user id and a coin type string, both sent as text under userId and
 * type.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHappyCoinsRequest extends JSONRequest {
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 快乐币的类型
	 */
	public String type;

	public GetHappyCoinsRequest() {
		super();
		setmRequestPath("/external/Championships/getHappyCoins");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("type", type);
		} catch (JSONException e) {
			// Errors are only printed, and requestData still returns the object.
			e.printStackTrace();
		}
		return obj;
	}

}
