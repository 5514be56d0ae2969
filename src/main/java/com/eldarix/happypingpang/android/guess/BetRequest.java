/*
 * Builds the JSON body for placing a bet. All four fields are always sent, including fields still
 * at their default of 0.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BetRequest extends JSONRequest {
	public int guessId;
	public int guessOptionId;
	public int times;
	public int userId;

	public BetRequest() {
		setmRequestPath("/external/matchs/bet");
	}

	@Override
	public JSONObject requestData() {
		JSONObject o = new JSONObject();
		try {
			o.put("guessId", guessId);
			o.put("guessOptionId", guessOptionId);
			o.put("times", times);
			o.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
