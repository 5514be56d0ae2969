/*
 * Builds the body for a team's member list from three static fields. Their values are shared by
 * every instance and stay set between requests until they are overwritten.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetTeamMembersList extends JSONRequest {
	public	static String userId;
	public	static String contestId;
	public	static String teamId;
	
	public RequestGetTeamMembersList() {
		setmRequestPath("/external/xmatch/getTeamMembersList");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("contestId", contestId);
			jsonObject.put("teamId", teamId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
