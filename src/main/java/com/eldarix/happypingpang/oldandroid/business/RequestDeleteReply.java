/*
 * Builds the deleteReply body from liaobaId, topicId, replyId and childReplyId, all sent as
 * strings.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDeleteReply extends JSONRequest{

    public String liaobaId;
    public String topicId;
    public String replyId;
    public String childReplyId;

    public RequestDeleteReply() {
        setmRequestPath("/external/talk/deleteReply");
    }
    @Override
    public JSONObject requestData()  {
    	JSONObject json = new JSONObject();
    	try {
    		// A null field, such as childReplyId when none is set, is left out of the body because
    		// put with null removes the key.
    		json.put("liaobaId", liaobaId);
    		json.put("topicId", topicId);
    		json.put("replyId", replyId);
    		json.put("childReplyId", childReplyId);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return json;
    }

}
