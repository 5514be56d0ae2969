/*
 * Builds the body for /external/games/getBulletin, sending mBulletinId under "value" as in the
 * sample above. An unset field sends 0.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [{<br>
 * "value": 587<br>
 * }]<br>
 */
public class RequestBulletin extends JSONRequest {

	public RequestBulletin() {
		setmRequestPath("/external/games/getBulletin");
	}
	
	public int mBulletinId;

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("value", mBulletinId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
