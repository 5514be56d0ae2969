/*
 * Builds the JSON body for creating or editing an activity. The top level holds userId and the
 * token, and everything else goes into a nested "params" object. There, null fields and a zero
 * start_time are left out, while sports and region are always sent. The request path is the create
 * path unless setEditMode switches it.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class SportXCreateRequest extends JSONRequest {
	{
		setmRequestPath("/lele/activities/xCreate");
	}
	public String token;
	/**
	 * Always sent; defaults to 1.
	 */
	public int sports = 1;
	public long region;
	public String title;
	public String id;
	public String description;
	public String location;
	public String address;
	public String telephone;
	public double start_time;
	public Integer stadium_id;
	public Integer new_st;
	
	public StadiumInfo stadium_info;
	public String status;
	
	public SportXCreateRequest() {
		super();
	}
	/**
	 * Call before the request is sent; it replaces the create path set by the initializer.
	 */
	public void setEditMode() {
		setmRequestPath("/lele/activities/xEdit");
	}
	/**
	 * Also creates an empty stadium_info, so the body carries a "stadium_info" object even when
	 * none of its fields are set.
	 */
	public SportXCreateRequest(boolean editMode) {
		super();
		this.setmRequestPath("/lele/activities/xCreate");
		stadium_info = new StadiumInfo();
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", SportsApp.mAppInstance.getUserId());
			token = MD5.hexdigest("happypingpang" + SportsApp.mAppInstance.getUserId());
			data.put("token", token);
			JSONObject params = new JSONObject();
			params.put("sports", sports);
			params.put("region", region);
			if(title != null)
				params.put("title", title);
			if(id != null)
				params.put("id", id);
			if(description != null)
				params.put("description", description);
			if(location != null)
				params.put("location", location);
			if(address != null)
				params.put("address", address);
			if(telephone != null)
				params.put("telephone", telephone);
			// Zero means unset, so a start time of exactly 0 is never sent.
			if(start_time != 0)
				params.put("start_time", start_time);
			if (stadium_id != null)
				params.put("stadium_id", stadium_id);
			if (new_st != null)
				params.put("new_st", new_st);
			
			if(stadium_info != null)
				params.put("stadium_info", stadium_info);
			
			if(status != null)
				params.put("status", status);
			
			// The object built here replaces the value put under "stadium_info" above, so the
			// server gets a plain JSON object holding only the non-null stadium fields.
			if (stadium_info != null) {
				JSONObject info = new JSONObject();
				if (stadium_info.name != null)
					info.put("name", stadium_info.name);
				if (stadium_info.description != null)
					info.put("description", stadium_info.description);
				if (stadium_info.location != null)
					info.put("location", stadium_info.location);
				if (stadium_info.telephone != null)
					info.put("telephone", stadium_info.telephone);
				if (stadium_info.sports != null)
					info.put("sports", stadium_info.sports);
				if (stadium_info.address != null)
					info.put("address", stadium_info.address);
				params.put("stadium_info", info);
			}
			data.put("params", params);
		} catch (Exception e) {
		}
		return data;
	}
	/**
	 * An inner, non-static class, so an instance must be created through an enclosing request, as
	 * the boolean constructor does.
	 */
	public class StadiumInfo {
		public String name, description, location, telephone, address;
		public Integer sports;
	}
}
