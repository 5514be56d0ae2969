/*
 * Builds a request body from a user id and a type string, both sent as text under the keys userId
 * and type.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUpRequest extends JSONRequest {
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 类型
	 */
	public String type;

	public AddUpRequest() {
		super();
		setmRequestPath("/external/Championships/addUp");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("type", type);
		} catch (JSONException e) {
			// Failures are printed, not thrown, so callers always get an object back.
			e.printStackTrace();
		}
		return obj;
	}
}
