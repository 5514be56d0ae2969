/*
 * Builds the contest supplementSign request from three caller-set strings, contestId, userId and
 * unique, each copied under its own name into a new JSONObject; a failure while building is
 * printed and the partly filled object is still returned.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSupplementSign extends JSONRequest {
    public String contestId;
    public String userId;
    public String unique;

    public RequestSupplementSign() {
        this.setmRequestPath("/external/contests/supplementSign");
    }

    @Override
    public JSONObject requestData() {
        JSONObject data = new JSONObject();
        try {
            data.put("contestId", contestId);
            data.put("userId", userId);
            data.put("unique", unique);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
