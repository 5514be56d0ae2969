/*
 * Posts the push channel id and push user id, with the user id and mobile set to android, to the
 * users version path.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdatePush extends JSONRequest {
    public String mPushChannelId;
    public String mPushUserId;
    public int mUserId;
    public static final String mMobile = "android";

    public RequestUpdatePush() {
        this.setmRequestPath("/external/users/version");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mMobile);
            json.put("userId", mUserId);
            // The two ids are joined by a comma, so channel c1 and user u9 give the deviceToken
            // "c1,u9".
            json.put("deviceToken", mPushChannelId + "," + mPushUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
