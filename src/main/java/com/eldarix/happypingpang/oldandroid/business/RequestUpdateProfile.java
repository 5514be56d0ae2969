/*
 * Builds the profile-update body as two nested objects: the profile's own JSON under "Profile" and
 * an object carrying only the user id under "User".
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONObject;

public class RequestUpdateProfile extends JSONRequest {
	public Profile mProfile;
	public int mUserId;

	public RequestUpdateProfile() {
		setmRequestPath("/external/profiles/updateProfile");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// mProfile must be set first; any exception here is logged and the returned body may
			// be empty.
			data.put("Profile", mProfile.toJson());
			JSONObject user = new JSONObject();
			user.put("id", mUserId);
			data.put("User", user);
		} catch (Exception e) {
			LocalLog.e("RequestUpdateProfile", "requestData()", e);
		}
		return data;
	}
}
