/*
 * Builds the JSON body for the game-message read call, carrying the signed-in user's id plus
 * either a type or an id.
 */
package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

public class GameReadRequest extends JSONRequest {
	public String type = null;
	public String id;
	
	public GameReadRequest(){
		setmRequestPath("/external/message/readGames");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", SportsApp.mAppInstance.getUserId());
			// A non-null type takes precedence, and id is then left out of the body.
			if(type != null){
				jo.put("type", type);
			}else{
				jo.put("id", id);
			}
		} catch(Exception e){
			
		}
		return jo;
	}
}
