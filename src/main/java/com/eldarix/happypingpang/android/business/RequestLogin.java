/*
 * Builds the login body by putting mUserName and mPassword under the keys username and password; a
 * null value leaves its key out.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogin extends JSONRequest {
	public String mUserName;
	public String mPassword;
	
	public RequestLogin() {
		setmRequestPath("/external/users/login");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("username", mUserName);
			jsonObject.put("password", mPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
