/*
 * Builds the body for fetching one stadium by id; it sends only "id", with no user id or token. A
 * null stadium_id leaves the body empty, because org.json's put with a null value removes the key.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

public class StadiumDetailRequest extends JSONRequest {
	
	{
		setmRequestPath("/lele/stadiums/detail");
	}
	public String stadium_id;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", stadium_id);
		} catch (Exception e) {
		}
		return data;
	}

}
