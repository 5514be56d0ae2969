package com.eldarix.happypingpang.oldandroid.message.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONObject;

/**
 * Asks for one page of the current user's news messages. Pages are 1-based.
 */
public class MessageNewsRequest extends JSONRequest {
	private int page = 1;

	public MessageNewsRequest() {
		setmRequestPath("/external/message/getNews");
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
