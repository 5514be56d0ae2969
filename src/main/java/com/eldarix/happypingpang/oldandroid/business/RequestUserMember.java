/*
 * Builds the member-index body, sending the user id and the member id as integers, 0 when unset.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUserMember extends JSONRequest {

	public int mUserId;
	public int mMemberId;

	public RequestUserMember() {
		setmRequestPath("/external/members/index");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", mUserId);
			data.put("memberId", mMemberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
