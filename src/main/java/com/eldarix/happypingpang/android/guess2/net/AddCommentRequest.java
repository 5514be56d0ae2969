/*
 * Builds a comment request body from three public fields that callers set before requestData reads
 * them.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentRequest extends JSONRequest {

	public String userId;
	public String contestId;
	public String content;
	
	public AddCommentRequest() {
		super();
		setmRequestPath("/external/Championships/addComment");
	}
	@Override
	public JSONObject requestData() {
		JSONObject obj =new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("contestId", contestId);
			obj.put("content", content);
		} catch (JSONException e) {
			// A JSONException is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		return obj;
	}

}
