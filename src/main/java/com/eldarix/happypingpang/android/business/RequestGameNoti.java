/*
 * Sends the upcoming-contests path with a body that holds userId only when it is non-zero, and an
 * empty JSON object otherwise.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

// 获取个人有报名的比赛
public class RequestGameNoti extends JSONRequest {
	public int mUserId;
	
	public RequestGameNoti() {
		setmRequestPath("/external/contests/comingContests");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		if(mUserId != 0) {
			try {
				jsonObject.put("userId", mUserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
}
