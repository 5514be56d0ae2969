/*
 * Builds the JSON body for the game details call from the user, the game and a page number. Unlike
 * most requests here, it sends no token.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FastGameDetailRequest extends JSONRequest {
	public String user_id;
	public String game_id;
	/**
	 * page is 0 when not set, and that 0 is sent as it is.
	 */
	public int page;

	public FastGameDetailRequest() {
		setmRequestPath("/v1/games/details");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("game_id", game_id);
			data.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
