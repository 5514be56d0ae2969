/*
 * Builds the JSON body for the message list call at the path set in the constructor, carrying the
 * signed-in user's id and a version value.
 */
package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

/**
 * 获取消息通道
 */
public class MessageChannelsRequest extends JSONRequest {
	/**
	 * Sent under the version key. Nothing in this class changes it from "1".
	 */
	private String version = "1";
	
	public MessageChannelsRequest(){
		setmRequestPath("/external/message/getList");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", SportsApp.mAppInstance.getUserId());
			if(version != null){
				jo.put("version", version);
			}
		} catch(Exception e){
			
		}
		return jo;
	}

}
