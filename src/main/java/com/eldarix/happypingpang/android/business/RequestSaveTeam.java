/*
 * Builds the body for saving a contest team from string fields. The constructor's isSnap flag
 * decides whether the team is identified by leaderId or by teamId.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveTeam extends JSONRequest {
	public String userId;
	public String contestId;
	public String enrollMode;
	public String leaderId;
	public String teamId;
	public String playerIds;
	public String unique;
	public String teamName;
	private boolean isSnap = false;
	
	public RequestSaveTeam(boolean isSnap) {
		this.isSnap = isSnap;
		setmRequestPath("/external/contests/saveTeam");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("userId", userId);
			jsonObject.put("contestId", contestId);
			jsonObject.put("enrollMode", enrollMode);
			// Only one of leaderId and teamId is ever sent: true sends leaderId, and false sends
			// teamId.
			if (isSnap) {
				jsonObject.put("leaderId", leaderId);
			} else {
				jsonObject.put("teamId", teamId);
			}
			jsonObject.put("playerIds", playerIds);
			jsonObject.put("unique", unique);
			jsonObject.put("teamName", teamName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
