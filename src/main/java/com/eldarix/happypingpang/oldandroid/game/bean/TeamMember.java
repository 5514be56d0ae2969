/*
 * Maps one team member from a JSON object onto string fields, credit included, reading
 * often_appear into oftenApper; createFromJson returns null for a null or empty object, and
 * missing keys become empty strings.
 */
package com.eldarix.happypingpang.oldandroid.game.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamMember implements Serializable {

	public String user_id;
	public String username;
	public String fullname;
	public String gender;
	public String credit;
	public String avatar;
	public String oftenApper;

	public TeamMember fromJson(JSONObject obj) {
		user_id = obj.optString("user_id");
		username = obj.optString("username");
		fullname = obj.optString("fullname");
		gender = obj.optString("gender");
		credit = obj.optString("credit");
		avatar = obj.optString("avatar");
		oftenApper = obj.optString("often_appear");
		return this;
	}

	public static TeamMember createFromJson(JSONObject obj) {
		if (obj != null && obj.length() > 0) {
			TeamMember member = new TeamMember();
			member.fromJson(obj);
			return member;
		} else {
			return null;
		}
	}
}
