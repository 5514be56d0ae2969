/*
 * Builds the body for fetching one page of a news item's replies, pairing the caller-set id and
 * page with a fixed page size of 20.
 */
package com.eldarix.happypingpang.android.activities.news;

import com.eldarix.happypingpang.android.business.JSONRequest;

import org.json.JSONObject;

class GetReplyListRequest extends JSONRequest {
    String id;
    int page;

    GetReplyListRequest() {
        setmRequestPath("/external/news/getReplyList");
    }

    @Override
    public JSONObject requestData() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id);
            o.put("page", page);
            o.put("limit", 20);
        } catch (Exception e) {
        }
        return o;
    }
}
