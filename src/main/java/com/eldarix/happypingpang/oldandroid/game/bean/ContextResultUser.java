/*
 * Maps one contest result entry from a JSON object onto public fields, recursing into the players
 * array so that a team entry holds its members as nested entries of the same type. createFromJson
 * returns null for a null or key-less object and otherwise fills a new instance through fromJson.
 */
package com.eldarix.happypingpang.oldandroid.game.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a contest result; team entries carry their members in players.
 */
public class ContextResultUser implements Serializable {

	public String id;
	public String contest_id;
	public String dtype;
	public String avatar;
	public String is_giveup;
	public int rank;
	public String user_id;
	public String username;
	public String fullname;
	public String gender;
	public int credit;
	public String oftenApper;
	public ArrayList<ContextResultUser> players;

	public String colony_id;
	public String colony_name;
	public String colony_no;

	public String clubId;

	public ContextResultUser fromJson(JSONObject obj) {
		id = obj.optString("id");
		contest_id = obj.optString("contest_id");
		dtype = obj.optString("dtype");
		avatar = obj.optString("avatar");
		is_giveup = obj.optString("is_giveup");
		rank = obj.optInt("rank");
		user_id = obj.optString("user_id");
		username = obj.optString("username");
		fullname = obj.optString("fullname");
		gender = obj.optString("gender");
		credit = obj.optInt("credit");
		// This field is read from the key oftenAppear; missing string keys become empty strings,
		// and a missing rank or credit becomes 0.
		oftenApper = obj.optString("oftenAppear");

		colony_id = obj.optString("colony_id");
		colony_name = obj.optString("colony_name");
		colony_no = obj.optString("colony_no");
		clubId = obj.optString("clubId");

		// players stays null unless the array is present and non-empty; an element that is not an
		// object leaves an unfilled entry in its place, so the list length matches the array.
		JSONArray ja = obj.optJSONArray("players");
		if (ja != null && ja.length() > 0) {
			players = new ArrayList<ContextResultUser>();
			for (int i = 0; i < ja.length(); i++) {
				ContextResultUser user = new ContextResultUser();
				try {
					user = user.fromJson(ja.getJSONObject(i));
				} catch (JSONException e) {
				}
				players.add(user);
			}
		}
		return this;
	}

	public static ContextResultUser createFromJson(JSONObject obj) {
		if (obj != null && obj.length() > 0) {
			ContextResultUser user = new ContextResultUser();
			user.fromJson(obj);
			return user;
		} else {
			return null;
		}
	}

}
