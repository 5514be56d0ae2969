/*
 * Pairs a Match with a section label so a sectioned list can show it, and moves the pair through
 * JSON and Bundles. toJson builds an object with "match" and "section" keys, toBundle stores its
 * text under a key, and createFromBundle parses that text back through createFromJson, which fills
 * a new item with fromJson. toString returns the section, so the item prints as its section label.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.section.SectionListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class SectionMatchListItem extends SectionListItem implements Serializable{

	private static final long serialVersionUID = 1L;
	public Match match;
	
	public SectionMatchListItem(){}
	
	public SectionMatchListItem(Match m,String s){
		match=m;
		section=s;
	}
	
	
	/**
	 * Null or empty input leaves both fields as they were; a missing "section" key gives an empty
	 * string from optString.
	 */
	public void fromJson(JSONObject json){
		if(json==null||json.length()<=0) return;
		match = Match.createFromJson(json.optJSONObject("match"));
		section=json.optString("section");
		
	}
	
	public JSONObject toJson(){
		JSONObject json=new JSONObject();
		JSONObject inner_json = match.toJson();
		try {
			json.put("match", inner_json);
			json.put("section", section);
		} catch (Exception e) {
			LocalLog.e("SectionMatchListItem", "exception", e);
		}
		return json;
	}
	
	public Bundle toBundle(Bundle bundle,String name){
		bundle.putString(name, toJson().toString());
		return bundle;
	}
	
	public static SectionMatchListItem createFromJson(JSONObject json){
		if(json==null||json.length()<=0) return  null;
		SectionMatchListItem m =new SectionMatchListItem();
		m.fromJson(json);
		return m;
	}
	
	/**
	 * Returns null when the key is missing or its text is not valid JSON, since the exception is
	 * caught here; an empty object also gives null through createFromJson.
	 */
	public static SectionMatchListItem createFromBundle(Bundle b,String n){
		JSONObject json;
		try {
			json = new JSONObject(b.getString(n));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return createFromJson(json);
	}

	@Override
	public String toString() {
		return section;
	}
	
}
