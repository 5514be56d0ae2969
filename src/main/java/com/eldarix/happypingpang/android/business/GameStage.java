/*
 * Holds one contest stage's id, label and scheme texts, and converts it to and from JSON and,
 * through that JSON text, to and from a Bundle entry. GameContest builds its stages list with
 * fromJson and writes it with toJson.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String label;
	public String scheme;
	public String schemeText;
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("label", label);
			json.put("scheme", scheme);
			json.put("schemeText", schemeText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Missing keys become 0 or empty strings; json must be non-null, because this method has none
	 * of createFromJson's guard.
	 */
	public void fromJson(JSONObject json) {
		this.id = json.optInt("id");
		this.label = json.optString("label");
		this.scheme = json.optString("scheme");
		this.schemeText = json.optString("schemeText");
	}
	
	public static GameStage createFromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
			return null;
		
		GameStage matchContestStage = new GameStage();
		matchContestStage.fromJson(json);
		return matchContestStage;
	}
	
	public Bundle toBundle(Bundle b, String key){
		b.putString(key, toJson().toString());
		return b;
	}
	
	public void fromBundle(Bundle b, String key){
		try {
			fromJson(new JSONObject(b.getString(key)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A parse failure is printed and null is returned; an empty stored object also gives null
	 * through createFromJson.
	 */
	public static GameStage createFromBundle(Bundle b, String key){
		try {
			JSONObject json = new JSONObject(b.getString(key));
			return createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
