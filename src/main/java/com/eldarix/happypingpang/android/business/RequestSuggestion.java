/*
 * Carries a user's suggestion text to the notifications suggestion path: requestData sends the
 * text under the key backmessage with the numeric user id, and logs through LocalLog instead of
 * throwing if building the JSON fails.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONObject;

public class RequestSuggestion extends JSONRequest {
    public String mSuggestion;
    public int mUserId;

    public RequestSuggestion() {
        this.setmRequestPath("/external/notifications/suggestion");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();

        try {
            json.put("backmessage", mSuggestion);
            json.put("userId", mUserId);
        } catch (Exception e) {
            LocalLog.e("RequestSuggestion", "requestData() exception", e);
        }

        return json;
    }
}
