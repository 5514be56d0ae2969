/*
 * Holds contact and venue details for a game and contest, converting them to and from JSON and
 * storing them in a Bundle as JSON text. createFromBundle reads the string under a key, parses it
 * and passes it to createFromJson, which builds an instance through fromJson. toJson and fromJson
 * share the same eight keys.
 */
package com.eldarix.happypingpang.android.business;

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

	public void fromJson(JSONObject jObj) {
		// optString gives empty text for a missing key, so an absent field becomes "" rather than
		// null.
		if (jObj != null && jObj.length() > 0) {
			this.gameId = jObj.optInt("gameId");
			this.gameName = jObj.optString("gameName");
			this.contact = jObj.optString("contact");			
			this.phone = jObj.optString("phone");
			this.arena = jObj.optString("arena");
			this.regionText = jObj.optString("regionText");
			this.regionTextShort = jObj.optString("regionTextShort");
			this.contestName = jObj.optString("contestName");
		}
	}

	public JSONObject toJson() {
		JSONObject jObj = new JSONObject();
		try{
            // org.json drops a key when put is given a null value, so null fields are left out
            // here and come back as "" after fromJson.
            jObj.put("gameId",gameId);
            jObj.put("gameName",gameName);
            jObj.put("contact",contact);
            jObj.put("phone",phone);
            jObj.put("arena",arena);
            jObj.put("regionText",regionText);
            jObj.put("regionTextShort",regionTextShort);
            jObj.put("contestName",contestName);

		}catch(Exception e){
			e.printStackTrace();
		}
		return jObj;
	}

	public static DiliverInfo createFromJson(JSONObject jObj) {
		DiliverInfo d = null;
		if (jObj != null && jObj.length() > 0) {
			d = new DiliverInfo();
			d.fromJson(jObj);
		}
		return d;
	}

	public static DiliverInfo createFromBundle(Bundle b, String key) {
		try {
			String jStr = b.getString(key);
			// Returns null when the key is absent, when the text is not valid JSON, or when it
			// parses to an empty object.
			if (jStr != null) {
				JSONObject jObj = new JSONObject(jStr);
				return createFromJson(jObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bundle toBundle(Bundle b, String key) {
		String jStr = toJson().toString();
		b.putString(key, jStr);
		return b;
	}
}
