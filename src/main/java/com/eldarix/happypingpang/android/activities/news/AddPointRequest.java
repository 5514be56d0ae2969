/*
 * Builds the request body that records a reader's opinion on one news item, sending the caller-set
 * id and an opinion string, such as one of the two constants, to the addViewpoint path.
 */
package com.eldarix.happypingpang.android.activities.news;

import com.eldarix.happypingpang.android.business.JSONRequest;

import org.json.JSONObject;

class AddPointRequest extends JSONRequest {
    public static final String OPINION_GOOD = "good";
    public static final String OPINION_NONSENSE = "nonsense";
    String id;
    String opinion;

    AddPointRequest() {
        setmRequestPath("/external/news/addViewpoint");
    }

    @Override
    public JSONObject requestData() {
        JSONObject o = new JSONObject();
        try {
            o.put("newsId", id);
            o.put("opinion", opinion);
        } catch (Exception e) {
        }
        return o;
    }
}
