/*
 * Requests one bulletin by id; mBulletinId is sent under the key "value", not under an id key, and
 * an unset id sends 0.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBulletin extends JSONRequest {
    public int mBulletinId;
    
    public RequestBulletin() {
        setmRequestPath("/external/games/getBulletin");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("value", mBulletinId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
