/*
 * Builds the JSON body for the round-against-group-detail path. The caller fills stage, user id,
 * contest id and group serial on the public fields, and requestData copies each one under its own
 * key.
 */
package com.eldarix.happypingpang.android.activities.recode;

import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRoundAgainstGroupDetail extends JSONRequest {
	public int stage;
	public int mUserId;
	public int mContestId;
	public int groupSerial;
	
	public RequestRoundAgainstGroupDetail() {
		setmRequestPath("/external/matchs/RoundAgainstGroupDetail");
	}

	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", mUserId);
			json.put("contestId", mContestId);
			json.put("stage", stage);
			json.put("groupSerial", groupSerial);
		} catch (JSONException e) {
			// A JSONException is logged, and the partly filled object is still returned.
			LocalLog.e("RequestRecordMatches", "requestData() exception", e);
		}
		return json;
	}
	
}
