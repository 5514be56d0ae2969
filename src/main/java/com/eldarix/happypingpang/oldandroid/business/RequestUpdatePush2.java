/*
 * Builds the push channel-save body; the user id is put into the request path and also hashed into
 * a token that is sent alongside the push ids.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdatePush2 extends JSONRequest {

	public RequestUpdatePush2(int userId) {
		mUserId = userId;
		// The path ends with the user id, e.g. user 15 gives "/v1/Statistics/saveChannelId/15".
		setmRequestPath("/v1/Statistics/saveChannelId/" + userId);
	}

	public int mUserId;

	public String mPushUserId;
	public String mPushChannelId;
	public String deviceToken;
	public String token;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// The token is the MD5 hex digest of a fixed prefix plus the user id, recomputed on
			// every call and kept in the token field as well.
			String t = MD5.hexdigest("POST_KEY_PLACEHOLDER" + mUserId);
			token = t;
			data.put("token", token);
			data.put("MPOS", "Android");
			data.put("baiduToken", mPushChannelId + "," + mPushUserId);
			data.put("deviceToken", deviceToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
