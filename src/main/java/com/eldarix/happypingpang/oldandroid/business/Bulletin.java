/*
 * Carries one bulletin parsed from a JSON object and moves it through an Android Bundle as a JSON
 * string. createFromJson screens out null or empty objects before fromJson fills the fields, and
 * toJson writes them back. The bundle methods wrap these two, using toString on the way in and the
 * JSONObject string constructor on the way out.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类，主要存放从 JSON 返回的赛事公告信息。
 *
 */
public class Bulletin {
	public int id;
	public int creatorId;
	public int gameId;
	public String title;
	public String content;
	public Date createdDate;

	public Bulletin() {
	}
	
	public void fromJson(JSONObject json) {
		
		if (json == null || json.length() <= 0)
			return;	
		
		id = json.optInt("id");
		// Reads "creator" first, falls back to "creatorId", then to 0; toJson writes "creatorId",
		// so a round-tripped bulletin comes back through the fallback. gameId follows the same
		// pattern with "game" and "gameId".
		creatorId = json.optInt("creator", json.optInt("creatorId"));
		gameId = json.optInt("game", json.optInt("gameId"));
		title = json.optString("title");
		content = json.optString("content");
		String createdDateStr = json.optString("created");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		// A missing "created" key gives an empty string, which fails to parse; the exception is
		// printed and createdDate keeps its earlier value.
		try {
			createdDate = dateFormat.parse(createdDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("creatorId", creatorId);
			json.put("gameId", gameId);
			json.put("title", title);
			json.put("content", content);
			if (createdDate != null) {
				json.put("created", DateFormat.format("yyyy-MM-dd kk:mm",
						createdDate));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static Bulletin createFromJson(JSONObject json) {
		Bulletin obj = null;
		if (json != null && json.length() > 0) {
			obj = new Bulletin();
			obj.fromJson(json);
		}
		
		return obj;
	}
	

	
	public static Bulletin createFromBundle(Bundle data, String key) {
		Bulletin obj = null;
		JSONObject json = null;
		try {
			json = new JSONObject(data.getString(key));
			obj = Bulletin.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public Bundle toBundle(Bundle data, String key) {
		data.putString(key, toJson().toString());
		return data;
	}

}
