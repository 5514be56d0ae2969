/*
 * Holds a user's credit record for one sport and round-trips it through JSON and through a Bundle
 * string entry. The static factories return null for a null or empty JSON object, while fromJson
 * called on an existing instance leaves its fields untouched in that case.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the entity of User Credit info.
 * 
 */
public class Credit implements Serializable{
	private static final String TAG = "Credit";

	public int id;
	public int sport;
	public boolean isActive;
	public int ranking;
	public int lastRanking;
	public int amount;
	public String[] creditDetails;

	/**
	 * Missing keys fall back to 0 or false; creditDetails is not read here and not written by
	 * toJson, so it does not survive a JSON or bundle round trip.
	 */
	public void fromJson(JSONObject jsonObj) {
		if (jsonObj == null || jsonObj.length() <= 0)
			return;
		id = jsonObj.optInt("id");
		sport = jsonObj.optInt("sport");
		amount = jsonObj.optInt("amount");
		isActive = jsonObj.optBoolean("isActive");
		ranking = jsonObj.optInt("ranking");
		lastRanking = jsonObj.optInt("lastRanking");
	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", id);
			jsonObj.put("sport", sport);
			jsonObj.put("isActive", isActive);
			jsonObj.put("ranking", ranking);
			jsonObj.put("lastRanking", lastRanking);
			jsonObj.put("amount", amount);
		} catch (JSONException e) {
			LocalLog.e(TAG, "toJson() exception", e);
		}
		return jsonObj;
	}

	public Bundle toBundle(Bundle data, String key) {
		data.putString(key, this.toJson().toString());
		return data;
	}

	public static Credit createFromJson(JSONObject jsonObj) {
		Credit c = null;
		if (jsonObj != null && jsonObj.length() > 0) {
			c = new Credit();
			c.fromJson(jsonObj);
		}
		return c;
	}

	public static Credit createFromBundle(Bundle data, String key) {
		Credit c = null;
		// A string that is not valid JSON is printed, and the method returns null.
		try {
			JSONObject json = new JSONObject(data.getString(key));
			c = Credit.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return c;
	}
}
