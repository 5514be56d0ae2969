/*
 * Asks for upcoming contests, optionally for one user.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGameNoti extends JSONRequest{

    public int mUserId = 0;

    public RequestGameNoti() {
        super();
        setmRequestPath("/external/contests/comingContests");
    }

    @Override
    public JSONObject requestData() {

        JSONObject jsonobj = new JSONObject();
        // The default mUserId of 0 leaves userId out, so the object goes out empty.
        if(mUserId != 0){
            try {
                jsonobj.put("userId", mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonobj;
    }
}
