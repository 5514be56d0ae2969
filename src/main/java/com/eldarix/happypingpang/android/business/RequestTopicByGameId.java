/*
 * Fetches a game's talk topics page by page: the caller sets string fields, and requestData sends
 * gameId, userId, page and limit as JSON strings, so even page and limit travel as text, not
 * numbers.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTopicByGameId extends JSONRequest {
    public String page;
    public String limit;
    public String gameId;
    public String userId;
    public String contestId;

    public RequestTopicByGameId() {
        this.setmRequestPath("/external/talk/getTopicByGameId");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("userId", userId);
            json.put("page", page);
            json.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
