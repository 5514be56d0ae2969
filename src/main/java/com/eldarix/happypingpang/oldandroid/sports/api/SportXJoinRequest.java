/*
 * Builds the JSON body for joining an activity. The caller is identified by userId and a token,
 * the MD5 hex digest of the fixed prefix plus that id; activity_id is sent only when set. A JSON
 * exception is swallowed, and the partial body is returned.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class SportXJoinRequest extends JSONRequest {
	
	{
		setmRequestPath("/lele/activities/xJoin");
	}
	public String token;
	public String activity_id;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
			token = MD5.hexdigest("happypingpang" + SportsApp.mAppInstance.getUserId());
			data.put("token", token);
			if(activity_id != null)
				data.put("activity_id",activity_id);
		} catch (Exception e) {
		}
		return data;
	}

}
