/*
 * Represents an enrollment with a participation role, status, creation date and optional nested
 * user and team, converted to and from JSON. fromJson fills the plain fields and hands the nested
 * objects to User.createFromJson and Team.createFromJson, while toJson writes them back through
 * their own toJson. createFromBundle parses JSON text stored under a Bundle key and passes the
 * result to createFromJson.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Enrollment{
	/** Participate role **/
	public static final String PARTICIPATE_ROLE_guest = "guest";
	public static final String PARTICIPATE_ROLE_MEMBER = "member";		// common member
	public static final String PARTICIPATE_ROLE_GAME_ORGANIZER = "gameorganizer";
	public static final String PARTICIPATE_ROLE_CONTEST_ADMIN = "contestadmin";
	public static final String PARTICIPATE_ROLE_GAME_REFEREE = "referee";
	public static final String PARTICIPATE_ROLE_VOLUNTEER = "volunteer";
	public static final String PARTICIPATE_ROLE_PLAYER = "player";
	
	/** fields **/
	/** Participate Role: guest, member, GameOrganizer, ContestAdmin, Referee, Volunteer, player **/	
	public String participateRole;	
	public boolean canCancel;
	public int id;
	public Date created;
	public String dtype;
	public String status;
	public Team team;
	public User user;
	
	public JSONObject toJson(){
		JSONObject jsonObj = new JSONObject();
		try{
			jsonObj.put("id", id);
			jsonObj.put("participateRole", participateRole);
			jsonObj.put("status", status);
			jsonObj.put("dtype", dtype);
			jsonObj.put("canCancel", canCancel);
			// The date is written as "yyyy-MM-dd kk:mm", the same pattern fromJson parses, and is
			// left out when null.
			if ( created != null ){
				jsonObj.put("created", DateFormat.format("yyyy-MM-dd kk:mm", created));
			}
			if ( user != null ){
				jsonObj.put("user", user.toJson());
			}
			if ( team != null ){
				// The team goes under "teamColony", the key fromJson reads it back from.
				jsonObj.put("teamColony", team.toJson());
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	public void fromJson(JSONObject json){
		// Unlike createFromJson, this accepts an empty object, and every field then takes its opt
		// default.
		if ( json != null ){
			id = json.optInt("id");
			participateRole = json.optString("participateRole");
			status = json.optString("status");
			dtype = json.optString("dtype");
			canCancel = json.optBoolean("canCancel");
			
			String created_str = json.optString("created");
			// A missing "created" comes back as empty text, which fails to parse; the exception is
			// printed and created keeps its prior value.
			if ( created_str != null ){
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd kk:mm");
	            try {
	            	created = df2.parse(created_str);
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
			}
			
			// optJSONObject yields null for an absent or non-object value, and that null goes
			// straight to the nested factories.
			user = User.createFromJson(json.optJSONObject("user"));
			team = Team.createFromJson(json.optJSONObject("teamColony"));
		}
	}
	
	public static Enrollment createFromJson(JSONObject json){
		Enrollment e = null;
		if ( json != null && json.length() > 0 ){
			e = new Enrollment();
			e.fromJson(json);
		}
		return e;
	}
	
	/**
	 * If parsing fails, jsonObj stays null and createFromJson turns that into a null result.
	 */
	public static Enrollment createFromBundle(Bundle b, String key){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(b.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createFromJson(jsonObj);
	}
}
