/*
 * Builds the JSON body for a call to the news viewpoint path. The caller fills the package-visible
 * id and opinion fields, and requestData sends them under the keys newsId and opinion.
 */
package com.eldarix.happypingpang.oldandroid.news;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

class AddPointRequest extends JSONRequest {

    String id;
    String opinion;

    public static final String OPINION_GOOD = "good";
    public static final String OPINION_NONSENSE = "nonsense";

    AddPointRequest() {
        setmRequestPath("/external/news/addViewpoint");
    }


    @Override
    public JSONObject requestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("newsId", id);
            object.put("opinion", opinion);
        } catch (Exception e) {
        }

        return object;
    }
}
