/*
 * Builds the push-registration body, joining the two push ids into one deviceToken string.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdatePush extends JSONRequest {

	public static final String mMobile = "android";

	public RequestUpdatePush() {
		setmRequestPath("/external/users/version");
	}

	public int mUserId;

	public String mPushUserId;
	public String mPushChannelId;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("mobile", mMobile);
			data.put("userId", mUserId);
			// Joined channel id first, then user id, as "channel,user"; a null id becomes the text
			// "null".
			data.put("deviceToken", mPushChannelId + "," + mPushUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
