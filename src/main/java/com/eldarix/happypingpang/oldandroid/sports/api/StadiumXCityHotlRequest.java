/*
 * Builds the JSON body for the stadium list of a region. Like the other user calls, it sends
 * userId and a token, the MD5 hex digest of the fixed prefix plus that id; region is added only
 * when set. A JSON exception is swallowed.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class StadiumXCityHotlRequest extends JSONRequest {
	
	{
		setmRequestPath("/lele/stadiums/xCityStadium");
	}
	public String token;
	public String region;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
			token = MD5.hexdigest("happypingpang" + SportsApp.mAppInstance.getUserId());
			data.put("token", token);
			if(region != null)
				data.put("region", region);
		} catch (Exception e) {
		}
		return data;
	}

}
