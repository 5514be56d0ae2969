/*
 * Builds the member list query for one team in a contest.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetTeamMembersList extends JSONRequest {

    /**
     * These fields are static, so every instance shares one set of values. A value set for one
     * request stays in place for the next until it is overwritten.
     */
    public static String userId, contestId, teamId;

    public RequestGetTeamMembersList() {
        super();
        setmRequestPath("/external/xmatch/getTeamMembersList");
    }

    @Override
    public JSONObject requestData() {

        JSONObject json = new JSONObject();

        try {
            json.put("userId", userId);
            json.put("contestId", contestId);
            json.put("teamId", teamId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
