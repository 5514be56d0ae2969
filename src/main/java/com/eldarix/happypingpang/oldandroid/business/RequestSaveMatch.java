/*
 * Sends a caller-built match object to the save path.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveMatch extends JSONRequest{

	public JSONObject data;
	public int mStatisticType = 2;
	
	public RequestSaveMatch() {
		super();
		setmRequestPath("/external/score/save");
	}

	@Override
	public JSONObject requestData() {

		// statisticType is written into the caller's own data object, which is then returned, so
		// data must be set before this runs and the caller sees the added key.
		try {
			data.put("statisticType", mStatisticType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
