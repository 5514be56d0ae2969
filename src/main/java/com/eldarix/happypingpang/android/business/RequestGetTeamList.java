/*
 * Builds the body for a contest's team list from userId and contestId, both sent as given; put
 * drops either one when it is null.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetTeamList extends JSONRequest {
	public String userId;
	public String contestId;
	
	public RequestGetTeamList() {
		setmRequestPath("/external/contests/getTeamList");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("userId", userId);
			jsonObject.put("contestId", contestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
