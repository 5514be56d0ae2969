/*
 * Holds a contest's details, its placard paths and its scheduled matches, converting them to and
 * from JSON and to Bundles as JSON text. Dates use a date-only pattern, so any time of day is
 * dropped on write. fromJson overwrites fields in place, rebuilds the contests list through
 * MyGameScheduledMatches and resets the cached placard image, so it can be called again on the
 * same object. createFromBundle builds a new instance, while fromBundle refreshes an existing one.
 */
package com.eldarix.happypingpang.android.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGame {
	public String name;
	public String contact;
	public String phone;
	public Date   scheduledStartDate; //开始日期
	public Date   scheduledEndDate;   //结束日期
	public String regionText;
	public String sponser; //主办
	public String cosponser; //协办
	public String organizer; //承办
	public String description; //概要
	public String placard;
	public String _placardRecommend;
	public String _placardBig;
	public Drawable imgPlacard;
	/**
	 * Reset to 0 by each fromJson call.
	 */
	public int placardDownloadFailed = 0; //海报下载是否失败
	public ArrayList<MyGameScheduledMatches> contests; //赛事
	/**
	 * The list is created up front so toJson and fromJson can use it without null checks.
	 */
	public MyGame() {
		contests = new ArrayList<MyGameScheduledMatches>();
	}
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// 基本资料
			json.put("name", name);
			json.put("contact", contact);
			json.put("phone", phone);
			if (scheduledStartDate != null) {
				json.put("scheduledStartDate", format.format(scheduledStartDate));
			}
			if (scheduledEndDate != null) {
				json.put("scheduledEndDate", format.format(scheduledEndDate));
			}
			json.put("regionText", regionText);
			json.put("sponser", sponser);
			json.put("cosponser", cosponser);
			json.put("organizer", organizer);
			json.put("description", description);
			json.put("placard", placard);
			json.put("_placardRecommend", _placardRecommend);
			json.put("_placardBig", _placardBig);
	
			// 赛程
			JSONArray jsonMglist = new JSONArray();
			// Every element must be non-null, as fromJson ensures for the entries it adds.
			int size = contests.size();
			for (int i=0; i<size; i++) {
				MyGameScheduledMatches contest = contests.get(i);
				jsonMglist.put(contest.toJson());
			}
			json.put("scheduledMatches", jsonMglist);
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
    	
		name = json.optString("name");
		contact = json.optString("contact");
		phone = json.optString("phone");
		// Both dates share one try, so a bad start date also skips the end date, which keeps its
		// earlier value. A missing date is skipped.
		try {
			if (!json.isNull("scheduledStartDate"))
				scheduledStartDate = format.parse(json.optString("scheduledStartDate"));
			if (!json.isNull("scheduledEndDate"))
				scheduledEndDate = format.parse(json.optString("scheduledEndDate"));
		} catch (Exception e) {
			LocalLog.e("MyGame", "exception when parse Date", e);
		}
		sponser = json.optString("sponser");
		cosponser = json.optString("cosponser");
		organizer = json.optString("organizer");
		description = json.optString("description");
		regionText = json.optString("regionText");
		placard = json.optString("placard"); 
		// optString gives "" for a missing key, so a missing placard becomes "/" and "img/p.jpg"
		// becomes "/img/p.jpg"; the same rule covers the two other paths.
		if (!placard.startsWith("/")) {
			placard = "/" + placard;
		}
		_placardRecommend = json.optString("_placardRecommend");
		if (!_placardRecommend.startsWith("/")) {
			_placardRecommend = "/" + _placardRecommend;
		}
		_placardBig = json.optString("_placardBig");
		if (!_placardBig.startsWith("/")) {
			_placardBig = "/" + _placardBig;
		}
		
		// A new placard path invalidates any image and failure flag left from an earlier load.
		placardDownloadFailed = 0;
		imgPlacard = null;
		
		// Cleared first so repeated calls replace the list rather than append to it; non-object
		// entries are skipped.
		contests.clear();
		JSONArray jsonMglist = json.optJSONArray("scheduledMatches");
		if (jsonMglist != null) {
			for (int i=0; i<jsonMglist.length(); i++) {
				JSONObject jsonContest = jsonMglist.optJSONObject(i);
				if (jsonContest != null) {
					MyGameScheduledMatches contest = new MyGameScheduledMatches();
					contest.fromJson(jsonContest);
					contests.add(contest);
				}
			}
		}
	}
	public static MyGame createFromJson(JSONObject json) {
		MyGame game = null;
		if (json != null && json.length() > 0) {
			game = new MyGame();
			game.fromJson(json);
		}
		return game;
	}
	public Bundle toBundle(Bundle bundle, String key) {
		JSONObject json = toJson();
		bundle.putString(key, json.toString());
		return bundle;
	}
	/**
	 * Refreshes this object in place; malformed text is printed and leaves it unchanged.
	 */
	public void fromBundle(Bundle bundle, String key) {
		try {
			JSONObject json = new JSONObject(bundle.getString(key));
			fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null for malformed text or an empty object.
	 */
	public static MyGame createFromBundle(Bundle bundle, String key) {
		MyGame project = null;
		try {
			JSONObject json = new JSONObject(bundle.getString(key));
			
			project = createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return project;
	}
}
