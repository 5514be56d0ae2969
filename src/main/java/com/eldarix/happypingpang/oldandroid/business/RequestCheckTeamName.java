/*
 * Builds the checkTeamName body with contestId and teamName as strings; a null one is omitted
 * because put with null removes the key.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckTeamName extends JSONRequest {

    public String contestId;
    public String teamName;

    public RequestCheckTeamName() {
        setmRequestPath("/external/contests/checkTeamName");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("contestId", contestId);
            json.put("teamName", teamName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
