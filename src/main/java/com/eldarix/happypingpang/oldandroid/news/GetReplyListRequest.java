/*
 * Builds the JSON body for fetching one page of replies to a news item. The caller sets id and
 * page, and requestData sends them along with a fixed limit of 20.
 */
package com.eldarix.happypingpang.oldandroid.news;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

class GetReplyListRequest extends JSONRequest {

    String id;
    int page;

    GetReplyListRequest() {
        setmRequestPath("/external/news/getReplyList");
    }


    @Override
    public JSONObject requestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("page", page);
            object.put("limit", 20);
        } catch (Exception e) {
        }

        return object;
    }
}
