/*
 * Builds the body for listing the activities held at one stadium. It sends only stadium_id, with
 * no user id or token, and a null id leaves the body empty.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

public class StadiumXActsRequest extends JSONRequest {
	
	{
		setmRequestPath("/lele/activities/xStadiumActs");
	}
	public String stadium_id;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("stadium_id", stadium_id);
		} catch (Exception e) {
		}
		return data;
	}

}
