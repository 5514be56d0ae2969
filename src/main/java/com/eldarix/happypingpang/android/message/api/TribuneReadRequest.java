/*
 * Builds the JSON body that marks talk messages as read for the current user, keyed by a type when
 * one is set and otherwise by a single id.
 */
package com.eldarix.happypingpang.android.message.api;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.JSONRequest;

import org.json.JSONObject;

public class TribuneReadRequest extends JSONRequest {

	public String type = null;
	public String id;

	public TribuneReadRequest() {
		setmRequestPath("/external/message/readTalks");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
			if(null != type){
				data.put("type", type);
			}else{
				// Reached only when type is null; org.json's put drops the key for a null value,
				// so with both fields null only userId is sent, with no type or id.
				data.put("id", id);
			}
		} catch (Exception e) {
		}

		return data;
	}
}
