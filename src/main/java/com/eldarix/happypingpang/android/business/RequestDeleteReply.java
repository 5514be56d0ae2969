/*
 * Builds the body for /external/talk/deleteReply from liaobaId, topicId, replyId and childReplyId.
 * Any field left null is dropped from the body.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

// 删除回复
public class RequestDeleteReply extends JSONRequest {
	
	public RequestDeleteReply() {
		setmRequestPath("/external/talk/deleteReply");
	}
	
	public String topicId;
	public String liaobaId;
	public String childReplyId;
	public String replyId;
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("liaobaId", liaobaId);
			jsonObject.put("topicId", topicId);
			jsonObject.put("replyId", replyId);
			jsonObject.put("childReplyId", childReplyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
