/*
 * Builds the body for /external/contests/cancelTeam from three string fields. Any field left null
 * is dropped, since put with null removes the key.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCancelTeam extends JSONRequest {

	public RequestCancelTeam() {
		setmRequestPath("/external/contests/cancelTeam");
	}
	
	public String enrollmentId;
	public String userId;
	public String contestId;
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("contestId", contestId);
			jsonObject.put("enrollmentId", enrollmentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
