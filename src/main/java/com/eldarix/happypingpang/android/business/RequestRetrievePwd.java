/*
 * Builds the body for the find-password request, which holds only the mobile number; a null mobile
 * yields an empty object.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestRetrievePwd extends JSONRequest {
	public String mobile;

	public RequestRetrievePwd() {
		setmRequestPath("/external/users/findPassword");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
