/*
 * Builds the cancelTeam body from userId, contestId and enrollmentId, all sent as strings; a field
 * left null is omitted, since org.json drops a key put with null.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCancelTeam extends JSONRequest {

    public String userId;
    public String contestId;
    public String enrollmentId;

    public RequestCancelTeam() {
    	setmRequestPath("/external/contests/cancelTeam");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("contestId", contestId);
            json.put("enrollmentId", enrollmentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
