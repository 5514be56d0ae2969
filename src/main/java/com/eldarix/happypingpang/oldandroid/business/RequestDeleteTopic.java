/*
 * Builds the deleteTopic body from userId, the topic id and liaobaId as strings; fields left null
 * are omitted, since org.json drops keys put with null.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDeleteTopic extends JSONRequest{

    public String id;
    public String userId;
    public String liaobaId;


    public RequestDeleteTopic() {
    	setmRequestPath("/external/talk/deleteTopic");
    }

    @Override
    public JSONObject requestData()  {

		JSONObject json = new JSONObject();
        try {
        	json.put("userId", userId);
        	json.put("id", id);
        	json.put("liaobaId", liaobaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return json;
    }
}
