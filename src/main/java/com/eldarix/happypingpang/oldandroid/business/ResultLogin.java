/*
 * Parses the login response into a User; when no "user" object is present, the existing default
 * User is kept.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class ResultLogin extends JSONResult {
	public User mUser = new User();

	public void parseNormalResult(JSONObject resultObj) {
		JSONObject userObj = resultObj.optJSONObject("user");
		if (userObj == null) {
			return;
		}
		
		mUser = User.createFromJson(userObj);
	}
}
