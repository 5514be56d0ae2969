/*
 * Sends back a JSON object supplied by the caller, with statisticType added.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveMatch extends JSONRequest {
	public JSONObject data;   // 从retrieve中拿到的json
	public int mStatisticType = 2;
	
	public RequestSaveMatch() {
		setmRequestPath("/external/score/save");
	}

	@Override
	public JSONObject requestData() {
		try {
			// Writes into data itself, so the caller's object gains the key; data must be set
			// before requestData runs.
			data.put("statisticType", mStatisticType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
