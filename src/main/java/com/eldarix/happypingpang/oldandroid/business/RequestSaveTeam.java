/*
 * Builds the JSON body for the contest team-save call: the constructor fixes the path and the snap
 * flag, and the caller fills the public fields before requestData reads them.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveTeam extends JSONRequest {
	
	public String userId;
	public String contestId;
	public String enrollMode;
	public String teamId;
	public String leaderId;
	public String playerIds;
	public String unique;
	public String teamName;
	
	private boolean isSnap = false;

	public RequestSaveTeam(boolean isSnap) { // 随拍报名需要leaderId
		this.isSnap = isSnap;
		setmRequestPath("/external/contests/saveTeam");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("contestId", contestId);
			data.put("enrollMode", enrollMode);
			// The flag decides which id is sent: a snap enrollment sends leaderId, otherwise
			// teamId goes out, and the other id is left out of the body.
			if(isSnap){
				data.put("leaderId", leaderId);
			}else{ 	// 搭档
				data.put("teamId", teamId);
			}
			data.put("playerIds", playerIds);
			data.put("unique", unique);
			data.put("teamName", teamName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}

}
