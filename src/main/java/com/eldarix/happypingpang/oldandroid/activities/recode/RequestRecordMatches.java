/*
 * Requests the match sheet of one contest stage from /external/matchs/sheet, sending userId,
 * contestId and stage from public fields that must be set before the request is handed to Load.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordMatches extends JSONRequest
{
	public int mUserId;
	public int mContestId;

	public int stage;

	public RequestRecordMatches()
	{
		setmRequestPath("/external/matchs/sheet");
	}

	@Override
	public JSONObject requestData()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("userId", mUserId);
			json.put("contestId", mContestId);
			json.put("stage", stage);
		}
		catch (JSONException e)
		{
			// A failed put is only logged, and the partly filled object is still sent.
			LocalLog.e("RequestRecordMatches", "requestData() exception", e);
		}
		return json;
	}
}
