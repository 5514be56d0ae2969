/*
 * Builds the recent-games request body from a single user id.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentGameRequest extends JSONRequest {
	public String user_id;

	public GetRecentGameRequest() {
		super();
		setmRequestPath("/external/Championships/getRecentGames");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			// The field is named user_id but is sent under the key userId, the same key the other
			// requests use.
			obj.put("userId", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
