/*
 * Builds the JSON body for the "/external/news/suppose" request, which carries the news id and the
 * current user's id from SportsApp.mAppInstance. The caller must set id before the request is
 * sent; if a put throws, the body is sent partly filled.
 */
package com.eldarix.happypingpang.oldandroid.news;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

class SupposeRequest extends JSONRequest {
    String id;

    SupposeRequest() {
        setmRequestPath("/external/news/suppose");
    }

    @Override
    public JSONObject requestData() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id);
            o.put("userId", SportsApp.mAppInstance.getUserId());
        } catch (Exception e) {
        }
        return o;
    }
}
