/*
 * Asks the members index path about one member on behalf of a user, sending userId and memberId as
 * numbers in a new JSONObject built on every requestData call.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUserMember extends JSONRequest {
    public int mMemberId;
    public int mUserId;

    public RequestUserMember() {
        this.setmRequestPath("/external/members/index");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            json.put("memberId", mMemberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
