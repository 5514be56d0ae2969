/*
 * Builds the body of a contest member search: the caller fills the public fields, the constructor
 * fixes the server path, and each requestData call copies those fields into a fresh JSONObject
 * under matching keys.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchMember extends JSONRequest {
    public String contestId;
    public String userName;
    public int gender;
    public boolean leader;
    
    public RequestSearchMember() {
        this.setmRequestPath("/external/contests/searchMember");
    }

    @Override
    public JSONObject requestData() {
        JSONObject data = new JSONObject();
        try {
            data.put("contestId", contestId);
            data.put("userName", userName);
            data.put("gender", gender);
            data.put("leader", leader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
