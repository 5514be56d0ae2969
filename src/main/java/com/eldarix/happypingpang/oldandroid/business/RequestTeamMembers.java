/*
 * Builds the team-member listing body; teamId and contestId are always sent, userId only when a
 * positive id was given.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeamMembers extends JSONRequest {
	public int mTeamId;
	public int mContestId;
	public int mUserId;

	public RequestTeamMembers() {

		// Starting at 0 keeps userId out of the body unless the caller sets a real id.
		mUserId = 0;
		setmRequestPath("/external/contests/listTeamMembers");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("teamId", mTeamId);
			data.put("contestId", mContestId);
			// Example: mUserId 0 gives only teamId and contestId; mUserId 42 adds "userId": 42.
			if (mUserId > 0) {
				data.put("userId", mUserId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
