/*
 * Builds the getChildReplies body from five string fields; floor, endNum and limit travel as text
 * rather than numbers, exactly as the caller set them.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChildReplies extends JSONRequest{
    public String topicId;
    public String liaobaId;
    public String floor;
    public String endNum;
    public String limit;

    public RequestChildReplies() {
        setmRequestPath("/external/talk/getChildReplies");
    }
    @Override
    public JSONObject requestData() {
		
    	JSONObject json = new JSONObject();
        try {
        	// Fields left null are dropped from the body, since org.json removes a key put with
        	// null.
        	json.put("topicId", topicId);
        	json.put("liaobaId", liaobaId);
        	json.put("floor", floor);
        	json.put("endNum", endNum);
        	json.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return json;
    }

}
