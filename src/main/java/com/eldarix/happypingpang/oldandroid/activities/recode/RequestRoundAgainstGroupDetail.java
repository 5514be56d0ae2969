/*
 * Requests one group's detail for a contest stage from /external/matchs/RoundAgainstGroupDetail,
 * sending userId, contestId, stage and groupSerial from public fields set before loading.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRoundAgainstGroupDetail extends JSONRequest
{
	
	
	/**
	 * Like the other int fields, this defaults to 0 when the caller leaves it unset, and 0 is then
	 * sent as is.
	 */
	public int groupSerial;
	
	public int mUserId;
	public int mContestId;
	public int stage;

	public RequestRoundAgainstGroupDetail()
	{
		setmRequestPath("/external/matchs/RoundAgainstGroupDetail");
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
			json.put("groupSerial", groupSerial);
		}
		catch (JSONException e)
		{
			// A failed put is only logged, and whatever was filled in is still returned.
			LocalLog.e("RequestRecordMatches", "requestData() exception", e);
		}
		return json;
	}
}
