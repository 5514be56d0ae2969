/*
 * Builds the member-search body for a contest, sending the name filter together with the gender
 * code and leader flag.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchMember extends JSONRequest {
	
	public String contestId;
	public String userName;
	public int gender;
	public boolean leader;

	public RequestSearchMember() {
		setmRequestPath("/external/contests/searchMember");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("contestId", contestId);
			data.put("userName", userName);
			// gender and leader are primitives, so they are always sent, as 0 and false when never
			// set.
			data.put("gender", gender);
			data.put("leader", leader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
