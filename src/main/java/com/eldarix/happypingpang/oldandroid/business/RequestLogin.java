/*
 * Builds the login credentials object, putting mUserName under username and mPassword under
 * password as given.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogin extends JSONRequest{

	public String mUserName;  //用户name
	public String mPassword;
	
	public RequestLogin() {
		super();
		setmRequestPath("/external/users/login");
	}
	@Override
	public JSONObject requestData() {
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("username", mUserName);
			jsonobj.put("password", mPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}		
}
