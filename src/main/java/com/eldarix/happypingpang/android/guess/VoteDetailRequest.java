/*
 * Request for one guessing vote's detail at the path set in the constructor. The body always
 * carries guessingId and adds the app's user id only when it is not -1.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailRequest extends JSONRequest {

	public int guessingId;
	public int userId;

	public VoteDetailRequest() {
		setmRequestPath("/external/guess/guess");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			if (SportsApp.mAppInstance.getUserId() != -1) {
				data.put("userId", SportsApp.mAppInstance.getUserId());
			}
			data.put("guessingId", guessingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
