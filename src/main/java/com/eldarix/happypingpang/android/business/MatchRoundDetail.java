/*
 * Holds one round's two scores, read from camel-case or snake_case keys and written back in camel
 * case, with Bundle helpers that carry the JSON text.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchRoundDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String description;
	public int opponent1Score;
	public int opponent2Score;
	
	public void fromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
				return;
		id = json.optInt("id");
		description = json.optString("description");
		// The layout is chosen by whether opponent1Score is present; any missing score reads as 0.
		if (json.has("opponent1Score")) {
			opponent1Score = json.optInt("opponent1Score");
			opponent2Score = json.optInt("opponent2Score");
		} else {
			opponent1Score = json.optInt("opponent1_score");
			opponent2Score = json.optInt("opponent2_score");
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("description", description);
			json.put("opponent1Score", opponent1Score);
			json.put("opponent2Score", opponent2Score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static final MatchRoundDetail createFromJson(JSONObject json) {
		MatchRoundDetail matchRoundDetail = null;
		if (json != null && json.length() > 0) {
			matchRoundDetail = new MatchRoundDetail();
			matchRoundDetail.fromJson(json);
		}
		return matchRoundDetail;
	}	
	
	/**
	 * Malformed text is printed and leaves json null, so createFromJson returns null; an empty
	 * object also gives null.
	 */
	public static final MatchRoundDetail createFromBundle(Bundle bundle, String key) {
		JSONObject json = null;
		try {
			json = new JSONObject(bundle.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MatchRoundDetail.createFromJson(json);
	}

	/**
	 * Stores the JSON text under key and returns the same bundle.
	 */
	public Bundle toBundle(Bundle bundle, String key) {
		JSONObject json = toJson();
		bundle.putString(key, json.toString());
		return bundle;
	}
	
}
