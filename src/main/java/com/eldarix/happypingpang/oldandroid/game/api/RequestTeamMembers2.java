/*
 * Builds the JSON body for listing a team's members in a contest: teamId and contestId are always
 * sent, while userId is added only when it is above zero, so 0 leaves it out.
 */
package com.eldarix.happypingpang.oldandroid.game.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeamMembers2 extends JSONRequest {

	public int mTeamId;
	public int mContestId;
	public int mUserId;

	public RequestTeamMembers2() {
		setmRequestPath("/external/contests/v2_listTeamMembers");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("teamId", mTeamId);
			jobj.put("contestId", mContestId);
			if (mUserId > 0) {
				jobj.put("userId", mUserId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

}
