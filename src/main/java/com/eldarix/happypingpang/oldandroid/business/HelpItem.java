/*
 * Holds a help entry (id, title, content) and converts it to and from JSON, with Bundle helpers
 * that store the JSON text under a key. fromJson and createFromJson both ignore a null or empty
 * object: fromJson then leaves the fields unchanged, and createFromJson returns null.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpItem {
	
	public int id;
	public String title;
	public String content;
	
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() <= 0)
			return;
		
		id = jsonObject.optInt("id");
		title = jsonObject.optString("title");
		content = jsonObject.optString("content");
	}
	
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("title", title);
			jsonObject.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public static HelpItem createFromJson(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() <= 0)
			return null;
		
		HelpItem helpItem = new HelpItem();
		helpItem.fromJson(jsonObject);
		return helpItem;
	}
	
	/**
	 * Malformed JSON is logged and leaves jsonObject null, so the method returns null instead of
	 * throwing.
	 */
	public static HelpItem createFromBundle(Bundle bundle, String key) {
		JSONObject jsonObject = null;
		
		try {
			jsonObject = new JSONObject(bundle.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return createFromJson(jsonObject);
	}
	
	public Bundle toBundle(Bundle bundle, String key) {
		bundle.putString(key, toJson().toString());
		return bundle;
	}
}
