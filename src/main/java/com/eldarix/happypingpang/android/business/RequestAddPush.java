/*
 * Builds the body for /external/talk/addPush: userId and an "info" array holding exactly one
 * object made from item's id, description, logo, name and type.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddPush extends JSONRequest {
	
	public String userId;
	public DTOChannelItem item;
	
	public RequestAddPush() {
		setmRequestPath("/external/talk/addPush");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);
			
			JSONArray jsonArray = new JSONArray();
				
			JSONObject obj = new JSONObject();
			
			// item must be set before requestData runs, because it is read without a null check.
			obj.put("id", item.getId());
			obj.put("description", item.getDescription());
			obj.put("logo", item.getLogo());
			obj.put("name", item.getName());
			obj.put("type", item.getType());
			
			jsonArray.put(obj);
			
			jsonObj.put("info", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
