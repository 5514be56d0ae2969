/*
 * Builds the talk setStick request: requestData places userId, liaobaId and id into a new
 * JSONObject each time, and any JSONException is printed rather than passed to the caller.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetStick extends JSONRequest {
    public String userId;
    public String liaobaId;
    public String id;
    
    public RequestSetStick() {
        setmRequestPath("/external/talk/setStick");
    }
    
    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("liaobaId", liaobaId);
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
