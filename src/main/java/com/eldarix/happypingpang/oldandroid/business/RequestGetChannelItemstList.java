/*
 * Builds the paging query for a channel's item list.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetChannelItemstList extends JSONRequest {

	public String page;
	public String limit;
	public String type, id;
	
	public RequestGetChannelItemstList() {
		super();
		setmRequestPath("/v1/talk/getListById");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {
			json.put("page", page);
			json.put("limit", limit);
			// id and type go only as a pair when both are non-null, so setting just one sends
			// neither.
			if (id != null && type != null) {
				json.put("id", id);
				json.put("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
