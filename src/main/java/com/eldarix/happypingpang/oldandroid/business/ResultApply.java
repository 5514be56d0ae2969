/*
 * Reads a payment record from a response; the static parser looks under data.pay, and the
 * constructors let callers build one directly.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class ResultApply extends JSONResult {
	public String id;
	public String user_id;
	public double enroll_cost;
	
	public ResultApply() {
	}
	
	public ResultApply(String id, String user_id, double enroll_cost) {
		this.id = id;
		this.user_id = user_id;
		this.enroll_cost = enroll_cost;
	}
	
	public static ResultApply parseJsonObject(JSONObject data) {
		ResultApply result = new ResultApply();

		// A null response gives null, not an empty result.
		if (data == null) {
			return null;
		}

		if (data.has("data")) {
			JSONObject object = data.optJSONObject("data");
			
			// Without "pay" the fields keep their defaults: null strings and 0.0.
			if (object.has("pay")) {
				JSONObject obj = object.optJSONObject("pay");
				// optString gives "" for a missing key, and optDouble gives NaN.
				result.id = obj.optString("id");
				result.user_id = obj.optString("user_id");
				result.enroll_cost = obj.optDouble("enroll_cost");
			}
		}

		return result;
	}
	
	public void parseNormalResult(JSONObject resultObj) {
	}
}
