/*
 * Holds a team record from the server and converts it between JSON and Bundles. There are two
 * parsers: fromContestJson reads contest-entry JSON, with the name under "colony_name" and members
 * built by User.createFromContest, while fromJson reads the fuller form and falls back across
 * several key names. toJson writes the fuller form, toBundle stores it as text, and
 * createFromBundle or fromBundle read it back through fromJson. That round trip drops allAmount
 * and doubleCreate, because toJson does not write them.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.android.utils.JsonUtil;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {

	private static final String TAG = "Team";

	public String name;
	public User user;
	public int id;
	public String doubleCreate;
	public int subLeagueCount;
	public int subGroupCount;
	public int subCircleCount;
	public int subTeamCount;
	public int totalMemberCount;
	public int level;
	public String stateText;
	public String zoneText;
	public String cityText;
	public String logo;
	public Date created;

	public int enrollCount;
	public int appCount;

	public int clubId;
	
	public int allAmount = 0;	//队伍（擂台签约）总金额
	
	public List<User> memberList = new ArrayList<User>();

	/**
	 * Null input gives null. doubleCreate keeps the raw "created" text instead of parsing it, and
	 * fields not read here keep their defaults. Each entry of "members" becomes one User, in
	 * order; a missing array leaves memberList empty.
	 */
	public static Team fromContestJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		Team t = new Team();
		t.id = json.optInt("id");
		t.doubleCreate = json.optString("created");
		t.name = json.optString("colony_name");
		t.cityText = json.optString("cityText");
		JSONArray memberArray = json.optJSONArray("members");
		t.enrollCount = json.optInt("enrollCount");
		t.appCount = json.optInt("appCount");
		t.allAmount = json.optInt("amount");
		t.memberList=new ArrayList<User>();
		if (memberArray != null) {
			for (int i = 0; i < memberArray.length(); i++) {
				JSONObject memberJson = memberArray.optJSONObject(i);
				t.memberList.add(User.createFromContest(memberJson));
			}
		}

		return t;
	}

	/**
	 * Null or empty input changes nothing. name falls back to "colony_name" when "name" is absent
	 * or empty, which is the key fromContestJson uses.
	 */
	public void fromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
			return;

		id = json.optInt("id");
		clubId=json.optInt("clubId");
		name = json.optString("name");
		if (TextUtils.isEmpty(name)) {
			name = json.optString("colony_name");
		}
		subLeagueCount = json.optInt("subLeagueCount");
		subGroupCount = json.optInt("subGroupCount");
		subCircleCount = json.optInt("subCircleCount");
		subTeamCount = json.optInt("subTeamCount");
		totalMemberCount = json.optInt("totalMemberCount");
		level = json.optInt("level");

		enrollCount = json.optInt("enrollCount");
		appCount = json.optInt("appCount");
		stateText = json.optString("stateText");
		zoneText = json.optString("zoneText");
		cityText = json.optString("cityText");
		
		logo = json.optString("logo");
		allAmount = json.optInt("amount");
		
		// Make the logo an absolute url on the upload server
		if (!logo.contains(JSONInterface.mUpuloadServer)) {
			// Example with upload server prefix S: a stored "img/a.png" becomes S + "/img/a.png",
			// and an already prefixed value is kept, so reading toJson output again never doubles
			// the prefix. A missing logo is "" and becomes S + "/".
			if (!logo.startsWith("/")) {
				logo = "/" + logo;
			}
			logo = JSONInterface.mUpuloadServer + logo;
		}

		// Creation
		String created = json.optString("created");
		if (created != null) {
			// kk is the 1–24 hour field of SimpleDateFormat. Text that does not match the pattern,
			// including a missing key, only prints a stack trace and leaves created unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			try {
				this.created = formatter.parse(created);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject user = json.optJSONObject("user");
		// user is replaced only when a "user" object is present; otherwise it keeps its earlier
		// value.
		if (user != null && json.length() > 0) {
			this.user = User.createFromJson(user);
		}

		// Members come from a "members" array, else a "players" array, else a "members" object
		// read value by value. Entries are appended to memberList, which is not cleared first, and
		// an empty entry adds null because User.createFromJson returns null for it.
		JSONArray array = json.optJSONArray("members");
		if(array==null){
			array=json.optJSONArray("players");
		}
		if (array == null) {
			JSONObject memebers = json.optJSONObject("members");
			if (memebers != null) {
				String[] keys = JsonUtil.getNames(memebers);
				for (String key : keys) {
					User u = User.createFromJson(memebers.optJSONObject(key));
					memberList.add(u);
				}
			}
		} else {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				User u = User.createFromJson(array.optJSONObject(i));
				memberList.add(u);
			}
		}
	}

	/**
	 * A JSONException stops filling and returns the fields put so far. members is written even
	 * when memberList is empty, so fromJson reads it back through its array branch.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("clubId", clubId);
			json.put("name", name);
			if (user != null) {
				JSONObject juser = user.toJson();
				json.put("user", juser);
			}
			json.put("subLeagueCount", subLeagueCount);
			json.put("subGroupCount", subGroupCount);
			json.put("subCircleCount", subCircleCount);
			json.put("subTeamCount", subTeamCount);
			json.put("totalMemberCount", totalMemberCount);
			json.put("level", level);
			json.put("stateText", stateText);
			json.put("zoneText", zoneText);
			json.put("cityText", cityText);
			json.put("logo", logo);

			json.put("enrollCount", enrollCount);
			json.put("appCount", appCount);

			if (created != null) {
				CharSequence date = DateFormat.format("yyyy-MM-dd kk:mm",
						created);
				json.put("created", date);
			}

			JSONArray userArray = new JSONArray();
			int size = memberList.size();
			for (int i = 0; i < size; i++) {
				User rep = memberList.get(i);
				userArray.put(rep.toJson());
			}
			
			json.put("members", userArray);


		} catch (JSONException e) {
			LocalLog.e(TAG, "team.toJson(), JSONException", e);
		}
		return json;
	}

	public void fromBundle(Bundle bundle, String name) {
		JSONObject json;
		try {
			json = new JSONObject(bundle.getString(name));
			fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Bundle toBundle(Bundle bundle, String name) {
		bundle.putString(name, toJson().toString());
		return bundle;
	}

	/**
	 * Null or empty JSON gives null rather than an empty Team.
	 */
	public static Team createFromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
			return null;

		Team t = new Team();
		t.fromJson(json);
		return t;
	}

	public static Team createFromBundle(Bundle bundle, String name) {
		try {
			JSONObject json = new JSONObject(bundle.getString(name));
			return createFromJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
