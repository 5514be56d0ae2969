/*
 * Carries game, contact and region text for one game and converts it to and from JSON and a Bundle
 * string entry. Each field is written and read under the same key, so toJson followed by
 * createFromJson restores every field. The static factories return null rather than an empty
 * object when there is no data.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class DiliverInfo {

	public int gameId;
	public String gameName;
	public String contact;
	public String phone;
	public String arena;
	public String regionText;
	public String regionTextShort;
	public String contestName;

	public void fromJson(JSONObject jsonObj) {

		// Missing keys become empty strings or 0 through optString and optInt.
		if (jsonObj == null || jsonObj.length() <= 0)
			return;

		gameId = jsonObj.optInt("gameId");
		gameName = jsonObj.optString("gameName");
		contact = jsonObj.optString("contact");
		phone = jsonObj.optString("phone");
		arena = jsonObj.optString("arena");
		regionText = jsonObj.optString("regionText");
		regionTextShort = jsonObj.optString("regionTextShort");
		contestName = jsonObj.optString("contestName");

	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("gameId", gameId);
			jsonObj.put("gameName", gameName);
			jsonObj.put("contact", contact);
			jsonObj.put("phone", phone);
			jsonObj.put("arena", arena);
			jsonObj.put("regionText", regionText);
			jsonObj.put("regionTextShort", regionTextShort);
			jsonObj.put("contestName", contestName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	public static DiliverInfo createFromJson(JSONObject json) {
		DiliverInfo obj = null;
		if (json != null && json.length() > 0) {
			obj = new DiliverInfo();
			obj.fromJson(json);
		}
		return obj;
	}

	public static DiliverInfo createFromBundle(Bundle data, String key) {
		DiliverInfo obj = null;
		JSONObject json = null;
		try {
			String str = data.getString(key);
			// An absent key gives null from the bundle; it is checked here so the method returns
			// null instead of building a JSONObject from it.
			if (str != null) {
				json = new JSONObject(str);
				obj = DiliverInfo.createFromJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public Bundle toBundle(Bundle data, String key) {
		data.putString(key, this.toJson().toString());
		return data;
	}

}
