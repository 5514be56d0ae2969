/*
 * Builds the query for recording one stage of a match.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.SportsApp;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordMatch extends JSONRequest{

	public int mMatchId;
	public int mStage;
	public int userId;
	
	public RequestRecordMatch() {
		super();
		setmRequestPath("/external/score/record/v2");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("matchId", mMatchId);
			jsonobj.put("stageSerial", mStage);
			// userId is read from the app-wide SportsApp instance when the object is built, not
			// from the userId field. It is added only while that instance reports a login.
			if(SportsApp.mAppInstance.isLogined()) {
				jsonobj.put("userId", SportsApp.mAppInstance.getUserId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
}
