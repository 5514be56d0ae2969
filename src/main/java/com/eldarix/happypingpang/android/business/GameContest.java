/*
 * Models one contest and converts it to and from JSON, and through that JSON text to and from an
 * Android Bundle entry. fromJson fills the fields from an object, tolerating missing keys through
 * opt lookups, and toJson writes them back under matching keys. It nests GameStage objects for
 * stages and wraps each rule in a descriptionText object. The static create methods return null
 * instead of a contest with default fields when the input is null or empty.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.TextUtils;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContest implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "GameContest";
	
	public static final String ENROLLMENT_STATUS_APPROVE = "approve";
	public static final String ENROLLMENT_STATUS_CREATED = "created";
	
	public static final String MODE_TEAM = "team";
	public static final String MODE_DOUBLE = "double";
	public static final String MODE_SINGLE = "single";
	
	public int id;
	public String name;
	public Date scheduledStartDate;
	public Date scheduledEndDate;
	public Date enrollStartDate;
	public Date enrollEndDate;
	/**
	 * Held zero-based: fromJson subtracts one from the text it reads and toJson adds one back, so
	 * a wire value of "3" becomes 2 here and is written as "3" again, while the default -1 is
	 * written as "0".
	 */
	public int scheduledStage = -1;
	public String guessAmount;
	public String regionText;
	public String regionTextShort;
	public String region;
	public String category;
	public String drawType;
	public String arena;
	public String misc;
	public int enrollCount;
	public int stageNow;
	public int contestPhoto;
	public boolean isNew;
	public String mode;
	public String status;
	public String statusText;
	public int canEnrollTeamsAmount;
	public String signCount;
	public String signStatus;
	public String appCount;
	public String maxEnrollNum;

	public String gender;
	public String enrollmentStatus;
	
	public String enrollVerify;
	public String suitable;
	
	public boolean isApply = false;
	
	/**
	 * Filled by fromJson from the "schemeText" array, or from "scheme" when that key holds no
	 * array, and written back by toJson as a plain string array.
	 */
	public List<String> schemeText = new ArrayList<String>();
	
	public ArrayList<String> rules = new ArrayList<String>();
	public ArrayList<GameStage> stages = new ArrayList<GameStage>();
	
	public String stageName;
	
	/**
	 * A lighter stage record whose fromJson fills only label and schemeText; every other field
	 * stays null.
	 */
	public static class Stage {
		public String id; 
		public String hasPreLevel;
		public String isGroup;
		public String isDraw;
		public String contest;
		public String label; 
		public String serial; 
		public String groups; 
		public String promotionCount; 
		public String scheme; 
		public String schemeText; 
		public String startDate;
		public String endDate;
		public String startContestRound;
		public String endContestRound;
		public String isRankedCircle;
		public String defaultMatchMinutes; 
		public String scheduledGroup;
		
		/**
		 * With a null json the first optString throws, the catch swallows it, and a stage with all
		 * fields null is returned.
		 */
		public static Stage fromJson(JSONObject json) {
			Stage s = null;
			try {
				s = new Stage();
				s.label = json.optString("label");
				s.schemeText = json.optString("schemeText");
			} catch (Exception e) {
				
			}
			return s;
		}
	};

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A new formatter per call, with the same "yyyy-MM-dd" pattern that fromJson parses, so
		// dates round-trip at day precision and any time of day is dropped.
		SimpleDateFormat bsdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			json.put("id", id);
			json.put("name", name);
			if (scheduledStartDate != null)
				json.put("scheduledStartDate", bsdf.format(scheduledStartDate));
			if (scheduledEndDate != null)
				json.put("scheduledEndDate", bsdf.format(scheduledEndDate));
			if (enrollStartDate != null)
				json.put("enrollStartDate", bsdf.format(enrollStartDate));
			if (enrollEndDate != null)
				json.put("enrollEndDate", bsdf.format(enrollEndDate));
			json.put("scheduledStage", "" + (scheduledStage + 1));
			json.put("guessAmount", guessAmount);
			json.put("regionText", regionText);
			json.put("regionTextShort", regionTextShort);
			json.put("region", region);
			json.put("drawType", drawType);
			json.put("arena", arena);
			json.put("category", category);
			json.put("appCount", appCount);
			json.put("suitable", suitable);
			json.put("enrollVerify", enrollVerify);
			json.put("misc", misc);
			json.put("enrollCount", enrollCount);
			json.put("stageNow", stageNow);
			json.put("contestPhoto", contestPhoto);
			json.put("isNew", isNew);
			json.put("mode", mode);
			json.put("status", status);
			json.put("gender", gender);
			json.put("enrollmentStatus", enrollmentStatus);
			json.put("canEnrollTeamsAmount", canEnrollTeamsAmount);
			json.put("signCount", signCount);
			json.put("signStatus", signStatus);
			json.put("maxEnrollNum", maxEnrollNum);
			json.put("appCount", appCount);
			json.put("statusText", statusText);

			// Each rule string becomes {"descriptionText": rule}, the shape fromJson unwraps.
			JSONArray rulesArray = new JSONArray();
			for (int i = 0, s = rules.size(); i < s; i++) {
				JSONObject innerJson = new JSONObject();
				innerJson.put("descriptionText", rules.get(i));
				rulesArray.put(innerJson);
			}
			json.put("rules", rulesArray);
			JSONArray stagesArray = new JSONArray();
			for (int i = 0, s = stages.size(); i < s; i++)
				stagesArray.put(stages.get(i).toJson());

			json.put("stages", stagesArray);

			JSONArray array = new JSONArray();
			for (int i = 0, s = schemeText.size(); i < s; i++)
				array.put(schemeText.get(i));
			json.put("schemeText", array);

		} catch (JSONException e) {
			// A JSONException stops filling at the failing key, and the object built up to that
			// point is still returned.
			LocalLog.e(TAG, "exception when parse a game contest to a json object", e);
		}
		return json;
	}
	
	/**
	 * json must be non-null, and an empty object returns at once with every field unchanged.
	 * Otherwise scalar fields are overwritten, with 0, false or an empty string where keys are
	 * missing, and rules and stages are cleared and rebuilt.
	 */
	public void fromJson(JSONObject json) {
		if (json.length() == 0)
			return;
		SimpleDateFormat bsdf = new SimpleDateFormat("yyyy-MM-dd");
		this.id = json.optInt("id");
		this.name = json.optString("name");
		try {
			// All four dates parse inside one try, so the first failure skips the remaining dates
			// and leaves them at their earlier values. A missing date is skipped.
			if (!json.isNull("scheduledStartDate"))
				this.scheduledStartDate = bsdf.parse(json.optString("scheduledStartDate"));
			if (!json.isNull("scheduledEndDate"))
				this.scheduledEndDate = bsdf.parse(json.optString("scheduledEndDate"));
			if (!json.isNull("enrollStartDate"))
				this.enrollStartDate = bsdf.parse(json.optString("enrollStartDate"));
			if (!json.isNull("enrollEndDate"))
				this.enrollEndDate = bsdf.parse(json.optString("enrollEndDate"));
		} catch (Exception e) {
			LocalLog.e(TAG, "exception when parse datetime from string class to date calss", e);
		}

		// Parsed and shifted to zero-based, so "3" gives 2; an empty or non-numeric value leaves
		// the previous scheduledStage in place.
		String st = json.optString("scheduledStage");
		if (!TextUtils.isEmpty(st)) {
			try {
				this.scheduledStage = Integer.parseInt(st) - 1;
			} catch (Exception e) {
			}
		}
		this.statusText = json.optString("statusText");
		this.stageNow = json.optInt("stageNow");
		this.isNew = json.optBoolean("isNew", false);
		this.region = json.optString("region").toString();
		this.regionText = json.optString("regionText");
		this.category = json.optString("category");
		this.regionTextShort = json.optString("regionTextShort");
		// Unlike the other strings, a missing key yields a fixed fallback text instead of an empty
		// string.
		this.drawType = json.optString("drawType", "系统随机");
		this.arena = json.optString("arena").toString();
		this.misc = json.optString("misc").toString();
		this.enrollCount = json.optInt("enrollCount", 0);
		this.enrollVerify = json.optString("enrollVerify");
		// Filled from the "contestCount" key, with 0 when that key is absent.
		this.contestPhoto = json.optInt("contestCount", 0);
		this.mode = json.optString("mode");
		this.gender = json.optString("gender");
		this.status = json.optString("status");
		this.guessAmount = json.optString("guessAmount");
		// The null fallback keeps enrollmentStatus null when the key is missing, so an absent key
		// differs from an empty string.
		this.enrollmentStatus = json.optString("enrollmentStatus", null);
		this.canEnrollTeamsAmount = json.optInt("canEnrollTeamsAmount", 0);
		this.signCount = json.optString("signCount");
		this.signStatus= json.optString("signStatus");
		this.appCount = json.optString("appCount");
		this.suitable = json.optString("suitable");
		this.maxEnrollNum = json.optString("maxEnrollNum");
		this.appCount = json.optString("appCount");

		rules.clear();
		JSONArray array = json.optJSONArray("rules");
		if (array != null) {
			for (int i = 0, s = array.length(); i < s; i++) {
				JSONObject jr = array.optJSONObject(i);
				if (jr != null) {
					// Object entries are trimmed and dropped when empty; an entry that is not an
					// object is added as its plain string form, untrimmed.
					String r = jr.optString("descriptionText").trim();
					if (r != null && r.length() > 0)
						rules.add(r);
				} else {
					rules.add(array.optString(i));
				}
			}

		}

		// Entries that are not objects are skipped, and each object becomes a GameStage through
		// that class's own fromJson.
		stages.clear();
		array = json.optJSONArray("stages");
		if (array != null) {
			int s = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				if (jo != null) {
					GameStage gs = new GameStage();
					gs.fromJson(jo);
					stages.add(gs);
				}
			}
		}
		
		// When "schemeText" holds no array, the "scheme" array is used instead, and each entry is
		// stored as its string form.
		array = json.optJSONArray("schemeText");
		if (array == null) {
			array = json.optJSONArray("scheme");
		}
		if (array != null)
			for (int i = 0, s = array.length(); i < s; i++) {
				schemeText.add(array.optString(i));
			}

	}

	/**
	 * True only when status is exactly "over" or "completed".
	 */
	public boolean ifCompleted() {
		return status.equals("over") || status.equals("completed");
	}

	/**
	 * Returns null for a null or empty object rather than a contest with default fields.
	 */
	public static GameContest createFromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
			return null;

		GameContest matchContest = new GameContest();
		matchContest.fromJson(json);
		return matchContest;
	}
	
	/**
	 * Stores the toJson text under key and returns the same Bundle.
	 */
	public Bundle toBundle(Bundle b, String key){
		b.putString(key, toJson().toString());
		return b;
	}
	
	/**
	 * On malformed text the error is logged and this contest keeps its current fields.
	 */
	public void fromBundle(Bundle b, String key){
		try {
			fromJson(new JSONObject(b.getString(key)));
		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse game contest from bundle to json object",e);
		}
	}
	
	/**
	 * Any exception while reading or parsing yields null, and an empty stored object also yields
	 * null through createFromJson.
	 */
	public static GameContest createFromBundle(Bundle b, String key){
		try {
			JSONObject json = new JSONObject(b.getString(key));
			return createFromJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
