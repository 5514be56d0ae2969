/*
 * Builds the paged channel-search body; the caller sets searchName, page and limit as strings
 * before requestData copies them.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchChannel extends JSONRequest {

	public RequestSearchChannel() {
		setmRequestPath("/external/talk/searchChannel");
	}
	
	public String searchName;
	public String page;
	public String limit;
	
	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// With org.json a null value removes the key, so unset fields are simply absent.
			data.put("searchName", searchName);
			data.put("page", page);
			data.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
