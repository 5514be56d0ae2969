/*
 * Builds the body for /external/contests/checkTeamName from contestId and teamName. A null field
 * is left out of the body.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckTeamName extends JSONRequest {

	public RequestCheckTeamName() {
		setmRequestPath("/external/contests/checkTeamName");
	}
	
	public String contestId;
	public String teamName;
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("contestId", contestId);
			jsonObject.put("teamName", teamName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
