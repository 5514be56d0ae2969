/*
 * Builds the team-list body for the match endpoint; the constants name the two type values, and
 * requestData sends the contest and user ids.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeams extends JSONRequest {
	public static final String TYPE_CANCEL = "cancel";
	public static final String TYPE_ENROLL = "enroll";

	public int mPage = 0;
	public int mLimit = 0;


	public int mUserId;
	public int mContestId;
	public String mType = TYPE_ENROLL;

	public RequestTeams() {
		setmRequestPath("/external/xmatch/getTeamList");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// Only contestId and userId go into the body, and both default to 0 when unset.
			data.put("contestId", mContestId);
			data.put("userId", mUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
