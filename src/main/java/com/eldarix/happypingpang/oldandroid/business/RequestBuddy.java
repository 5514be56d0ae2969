/*
 * Builds an add-buddy or cancel-buddy request; the constructor flag fixes both the path and
 * whether the greeting goes into the body.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuddy extends JSONRequest {

    public int mUserId;
    public int mBuddyUserId;
    public String mGreeting;
    private boolean ifAdd;
    
    /**
     * One instance serves only one action, because ifAdd is private and set only here.
     */
    public RequestBuddy(boolean isAdd) {
    	if(isAdd) {
    		setmRequestPath("/external/buddies/addBuddy");
    	} else {
    		setmRequestPath("/external/buddies/cancelBuddy");
    	}
    	this.ifAdd = isAdd;
    }

    @Override
    public JSONObject requestData() {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            json.put("buddyUserId", mBuddyUserId);
            if(ifAdd) {
            	json.put("greeting", mGreeting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
