/*
 * Requests a contest's match sheet from the matchs aganistSheet path, sending contestId and userId
 * as numbers; a JSONException while building is printed, and the object is returned as filled so
 * far.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVsList extends JSONRequest {
    public int mContestId;
    public int mUserId;

    public RequestVsList() {
        this.setmRequestPath("/external/matchs/aganistSheet");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("contestId", mContestId);
            json.put("userId", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
