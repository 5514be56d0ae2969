/*
 * Builds the body for one game's details. gameId and userId are each sent only when non-zero, so
 * an unset id is left out rather than sent as 0.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取一场比赛的详细信息
 */
public class RequestGame extends JSONRequest {
	public int mGameId;
	public int mUserId;
	
	public RequestGame() {
		setmRequestPath("/external/xmatch/getDetailsByGameId");  
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		if (mGameId != 0) {
			try {
				jsonObject.put("gameId", mGameId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (mUserId != 0) {
			try {
				jsonObject.put("userId", mUserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
}
