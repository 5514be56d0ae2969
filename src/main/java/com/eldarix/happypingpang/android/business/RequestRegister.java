/*
 * Builds the registration body as two nested objects placed under one top-level object: User holds
 * the credentials, and Profile holds email, image, gender and mobile.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRegister extends JSONRequest {
	public String mEmail;
	public String mImage;
	public int gender;
    public String mUserName;
    public String mPassword;
    public String mRePassword;
    public String mobile;
    public String key;
    public boolean verifyMobile;


	public RequestRegister() {	
		setmRequestPath("/external/users/register");
	}

	@Override
	public JSONObject requestData() {
		JSONObject all = new JSONObject();
        JSONObject profile = new JSONObject();
        JSONObject User = new JSONObject();

		try {
			profile.put("email", mEmail);
            profile.put("image", mImage);
            // A gender of -1 means unset and is left out; the field defaults to 0, which is sent.
            if (gender != -1) {
            	profile.put("gender", gender);
			}
            User.put("username", mUserName);
            User.put("password", mPassword);
            User.put("repassword", mRePassword);
            // with mobile verification the mobile number becomes the user name
             if (verifyMobile) {
				all.put("verifyMobile", verifyMobile);
				all.put("key", key);
				User.put("username", mobile);
				profile.put("mobile", mobile);
			}
            all.put("User", User);
            all.put("Profile", profile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return all;
	}
}
