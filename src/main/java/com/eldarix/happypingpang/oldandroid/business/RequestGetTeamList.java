/*
 * Builds the team list query for a contest, always putting userId and contestId exactly as set.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetTeamList extends JSONRequest {

	public String userId, contestId;

	public RequestGetTeamList() {
		super();
		setmRequestPath("/external/contests/getTeamList");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {
			json.put("userId", userId);
			json.put("contestId", contestId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
