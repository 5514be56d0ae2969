/*
 * Requests the bulletin list of one game by sending mGameId as gameId; an unset id sends 0.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBulletins extends JSONRequest {
    public int mGameId;
    
    public RequestBulletins() {
        setmRequestPath("/external/games/getBulletinList");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", mGameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
