/*
 * Builds the body for /external/contests/cancel from the caller's user, contest and optional team
 * numbers.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCancelApply extends JSONRequest {

	public RequestCancelApply() {
		setmRequestPath("/external/contests/cancel");
	}
	
	public int mContestId;
	public int mUserId;
	public int mTeamId;

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", mUserId);
			jsonObject.put("contestId", mContestId);
			// A non-positive mTeamId leaves teamId out.
			if (mTeamId > 0) {
				jsonObject.put("teamId", mTeamId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
