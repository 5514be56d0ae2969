/*
 * Builds the request for replying to a news item: the constructor sets the endpoint path, and
 * requestData packs id and content with the current user id into one JSON object.
 */
package com.eldarix.happypingpang.oldandroid.news;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

/**
 * Posts reply text for a news item, tagged with the current user's id.
 */
public class ReplayRequest extends JSONRequest {
    String id;
    String content;

    ReplayRequest() {
        setmRequestPath("/external/news/replyNews");
    }

    @Override
    public JSONObject requestData() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id);
            o.put("content", content);
            // The user id is read each time the body is built, not when the request object is
            // created.
            o.put("userId", SportsApp.mAppInstance.getUserId());
        } catch (Exception e) {
        }
        return o;
    }
}
