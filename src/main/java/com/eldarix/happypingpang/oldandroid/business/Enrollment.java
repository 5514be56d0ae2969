/*
 * Represents one enrollment of a user or team in a game or contest, with its role, status and
 * creation time. It converts to and from JSON, nesting the user and team through their own toJson
 * and createFromJson, and travels in a Bundle as a JSON string. createFromJson and
 * createFromBundle return null for a null or empty object.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class contains one enrollment to game or contest.
 * 
 */
public class Enrollment {
	public static final String PARTICIPATE_ROLE_CONTEST_ADMIN = "contestadmin";
	public static final String PARTICIPATE_ROLE_GAME_ORGANIZER = "gameorganizer";
	public static final String PARTICIPATE_ROLE_GAME_REFEREE = "referee";
	public static final String PARTICIPATE_ROLE_MEMBER = "member";
	public static final String PARTICIPATE_ROLE_PLAYER = "player";
	public static final String PARTICIPATE_ROLE_VOLUNTEER = "volunteer";
	public static final String PARTICIPATE_ROLE_guest = "guest";

	public int id;
	public String participateRole;
	public String status;
	public String dtype;
	public boolean canCancel;
	public Date created;

	public User user;
	public Team team;

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("id", id);
			jsonObj.put("participateRole", participateRole);
			jsonObj.put("status", status);
			jsonObj.put("dtype", dtype);
			jsonObj.put("canCancel", canCancel);

			if (created != null) {
				jsonObj.put("created",
						DateFormat.format("yyyy-MM-dd kk:mm", created));
			}

			if (user != null) {
				jsonObj.put("user", user.toJson());
			}

			// The team is stored under "teamColony" here and is read back from the same key in
			// fromJson.
			if (team != null) {
				jsonObj.put("teamColony", team.toJson());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public void fromJson(JSONObject jsonObj) {
		// Unlike the factory, this checks only for null; an empty object still runs through,
		// setting id to 0, the strings to empty and canCancel to false.
		if (jsonObj == null)
			return;

		id = jsonObj.optInt("id");
		participateRole = jsonObj.optString("participateRole");
		status = jsonObj.optString("status");
		dtype = jsonObj.optString("dtype");
		canCancel = jsonObj.optBoolean("canCancel");

		String jsonDateStr = jsonObj.optString("created");
		if (jsonDateStr != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd kk:mm");
			try {
				created = dateFormat.parse(jsonDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// optJSONObject yields null when the key is absent or is not an object, and the nested
		// factories then receive that null.
		user = User.createFromJson(jsonObj.optJSONObject("user"));
		team = Team.createFromJson(jsonObj.optJSONObject("teamColony"));
	}

	public static Enrollment createFromJson(JSONObject jsonObj) {
		Enrollment item = null;
		if (jsonObj != null && jsonObj.length() > 0) {
			item = new Enrollment();
			item.fromJson(jsonObj);
		}
		return item;
	}

	public static Enrollment createFromBundle(Bundle data, String key) {
		JSONObject json = null;
		try {
			// If the string is not valid JSON, json stays null and createFromJson turns that into
			// a null result.
			json = new JSONObject(data.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Enrollment.createFromJson(json);
	}

}
