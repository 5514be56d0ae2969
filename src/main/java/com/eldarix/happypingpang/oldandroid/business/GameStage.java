/*
 * Holds one contest stage and converts it to and from JSON, with Bundle helpers that store the
 * JSON as a string under a key. toJson and fromJson use the same four keys, so a round trip
 * restores the fields. The exception is a null string, which comes back empty, because
 * JSONObject.put drops null values and optString returns an empty string for a missing key. The
 * create helpers return null for null, empty or malformed input.
 */
package com.eldarix.happypingpang.oldandroid.business;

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
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("label", label);
			jsonObject.put("scheme", scheme);
			jsonObject.put("schemeText", schemeText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Unlike createFromJson, this has no guard: a null argument throws, and an empty object resets
	 * id to 0 and the strings to empty.
	 */
	public void fromJson(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		label = jsonObject.optString("label");
		scheme = jsonObject.optString("scheme");
		schemeText = jsonObject.optString("schemeText");
	}
	
    public static GameStage createFromJson(JSONObject jsonObject) {
    	if (jsonObject != null && jsonObject.length() > 0) {
    		GameStage gameStage = new GameStage();
    		gameStage.fromJson(jsonObject);
    		return gameStage;
    	} else {
    		return null;
    	}
    }
    
    public Bundle toBundle(Bundle bundle, String key) {
    	bundle.putString(key, toJson().toString());
    	return bundle;
    }
    
    public void fromBundle(Bundle bundle, String key) {
    	JSONObject jsonObject = null;
    	try {
    		jsonObject = new JSONObject(bundle.getString(key));
    		fromJson(jsonObject);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    public static GameStage createFromBundle(Bundle bundle, String key) {
    	JSONObject jsonObject = null;
    	try {
    		jsonObject = new JSONObject(bundle.getString(key));
    		return createFromJson(jsonObject);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
}
