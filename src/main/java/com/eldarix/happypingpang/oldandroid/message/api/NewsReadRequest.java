/*
 * Builds the JSON body for the news-message read call at the path set in the constructor, carrying
 * the signed-in user's id plus either a type or an id.
 */
package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

/**
 * 资讯已读
 */
public class NewsReadRequest extends JSONRequest {
	public String type = null;
	public String id;
	public NewsReadRequest(){
		setmRequestPath("/external/message/readNews");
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
