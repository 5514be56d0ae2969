/*
 * Builds an add-buddy or cancel-buddy request. The flag given to the constructor fixes both the
 * path and whether a greeting is sent.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuddy extends JSONRequest {

	public RequestBuddy(boolean ifAddBuddy) {
		if (ifAddBuddy) {
			setmRequestPath("/external/buddies/addBuddy");
		}else {
			setmRequestPath("/external/buddies/cancelBuddy");
		}
		ifAdd = ifAddBuddy;
	}
	
	private boolean ifAdd;
	public int mUserId;
	public int mBuddyUserId;
	public String mGreeting;
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", mUserId);
			jsonObject.put("buddyUserId", mBuddyUserId);
			if (ifAdd) {
				// Sent only when adding; a null greeting leaves the key out.
				jsonObject.put("greeting", mGreeting);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
