/*
 * Builds the paged topic-list body for one game, sending gameId, userId, page and limit as the
 * caller's strings.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTopicByGameId extends JSONRequest {
	
	public String gameId;
	public String page; 		// 页码
	public String limit;		// 每页条数
	public String userId;
	public String contestId;

	public RequestTopicByGameId() {
		setmRequestPath("/external/talk/getTopicByGameId");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// The page and limit strings go out as given; nothing here checks that they are
			// numbers.
			data.put("gameId", gameId);
			data.put("userId", userId);
			data.put("page", page);
			data.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
