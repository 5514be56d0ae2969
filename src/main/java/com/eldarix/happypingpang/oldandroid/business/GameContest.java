/*
 * Models one contest listing and converts it to and from JSON, with Bundle helpers that carry the
 * JSON as one string under a caller's key. toJson writes the scalar fields, pay entries, rules,
 * GameStage objects and scheme lines, and fromJson reads the same keys back. fromJson clears the
 * pay, rules and stages lists before refilling them. scheduledStage is zero-based in memory but
 * one-based in JSON, and dates travel as yyyy-MM-dd text. The static createFromJson and
 * createFromBundle return null instead of an instance when the input is null, empty or
 * unparseable.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContest implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "GameContest";
	
	// contest modes
	public final static String MODE_SINGLE = "single";
	public final static String MODE_DOUBLE = "double";
	public final static String MODE_TEAM = "team";
	public final static String MODE_SINGLE_TEAM = "single_team";
	
	public final static String ENROLLMENT_STATUS_CREATED = "created";
	public final static String ENROLLMENT_STATUS_APPROVE = "approve";

	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing GameContest; fromJson
	 * creates them inside an instance method, which supplies that outer object.
	 */
	public class payItem implements Serializable {
		public int enrollment_id;
		public int payment_type;
	}
	
	// basic information
    public int id;
    public int club;
    public String name;
    
    public String maxEnrollNum;
    
    /**
     * Dates are written and read with the pattern yyyy-MM-dd, so a round trip drops the time of
     * day and yields midnight in the device's default time zone.
     */
    public Date scheduledStartDate;
    public Date scheduledEndDate;
    public Date enrollStartDate;
    public Date enrollEndDate;
    /**
     * toJson writes this plus one as a string and fromJson subtracts one, so the unset value -1
     * travels as "0" and comes back as -1.
     */
    public int scheduledStage = -1; // count from zero
    
    // more basic information

    public String guessAmount;
    public String regionText;
    public String regionTextShort;
    
    public String drawType;
    public String arena;
    public String category;
    public String appCount;
    public String suitable;
    public String enrollVerify;
    public String misc;
    
    public int enrollCount; // total number of enrolled users/teams
    
    // status briefly
    public int stageNow;
    public String stageName;
    public int contestPhoto;
    public boolean isNew;
    public String status;
    public String gender;
    public String mode;

    public int canEnrollTeamsAmount;
    
    /**
     * Neither toJson nor fromJson touches this field, so after a Bundle round trip it is back to
     * false.
     */
    public boolean isApply = false;
    public String enrollmentStatus = null; // created, approve
    
    public String signCount;
    public String signStatus;
    
    /**
     * Also not written by toJson or read by fromJson, so it comes back null after a round trip.
     */
    public String gameCategory; // game category
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<GameStage> stages = new ArrayList<GameStage>();
    public List<payItem> pay = new ArrayList<payItem>();    
    public List<String> schemeText = new ArrayList<String>();
    public ArrayList<String> rules = new ArrayList<String>();
    
    public String enrollCost;
    public String statusText;
    public String region;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public GameContest() {
    }

    /**
     * Builds a fresh object on each call. JSONObject.put drops a key whose value is null, so null
     * string fields are absent from the output, and fromJson then reads them back as empty
     * strings. If a put throws, the error is logged and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
    	JSONObject jsonObject = new JSONObject();
    	// Uses a local formatter for each call, since SimpleDateFormat keeps internal state and
    	// must not be shared between threads.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try {
    		jsonObject.put("id", id);
			jsonObject.put("club", club);
			jsonObject.put("name", name);
			if (scheduledStartDate != null) {
				jsonObject.put("scheduledStartDate", sdf.format(scheduledStartDate));
			}
			if (scheduledEndDate != null) {
				jsonObject.put("scheduledEndDate", sdf.format(scheduledEndDate));
			}
			if (enrollStartDate != null) {
				jsonObject.put("enrollStartDate", sdf.format(enrollStartDate));
			}
			if (enrollEndDate != null) {
				jsonObject.put("enrollEndDate", sdf.format(enrollEndDate));
			}
			jsonObject.put("scheduledStage", "" + (scheduledStage + 1));
			jsonObject.put("guessAmount", guessAmount);
			jsonObject.put("regionText", regionText);
			jsonObject.put("regionTextShort", regionTextShort);
			jsonObject.put("region", region);
			
			jsonObject.put("drawType", drawType);
			jsonObject.put("arena", arena);
			jsonObject.put("category", category);
			jsonObject.put("appCount", appCount);
			jsonObject.put("suitable", suitable);
			jsonObject.put("enrollVerify", enrollVerify);
			jsonObject.put("misc", misc);
			
			jsonObject.put("enrollCount", enrollCount);
			
			jsonObject.put("stageNow", stageNow);
			jsonObject.put("contestPhoto", contestPhoto);
			jsonObject.put("isNew", isNew);
			jsonObject.put("mode", mode);
			jsonObject.put("status", status);
			jsonObject.put("gender", gender);
			
			jsonObject.put("enrollmentStatus", enrollmentStatus);
			jsonObject.put("canEnrollTeamsAmount", canEnrollTeamsAmount);
			
			jsonObject.put("signCount", signCount);
			jsonObject.put("signStatus", signStatus);
			
			jsonObject.put("maxEnrollNum", maxEnrollNum);
			
			jsonObject.put("appCount", appCount);
			jsonObject.put("statusText", statusText);
			jsonObject.put("enrollCost", enrollCost);
			
			// Each pay item becomes an object with enrollment_id and payment_type, the same keys
			// that fromJson reads.
			int size = pay.size();
			JSONArray jsonPayList = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject innerJson = new JSONObject();
				payItem item = pay.get(i);
				innerJson.put("enrollment_id", item.enrollment_id);
				innerJson.put("payment_type", item.payment_type);
				jsonPayList.put(innerJson);
			}
			jsonObject.put("pay", jsonPayList);
			
			// Rules are wrapped as objects under descriptionText, which matches the object branch
			// of the rule parsing in fromJson.
			size = rules.size();
			JSONArray jsonRules = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject innerJson = new JSONObject();
				innerJson.put("descriptionText", rules.get(i));
				jsonRules.put(innerJson);
			}
			jsonObject.put("rules", jsonRules);
			
			size = stages.size();
			JSONArray jsonStages = new JSONArray();
			for (int i = 0; i < size; i++) {
				jsonStages.put(stages.get(i).toJson());
			}
			jsonObject.put("stages", jsonStages);
			
			size = schemeText.size();
			JSONArray jsonSchemes = new JSONArray();
			for (int i = 0; i < size; i++) {
				jsonSchemes.put(schemeText.get(i));
			}
			jsonObject.put("schemeText", jsonSchemes);
    	} catch (JSONException e) {
    		LocalLog.e(TAG, "exception when parse a game contest to a json object", e);
    	}
    	return jsonObject;
    }
    
    /**
     * Overwrites the fields from the given object, which must be non-null; an empty object returns
     * at once and leaves every field as it was. Most missing scalar keys fall back to the opt*
     * defaults (0, false or an empty string), so a partial object resets those fields. The dates
     * and scheduledStage instead keep their old values when their keys are absent.
     */
    public void fromJson(JSONObject jsonObject) {
    	if (jsonObject.length() == 0) {
    		return;
    	}
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	id = jsonObject.optInt("id");
    	club = jsonObject.optInt("club");
    	name = jsonObject.optString("name");
    	
		// format to date
		try {
			// All four dates are parsed in one try. A missing date is skipped; the first malformed
			// date stops the rest, and the later dates keep their previous values.
			if (!jsonObject.isNull("scheduledStartDate"))
				scheduledStartDate = sdf.parse(jsonObject.optString("scheduledStartDate"));
			if (!jsonObject.isNull("scheduledEndDate"))
				scheduledEndDate = sdf.parse(jsonObject.optString("scheduledEndDate"));
			if (!jsonObject.isNull("enrollStartDate"))
				enrollStartDate = sdf.parse(jsonObject.optString("enrollStartDate"));
			if (!jsonObject.isNull("enrollEndDate"))
				enrollEndDate = sdf.parse(jsonObject.optString("enrollEndDate"));
		} catch (Exception e) {
			LocalLog.e(TAG, "exception when parse datetime from string class to date calss", e);
		}
		
		String stage = jsonObject.optString("scheduledStage");
		// maybe null or empty string here
		
		
		if (!TextUtils.isEmpty(stage)) {
			// "3" becomes stage index 2. A non-numeric value throws, the exception is swallowed,
			// and scheduledStage keeps its earlier value.
			try {
				scheduledStage = Integer.parseInt(stage) - 1;
			} catch (Exception e) {
			}
		}
		
		statusText = jsonObject.optString("statusText");
		
		stageNow = jsonObject.optInt("stageNow");
		isNew = jsonObject.optBoolean("isNew", false);
		region = jsonObject.optString("region").toString();
		regionText = jsonObject.optString("regionText");
		category = jsonObject.optString("category");
		regionTextShort = jsonObject.optString("regionTextShort");
		// Falls back to a fixed default label, not an empty string, when the key is missing.
		drawType = jsonObject.optString("drawType", "系统随机");
		arena = jsonObject.optString("arena").toString();
		misc = jsonObject.optString("misc").toString();
		
		enrollCount = jsonObject.optInt("enrollCount", 0);
		enrollVerify = jsonObject.optString("enrollVerify");
		contestPhoto = jsonObject.optInt("contestCount", 0);
		mode = jsonObject.optString("mode");
		gender = jsonObject.optString("gender");
		status = jsonObject.optString("status");
		guessAmount = jsonObject.optString("guessAmount");
		
		// The null fallback keeps a missing status as null, unlike the other string fields, which
		// become empty strings.
		enrollmentStatus = jsonObject.optString("enrollmentStatus", null); // created, approve
		canEnrollTeamsAmount = jsonObject.optInt("canEnrollTeamsAmount", 0);
		signCount = jsonObject.optString("signCount");
		signStatus = jsonObject.optString("signStatus");
		appCount = jsonObject.optString("appCount");
		
		suitable = jsonObject.optString("suitable");
		maxEnrollNum = jsonObject.optString("maxEnrollNum");
		appCount = jsonObject.optString("appCount");
		
		enrollCost = jsonObject.optString("enrollCost");
		
		// The pay list is cleared before refilling, so a second fromJson call replaces its entries
		// instead of appending to them.
		pay.clear();
		JSONArray jsonPayList = jsonObject.optJSONArray("pay");
		if (jsonPayList != null) {
			for (int i = 0; i < jsonPayList.length(); i++) {
				JSONObject innerJson = jsonPayList.optJSONObject(i);
				GameContest.payItem item = new GameContest.payItem();
				item.enrollment_id = innerJson.optInt("enrollment_id");
				item.payment_type = innerJson.optInt("payment_type");
				pay.add(item);
			}
		}
		
		rules.clear();
		JSONArray jsonRules = jsonObject.optJSONArray("rules");
		if (jsonRules != null) {
			int size = jsonRules.length();
	  		for (int idx = 0; idx < size; idx ++) {
	  			// Entries may be objects or plain strings. An object contributes its trimmed
	  			// descriptionText and is dropped when that is blank; any other entry is added
	  			// untrimmed as its string form. For example, ["a", {"descriptionText":" b "},
	  			// {"descriptionText":" "}] yields ["a", "b"].
	  			JSONObject jsonObjectRule = jsonRules.optJSONObject(idx);
	  			
	  			if (jsonObjectRule != null) {
	  				String str = jsonObjectRule.optString("descriptionText").trim();
	  				if (str != null && str.length() > 0) {
	  					rules.add(str);
	  				}
	  				
	  			} else {
	  				rules.add(jsonRules.optString(idx));
	  			}
	  			
			}
		}
		
		stages.clear();
		JSONArray jsonStages = jsonObject.optJSONArray("stages");
		if (jsonStages != null) {
	  		int size = jsonStages.length();
	  		JSONObject jsonStage = null;
	  		for (int idx = 0; idx < jsonStages.length(); idx ++) {
	  			// Entries that are not JSON objects are skipped, and each object is turned into a
	  			// GameStage.
	  			jsonStage = jsonStages.optJSONObject(idx);
	  			if (jsonStage != null) {
	  				GameStage gameStage = new GameStage();
	  				gameStage.fromJson(jsonStage);
	  				stages.add(gameStage);
	  			}
			}
		}
		
		// Prefers the schemeText key and falls back to scheme when that key is absent or is not an
		// array.
		JSONArray jsonScheme = jsonObject.optJSONArray("schemeText");
		if (jsonScheme == null)
			jsonScheme = jsonObject.optJSONArray("scheme");
		if (jsonScheme != null) {
			int size = jsonScheme.length();
			for (int idx = 0; idx < size; idx++) {
				schemeText.add(jsonScheme.optString(idx));
			}
			// With exactly one line, everything up to and including the first full-width colon is
			// cut, so "Format：knockout" becomes "knockout". A line without that colon, or a list
			// of two or more lines, is kept as it is.
			if (schemeText.size() == 1) {
				String str = schemeText.get(0);
				int index = str.indexOf("：");
				if (index != -1)
					str = str.substring(index + 1);
				schemeText.set(0, str);
			}
		}
    }
    
    /**
     * status must not be null here. fromJson on a non-empty object always sets it, but a freshly
     * constructed instance still has it null.
     */
    public boolean ifCompleted() {
		return status.equals("over") || status.equals("completed");
	}
    
    /**
     * Returns null for a null or empty object, and otherwise a new instance filled by fromJson.
     */
    public static GameContest createFromJson(JSONObject jsonObject) {
    	if (jsonObject != null && jsonObject.length() > 0) {
    		GameContest gameContest = new GameContest();
    		gameContest.fromJson(jsonObject);
    		return gameContest;
    	} else {
    		return null;
    	}
    }
    
    public Bundle toBundle(Bundle bundle, String key) {
    	bundle.putString(key, toJson().toString());
    	return bundle;
    }
    
    /**
     * Malformed JSON is logged and leaves this instance unchanged. A well-formed but empty object
     * also changes nothing, because fromJson returns early.
     */
    public void fromBundle(Bundle bundle, String key) {
    	JSONObject jsonObject = null;
    	try {
    		jsonObject = new JSONObject(bundle.getString(key));
    		fromJson(jsonObject);
    	} catch (JSONException e) {
    		LocalLog.e(TAG, "exception when parse game contest from bundle to json object", e);
    	}
    }
    
    /**
     * Any exception while parsing, and also an empty object, ends in a null result instead of a
     * thrown error.
     */
    public static GameContest createFromBundle(Bundle bundle, String key) {
    	JSONObject jsonObject = null;
    	try {
    		jsonObject = new JSONObject(bundle.getString(key));
    		return createFromJson(jsonObject);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
	/**
	 * A separate static nested class, not the GameStage type held in the stages list. Its fromJson
	 * fills only label and schemeText, and the other fields stay null.
	 */
	public static class Stage {
		public String label;
		public String serial; 
		public String startDate;
		public String endDate;
		public String isGroup;
		public String scheduledGroup;
		public String promotionCount;
		public String startContestRound;
		public String endContestRound;
		public String defaultMatchMinutes;
		public String scheme;
		public String id;
		public String contest;
		public String isDraw;
		public String isRankedCircle;
		public String hasPreLevel;
		public String groups;
		public String schemeText;

		public static Stage fromJson(JSONObject jsonObject) {
			Stage stage = null;
			
			// The try wraps the reads, so a null argument throws inside it and the method still
			// returns a new Stage with every field null.
			try {
				stage = new Stage();
				
				stage.label = jsonObject.optString("label");
				stage.schemeText = jsonObject.optString("schemeText");
				
			} catch (Exception e) {}
			
			return stage;
		}
	};
}
