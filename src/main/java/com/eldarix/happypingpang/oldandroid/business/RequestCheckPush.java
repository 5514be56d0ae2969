/*
 * Builds the checkPush body from userId and liaobaId, both sent as strings; null fields are left
 * out because org.json removes keys put with null.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckPush extends JSONRequest{
    public String userId;
    public String liaobaId;
    public RequestCheckPush() {
    	setmRequestPath("/external/talk/checkPush");
    }

    @Override
    public JSONObject requestData() {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("liaobaId",liaobaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
