/*
 * Builds the JSON body that adds a member, with name, mobile and gender, to a game contest. The
 * constructor fixes the request path. The public fields are read only when requestData runs, so
 * set them before then.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberRequest extends JSONRequest {
	public String user_id;
	public String game_id;
	public String mobile;
	public String fullname;
	public String contest_id;
	public boolean gender;

	public AddMemberRequest() {
		setmRequestPath("/v1/easy/addMember");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("game_id", game_id);
			// The token is the MD5 hex digest of a fixed prefix followed by user_id. A null
			// user_id is concatenated as the text "null".
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
			data.put("mobile", mobile);
			data.put("fullname", fullname);
			data.put("contest_id", contest_id);
			// unique carries the app-wide SportsApp.uuid, not a value made for this request.
			data.put("unique", SportsApp.uuid);
			data.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
