/*
 * Builds the JSON body for deleting news messages: the current user's id plus, when set, one
 * message id, sent to the delNews path set in the constructor.
 */
package com.eldarix.happypingpang.android.message.api;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.JSONRequest;

import org.json.JSONObject;

public class NewsDeleteRequest extends JSONRequest {

	public String id = null;

	public NewsDeleteRequest() {
		setmRequestPath("/external/message/delNews");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
			// With id left null the body carries only userId.
			if(null != id){
				data.put("id", id);
			}
		} catch (Exception e) {
		}

		return data;
	}
}
