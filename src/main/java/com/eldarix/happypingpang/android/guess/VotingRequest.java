/*
 * Builds the JSON body for casting a vote: the app's current user, the guess id and the chosen
 * opponent ids as an array.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingRequest extends JSONRequest{

	public int userId;
	public int guessingId;
	public int[] opponentIds;
	
	public VotingRequest() {
		setmRequestPath("/external/guess/vote");
	}
	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			if (SportsApp.mAppInstance.getUserId() > 0) {
				data.put("userId", SportsApp.mAppInstance.getUserId());
			}
			data.put("guessingId", guessingId);
			// A null array omits the key, and an empty one sends an empty JSON array; guessingId
			// is sent even when left at 0.
			if (opponentIds != null) {
				JSONArray arr = new JSONArray();
				for (int i : opponentIds) {
					arr.put(i);
				}
				data.put("opponentIds", arr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
