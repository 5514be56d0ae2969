/*
 * Carries a credit record with sport, ranking and amount, converting it to and from JSON and
 * storing it in a Bundle as JSON text under a caller-given key. createFromBundle parses the text
 * and goes through createFromJson, which returns null for null or empty input and otherwise lets
 * fromJson fill the fields. toJson and fromJson use the same six keys, so a round trip keeps them;
 * creditDetails is neither written nor read by either.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Credit implements Serializable{
	private static final String TAG = "Credit";
	
	public int id;
	public int sport;
	public boolean isActive;
	public int ranking;
	public int lastRanking;
	public int amount;
	public String[] creditDetails;
	
	public void fromJson(JSONObject jObj){
		// Missing keys fall back to 0 or false through the opt getters.
		if(jObj!=null && jObj.length()>0){
			this.id = jObj.optInt("id");
			this.sport = jObj.optInt("sport");
			this.amount = jObj.optInt("amount");
			this.isActive = jObj.optBoolean("isActive");
			this.ranking = jObj.optInt("ranking");
			this.lastRanking = jObj.optInt("lastRanking");
		}
	}
	
	public JSONObject toJson(){
		JSONObject jObj = new JSONObject();
		try{
			jObj.put("id", id);
			jObj.put("sport", sport);
			jObj.put("isActive", isActive);
			jObj.put("ranking", ranking);
			jObj.put("lastRanking", lastRanking);
			jObj.put("amount", amount);
		}catch(JSONException e){
			// On a JSONException the error is logged and the partly filled object is still
			// returned.
			LocalLog.e(TAG, "toJson() exception", e);
		}
		return jObj;
	}	
	
	public Bundle toBundle(Bundle b, String key){
		String jStr = toJson().toString();
		b.putString(key, jStr);
		return b;
	}
	
	public static Credit createFromJson(JSONObject jObj){
		Credit e = null;
		if(jObj!=null && jObj.length()>0){
			e = new Credit();
			e.fromJson(jObj);
		}
		return e;
	}
	
	public static Credit createFromBundle(Bundle b, String key) {
		Credit o = null;
		JSONObject jObj;
		try {
			jObj = new JSONObject(b.getString(key));
			o = createFromJson(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}	
}
