/*
 * Builds the JSON body for the game-message delete call at the path set in the constructor, always
 * carrying the signed-in user's id.
 */
package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

public class GameDeleteRequest extends JSONRequest {
	public String id = null;
	public GameDeleteRequest(){
		setmRequestPath("/external/message/delGames");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", SportsApp.mAppInstance.getUserId());
			// The id key is sent only when id has been set.
			if(id != null){
				jo.put("id", id);
			}
		} catch(Exception e){
			
		}
		return jo;
	}
}
