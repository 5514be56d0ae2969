/*
 * Builds the registration object as two nested objects, placed under the User and Profile keys.
 * User holds the credentials, and Profile holds email, image and gender.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRegister extends JSONRequest {

	public String mUserName;
	public String mEmail;
	public String mPassword;
	public String mRePassword;
	public String mImage;
	public int gender;

	public String key;
	public String mobile;
	public boolean verifyMobile;

	public RequestRegister() {
		super();
		setmRequestPath("/external/users/register");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();
		JSONObject profileJson = new JSONObject();

		JSONObject userJson = new JSONObject();

		try {
			profileJson.put("email", mEmail);
			profileJson.put("image", mImage);
			// gender defaults to 0, so it is sent unless set to -1.
			if (gender != -1)
				profileJson.put("gender", gender);

			userJson.put("username", mUserName);
			userJson.put("password", mPassword);
			userJson.put("repassword", mRePassword);

			// Mobile sign-up runs after the credentials are put, so its username put replaces
			// mUserName with mobile. It also adds the mobile to Profile, and key and the
			// verifyMobile flag at the top level.
			if (verifyMobile) {
				json.put("verifyMobile", verifyMobile);
				json.put("key", key);
				userJson.put("username", mobile);
				profileJson.put("mobile", mobile);
			}

			json.put("User", userJson);
			json.put("Profile", profileJson);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return json;

	}
}
