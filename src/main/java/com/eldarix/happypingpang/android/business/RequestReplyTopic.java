/*
 * Builds the body for replying to a topic from userId, topicId, liaobaId and content, plus an
 * optional images list of ids copied into a JSON array in order.
 */
package com.eldarix.happypingpang.android.business;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestReplyTopic extends JSONRequest {

	public String userId;
	public String topicId;
	public String liaobaId;
	public String content;
	public String strip_tags;
	public List<String> images; // Ids
	
	public RequestReplyTopic(){
	setmRequestPath("/external/talk/replyTopic");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("topicId", topicId);
			jsonObject.put("liaobaId", liaobaId);
			jsonObject.put("content", content);
			
			// A null images list leaves the key out; an empty list sends an empty array.
			if(images != null){
				JSONArray array = new JSONArray();
				for(int i = 0; i < images.size(); i++){
					array.put(images.get(i));
				}
				jsonObject.put("images", array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
