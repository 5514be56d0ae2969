/*
 * Builds the body for /external/talk/getChildReplies from topicId, liaobaId, floor and the paging
 * values endNum and limit. All are strings sent as given, and any null one is left out.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

// 某一楼下的回复 
public class RequestChildReplies extends JSONRequest {

	public RequestChildReplies() {
		setmRequestPath("/external/talk/getChildReplies");
	}
	
	public String topicId;
	public String liaobaId; //聊吧id
	public String floor; // 第几楼
	public String endNum; // 分页 位置 
	public String limit; // 分页
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("topicId", topicId);
			jsonObject.put("liaobaId", liaobaId);
			jsonObject.put("floor", floor);
			jsonObject.put("endNum", endNum);
			jsonObject.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
