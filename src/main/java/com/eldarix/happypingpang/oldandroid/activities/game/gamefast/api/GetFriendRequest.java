/*
 * Builds the JSON body for the get-friends call for one contest. It sends the caller's user_id and
 * a token derived from it. Set both fields before requestData runs.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendRequest extends JSONRequest {
	public String user_id;
	public String contest_id;

	public GetFriendRequest() {
		setmRequestPath("/v1/easy/getFriends");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("contest_id", contest_id);
			// The token comes last here; key order in a JSON object carries no meaning.
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
