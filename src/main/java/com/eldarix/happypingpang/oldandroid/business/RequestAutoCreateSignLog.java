/*
 * Builds the autoCreateSignLog body from userId and unique; a null field is dropped, since
 * org.json removes a key put with a null value.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAutoCreateSignLog extends JSONRequest {

    public String userId;
    public String unique;
    
    public RequestAutoCreateSignLog() {
        setmRequestPath("/external/contests/autoCreateSignLog");
    }

    @Override
    public JSONObject requestData() {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("unique", unique);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
