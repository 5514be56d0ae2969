/*
 * Builds the JSON body for the contest arrange call from the caller's identity, a token, the
 * contest, amount and round_count. Every field is read when requestData runs, so set them all
 * beforehand.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrangeRequest extends JSONRequest {

	public ArrangeRequest() {
		setmRequestPath("/v1/contest/arrange");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("game_id", game_id);
			// The token is derived from user_id, so user_id has to be set first.
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
			data.put("contest_id", contest_id);
			// amount and round_count are sent as strings exactly as set; nothing here checks them
			// as numbers.
			data.put("amount", amount);
			data.put("round_count", round_count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public String user_id;
    public String game_id;
    public String contest_id;
    public String amount;
    public String round_count;
}
