/*
 * Holds one scheduled match of a contest (its group, opponent text, start date and venue),
 * converted to and from JSON with a date-only pattern and carried in Bundles as JSON text.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameScheduledMatches {
	public int group;
	public String opponent;
	public Date   scheduledStartDate; //开始日期
	public String venue; //场地


	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// 基本资料
			json.put("group", group);
			json.put("opponent", opponent);
			if (scheduledStartDate != null) {
				json.put("scheduledStartDate", format.format(scheduledStartDate));
			}
			json.put("venue", venue);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public void fromJson(JSONObject json) {
		// The argument must be non-null; an empty object leaves every field unchanged.
		if (json.length() == 0) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		group = json.optInt("group");
		opponent = json.optString("opponent");
		try {
			// Unlike MyGame, a missing or null date is still parsed, so "" or "null" fails, is
			// logged, and the field keeps its earlier value.
			scheduledStartDate = format.parse(json.optString("scheduledStartDate"));
		} catch (Exception e) {
			LocalLog.e("MyGameScheduledMatches", "exception when parse Date", e);
		}

		venue = json.optString("venue");

	}
	public static MyGameScheduledMatches createFromJson(JSONObject json) {
		MyGameScheduledMatches contest = null;
		if (json != null && json.length() > 0) {
			contest = new MyGameScheduledMatches();
			contest.fromJson(json);
		}
		return contest;
	}
	public Bundle toBundle(Bundle bundle, String key) {
		JSONObject json = toJson();
		bundle.putString(key, json.toString());
		return bundle;
	}
	/**
	 * Updates this object in place; createFromBundle below returns a new one, or null for
	 * malformed or empty text.
	 */
	public void fromBundle(Bundle bundle, String key) {
		try {
			JSONObject json = new JSONObject(bundle.getString(key));
			fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static MyGameScheduledMatches createFromBundle(Bundle bundle, String key) {
		MyGameScheduledMatches project = null;
		try {
			JSONObject json = new JSONObject(bundle.getString(key));

			project = createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return project;
	}
}
