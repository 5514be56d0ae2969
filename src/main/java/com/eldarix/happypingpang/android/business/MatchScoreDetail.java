/*
 * Wraps a data string with the same JSON and Bundle helpers as the other models, but fromJson
 * reads nothing and toJson writes an empty object.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchScoreDetail {
	public String data;


	public void fromJson(JSONObject json) {
		
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		return json;
	}
	
	/**
	 * A non-empty object yields a new instance whose data stays null.
	 */
	public static MatchScoreDetail createFromJson(JSONObject json) {
		MatchScoreDetail m_s_d = null;
		if (json != null && json.length() > 0) {
			m_s_d = new MatchScoreDetail();
			m_s_d.fromJson(json);
		}
		return m_s_d;
	}
	
	public static MatchScoreDetail createFromBundle(Bundle bundle, String key) {
		MatchScoreDetail m_s_d = null;
		try {
			JSONObject json = new JSONObject(bundle.getString(key));
			m_s_d = MatchScoreDetail.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m_s_d;
	}

	/**
	 * Stores "{}" under key, which createFromBundle reads back as null because the object is
	 * empty.
	 */
	public Bundle toBundle(Bundle bundle, String key) {
		JSONObject json = toJson();
		bundle.putString(key, json.toString());
		return bundle;
	}
}
