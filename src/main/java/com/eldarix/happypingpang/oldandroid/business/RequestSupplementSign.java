/*
 * Builds the supplement-sign body for a contest, sending contestId, userId and unique exactly as
 * the caller set them.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSupplementSign extends JSONRequest {

	public String contestId;
	public String userId;
	public String unique;

	public RequestSupplementSign() {
		setmRequestPath("/external/contests/supplementSign");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("contestId", contestId);
			data.put("userId", userId);
			data.put("unique", unique);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

}
