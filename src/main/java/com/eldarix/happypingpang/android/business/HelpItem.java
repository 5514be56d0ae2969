/*
 * Holds a help entry's id, title and content, and converts it to and from JSON and, as JSON text,
 * a Bundle entry. fromJson ignores null or empty JSON, and createFromJson turns it into null.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpItem {
	public int id;
	public String title;
	public String content;
	
	public void fromJson(JSONObject json) {
		if (json != null && json.length() > 0) {
			this.id = json.optInt("id");
			this.title = json.optString("title");
			this.content = json.optString("content");
		}
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("title", this.title);
			json.put("content", this.content);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}
	
	public static HelpItem createFromJson(JSONObject json) {
		HelpItem item = null;
		if (json != null && json.length() > 0) {
			item = new HelpItem();
			item.fromJson(json);
		}
		return item;
	}
	
	/**
	 * If the stored text fails to parse, json stays null and createFromJson returns null.
	 */
	public static HelpItem createFromBundle(Bundle b, String key) {
		JSONObject json = null;
		try {
			json  = new JSONObject(b.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createFromJson(json);
	}
	
	public Bundle toBundle(Bundle b, String key) {
		b.putString(key, this.toJson().toString());
		return b;
	}
	
	
}
