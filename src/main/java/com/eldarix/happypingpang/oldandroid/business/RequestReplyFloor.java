/*
 * Builds a reply to one floor of a topic. Optional lists of user ids and nicknames are converted
 * to JSON arrays.
 */
package com.eldarix.happypingpang.oldandroid.business;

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
	public List<String> userIds;
	public List<String> nicknames;

	public RequestReplyFloor() {
		super();
		setmRequestPath("/external/talk/replyFloor");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {

			json.put("userId", userId);
			json.put("topicId", topicId);
			json.put("liaobaId", liaobaId);
			json.put("floorId", floorId);
			json.put("content", content);

			// This array is created even when userIds is null, but it is attached only when the
			// list exists.
			JSONArray userIdsArray = new JSONArray();

			// Each list is copied element by element in order, and a non-null empty list still
			// yields an empty array; the two lists are handled independently.
			if (userIds != null) {
				for (int i = 0; i < userIds.size(); i++) {
					userIdsArray.put(userIds.get(i));
				}

				json.put("userIds", userIdsArray);
			}

			if (nicknames != null) {

				JSONArray nicknameArray = new JSONArray();

				for (int i = 0; i < nicknames.size(); i++) {
					nicknameArray.put(nicknames.get(i));
				}

				json.put("nicknames", nicknameArray);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return json;
	}

}
