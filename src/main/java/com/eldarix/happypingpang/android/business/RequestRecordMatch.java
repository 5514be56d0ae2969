/*
 * Builds the body for recording one match stage, sending mMatchId as matchId and mStage as
 * stageSerial even when they are 0.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.SportsApp;

import org.json.JSONException;
import org.json.JSONObject;

// 录制球局
public class RequestRecordMatch extends JSONRequest {
	public int mMatchId;
	public int mStage;
	public int userId;
	
	public RequestRecordMatch() {
		setmRequestPath("/external/score/record/v2");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("matchId", mMatchId);
			jsonObject.put("stageSerial", mStage);
			// the logged-in user's id is sent, not the userId field
			if (SportsApp.mAppInstance.isLogined()) {
				jsonObject.put("userId", SportsApp.mAppInstance.getUserId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
