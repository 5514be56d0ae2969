/*
 * Builds the body for replying to one floor of a topic: five id and text fields plus two optional
 * lists, userIds and nicknames, each copied into a JSON array in list order.
 */
package com.eldarix.happypingpang.android.business;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestReplyFloor extends JSONRequest {

	public String userId;
	public String topicId;
	public String liaobaId;
	public String floorId;
	public String content;
	public List<String> userIds; // []
	public List<String> nicknames; // []
	public RequestReplyFloor() {
		setmRequestPath("/external/talk/replyFloor");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("topicId", topicId);
			jsonObject.put("liaobaId",liaobaId);
			jsonObject.put("floorId", floorId);
			jsonObject.put("content", content);
			JSONArray array = new JSONArray();
			// A null list leaves its key out, while an empty list sends an empty array.
			if(userIds != null ){
				for(int i = 0 ; i < userIds.size(); i++){
					array.put(userIds.get(i));
				}
				jsonObject.put("userIds", array);
			}
			if (nicknames != null) {
				// A fresh array is needed here; reusing the first would add nicknames to the
				// userIds array that has already been put.
				array = new JSONArray();
				for (int i = 0; i < nicknames.size(); i++) {
					array.put(nicknames.get(i));
				}
				jsonObject.put("nicknames", array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
}
