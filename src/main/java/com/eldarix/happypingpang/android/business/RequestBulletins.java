/*
 * Builds the body for /external/games/getBulletinList, sending mGameId under "gameId" as in the
 * sample above. An unset field sends 0.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [{<br>
 * "gameId": 100000<br>
 * }]<br>
 */
public class RequestBulletins extends JSONRequest {

	public RequestBulletins() {
		setmRequestPath("/external/games/getBulletinList");
	}
	
	public int mGameId;

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gameId", mGameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
