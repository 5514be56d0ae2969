/*
 * Builds the request body for one guess's detail, sending userId and guessId to the viewGuess path
 * set in the constructor.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessDetailRequest extends JSONRequest {

	public GuessDetailRequest() {
		setmRequestPath("/external/matchs/viewGuess");
	}
	public int userId;
	public int guessId;

	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();
		try {
			// Both ids are ints, so an unset one is sent as 0.
			json.put("userId", userId);
			json.put("guessId", guessId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
