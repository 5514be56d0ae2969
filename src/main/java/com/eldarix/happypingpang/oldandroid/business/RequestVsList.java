/*
 * Builds the body for the match against-sheet call, sending contest id and user id, both 0 when
 * unset.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVsList extends JSONRequest {
	public RequestVsList() {
		setmRequestPath("/external/matchs/aganistSheet");
	}

	public int mContestId;
	public int mUserId;
	
	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("contestId", mContestId);
			data.put("userId", mUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
