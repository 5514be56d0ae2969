package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

/**
 * Asks for one page of the current user's forum messages. Pages are 1-based.
 */
public class MessageTribuneRequest extends JSONRequest {
	private int page = 1;

	public MessageTribuneRequest() {
		setmRequestPath("/external/message/getTalks");
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public JSONObject requestData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", SportsApp.mAppInstance.getUserId());
			jo.put("page", page);
		} catch (Exception e) {
		}
		return jo;
	}
}
