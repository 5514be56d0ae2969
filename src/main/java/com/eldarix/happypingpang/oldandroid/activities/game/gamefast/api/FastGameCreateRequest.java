/*
 * Builds the JSON body for creating a game from a tag, name, contact details, contest scheme,
 * arena, start time, location and bulletin settings. game_id, contest_id, type and category are
 * optional and are sent only when non-null. The other fields are always written. All values are
 * read when requestData runs.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class FastGameCreateRequest extends JSONRequest {
	public String user_id;
	public String tag_id;
	public String game_name;
	public String game_contact;
	public String game_phone;
	public String contest_scheme;
	public String contest_arena;
	/**
	 * The value is sent as a JSON number just as given; nothing here converts its unit.
	 */
	public long contest_start_time;
	/**
	 * Latitude and longitude are held as strings, so they go out as JSON strings, not numbers.
	 */
	public String latitude;
	public String longitude;
	public String bulletin_content;
	/**
	 * If never set this is false, and that false is still sent.
	 */
	public boolean bulletin_published;
	public String bulletin_id;
	public String type;
	public String category;
	public String game_id;
	public String contest_id;

	public FastGameCreateRequest() {
		setmRequestPath("/v1/games/create");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", user_id);
			data.put("tag_id", tag_id);
			// The token is computed from user_id, so set user_id before the body is built.
			data.put("token", MD5.hexdigest("happypingpang" + user_id));
			data.put("game_name", game_name);
			data.put("game_contact", game_contact);
			data.put("game_phone", game_phone);
			data.put("contest_scheme", contest_scheme);
			data.put("contest_arena", contest_arena);
			data.put("contest_start_time", contest_start_time);
			data.put("latitude", latitude);
			data.put("longitude", longitude);
			data.put("bulletin_content", bulletin_content);
			data.put("bulletin_id", bulletin_id);
			data.put("bulletin_published", bulletin_published);
			// These four optional keys are skipped when null and are left out of the body
			// entirely.
			if (type != null) {
				data.put("type", type);
			}
			if (game_id != null) {
				data.put("game_id", game_id);
			}
			if (contest_id != null) {
				data.put("contest_id", contest_id);
			}
			if (category != null) {
				data.put("category", category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
