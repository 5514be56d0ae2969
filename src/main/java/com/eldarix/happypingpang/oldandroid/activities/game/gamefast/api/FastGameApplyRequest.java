/*
 * Builds the JSON body for the enroll call. user_id, game_id, contest_id, unique and gender are
 * always written. enroll_user_id, type, mobile and fullname are optional and are added only when
 * non-null, so an unset field leaves no key.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class FastGameApplyRequest extends JSONRequest {
	public String user_id;
	public String game_id;
	public String enroll_user_id;
	public String contest_id;
	public String type;
	public String mobile;
	public String fullname;
	/**
	 * gender is an int here, while AddMemberRequest sends a boolean, so the two bodies encode it
	 * differently.
	 */
	public int gender;

	public FastGameApplyRequest() {
		setmRequestPath("/v1/easy/enroll");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("game_id", game_id);
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
			// When the value is null, the key is left out entirely rather than sent as an explicit
			// null.
			if (enroll_user_id != null) {
				data.put("enroll_user_id", enroll_user_id);
			}
			if (type != null) {
				data.put("type", type);
			}
			data.put("contest_id", contest_id);
			data.put("unique", SportsApp.uuid);
			if (mobile != null) {
				data.put("mobile", mobile);
			}
			if (fullname != null) {
				data.put("fullname", fullname);
			}
			// gender is always sent; if never set it goes out as 0.
			data.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
