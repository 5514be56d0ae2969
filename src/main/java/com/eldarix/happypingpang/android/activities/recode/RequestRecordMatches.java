/*
 * Builds the JSON body for a request to the match-sheet path, copying the user id, contest id and
 * stage that the caller sets on the public fields before the request is sent.
 */
package com.eldarix.happypingpang.android.activities.recode;

import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordMatches extends JSONRequest {
	public int stage;
	public int mUserId;
	public int mContestId;
	
	public RequestRecordMatches() {
		setmRequestPath("/external/matchs/sheet");
	}

	@Override
	public JSONObject requestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", mUserId);
			json.put("contestId", mContestId);
			json.put("stage", stage);
		} catch (JSONException e) {
			// A failed put is only logged, so the returned object may lack the keys after it.
			LocalLog.e("RequestRecordMatches", "requestData() exception", e);
		}
		return json;
	}
	
}
