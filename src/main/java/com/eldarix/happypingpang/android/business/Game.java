/*
 * Models a game event with schedule, sponsors, placard image and a list of contests, and converts
 * it between JSON, Bundle text and fields. fromJson accepts game data nested under "game", under
 * "details", or at the top level, and reads contests from the place that matches the layout.
 * String statuses map to integer codes through getStatusInt, which both setGameStatus and fromJson
 * call so that status and statusInt stay in step. Dates travel as "yyyy-MM-dd" text, and placard
 * paths are prefixed with JSONInterface.mServer.
 */
package com.eldarix.happypingpang.android.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.Drawables;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "Game";
	
	public static final String PUBLISHED = "published";
	public static final String OPEN = "open";
	public static final String CLOSED = "closed";
	public static final String STARTED = "started";
	public static final String OVER = "over";
	public static final String COMPLETED = "completed";
	public static final String CANCELED = "cancel";
	public static final String DRAFT = "draft";
	
	/**
	 * Integer codes 0 to 6; "over" and "completed" both map to STATUS_OVER.
	 */
	public static final int STATUS_PUBLISHED = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_CLOSED = 2;
	public static final int STATUS_STARTED = 3;
	public static final int STATUS_OVER = 4;
	public static final int STATUS_CANCELED = 5;
	public static final int STATUS_DRAFT = 6;	
	
	/**
	 * These are the same array objects as in Drawables, so a change through either name is seen by
	 * both.
	 */
	public static final int[] GAME_STATUS_TEXT_COLOR = Drawables.GAME_STATUS_TEXT_COLOR;
	public static final int[] GAME_STATUS_TEXT = Drawables.GAME_STATUS_TEXT;	
	
	public int id;
	public String name;
	public String region;
	public String regionText;
	public String regionTextShort;
	public District dist;
	public String sponser;
	public String cosponser;
	public String support;
	public String organizer;
	public String contact;
	public String phone;
	public Date scheduledStartDate;
	public Date scheduledEndDate;

	public String creator;
	public String placard;
	public String description;
	/**
	 * fromJson resets this counter and imgPlacard together whenever the game is reloaded.
	 */
	public int placardDownloadFailed = 0;
	public Drawable imgPlacard;
	public String status;
	public int statusInt;
	
	public boolean isNew;
	public String enrollCount;
	
	/**
	 * Starts non-null, and fromJson clears it before refilling, so contests from an earlier load
	 * do not pile up.
	 */
	public ArrayList<GameContest> contests = new ArrayList<GameContest>();
	
	public JSONObject toJson(){
		JSONObject jObj = new JSONObject();
		
		// Dates keep only the day here, so any time of day is lost on a round trip; null dates are
		// left out.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			jObj.put("id", this.id);
			jObj.put("name", this.name);
			jObj.put("contact", this.contact);
			jObj.put("phone", this.phone);
			if(this.scheduledStartDate!=null){
				String scheduledStartDate_str = df.format(this.scheduledStartDate);
				jObj.put("scheduledStartDate", scheduledStartDate_str);
			}
			if(this.scheduledEndDate!=null){
				String scheduledEndDate_str = df.format(this.scheduledEndDate);
				jObj.put("scheduledEndDate", scheduledEndDate_str);
			}
			jObj.put("region", this.region);
			jObj.put("regionText", this.regionText);
			jObj.put("regionTextShort", this.regionTextShort);			
			jObj.put("sponser", this.sponser);
			// enrollCount is written under "enrollNum", the key fromJson reads it from.
			jObj.put("enrollNum", this.enrollCount);
			jObj.put("creator", this.creator);
			jObj.put("cosponser", this.cosponser);
			jObj.put("organizer", this.organizer);
			jObj.put("support", this.support);
			jObj.put("description", this.description);
			jObj.put("placard", this.placard);
			jObj.put("status", this.status);
			jObj.put("isNew", this.isNew);
			jObj.put("statusInt", this.statusInt);	
			
			// Each contest is serialized by its own toJson, in list order.
			JSONArray jCons = new JSONArray();
			for(int i=0; i<this.contests.size(); i++){
				jCons.put(this.contests.get(i).toJson());
			}
			jObj.put("contests", jCons);				

		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse a game to a json object", e);
		}
		return jObj;
	}
	
	public void fromJson(JSONObject json){
	    // json must not be null; an empty object returns at once and leaves every field unchanged.
	    if(json.length() == 0){
	        return;
	    }
	    // Example: with no "game" object but a "details" object, fields come from "details"; with
	    // neither, the top-level object itself is used.
	    JSONObject jGame = json.optJSONObject("game");
	    if(jGame==null){
	    	jGame = json.optJSONObject("details");
	    }
	    if (jGame == null) {
	    	jGame = json;
	    }
	    	
		Date d;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		this.id = jGame.optInt("id");
		this.name = jGame.optString("name");
		this.contact = jGame.optString("contact");
		this.phone = jGame.optString("phone");
		this.creator = jGame.optString("creator");	
		
		status = jGame.optString("status");
		// When "regionText" is an object, dist is built from it, and the regionText field below
		// then holds that object's JSON text.
		JSONObject dis = jGame.optJSONObject("regionText");
		if (dis!=null) {
			dist = new District();
			dist.code = dis.optString("code");
			dist.district = dis.optString("district");
			dist.parent = dis.optString("parent_code");
			dist.shortDistrict = dis.optString("short");
		}
		// An absent status gives empty text, which getStatusInt maps to STATUS_OVER through its
		// final branch.
		statusInt = getStatusInt(status);
		try {
			String date = jGame.optString("scheduledStartDate");
			// Skips empty text and the literal "null" that optString returns for a JSON null
			// value.
			if(date!=null && date.length()>0 && !date.equals("null")){
				d = df.parse(date);
				this.scheduledStartDate = d;
			}
			date = jGame.optString("scheduledEndDate");
			if(date!=null && date.length()>0 && !date.equals("null")){
				d = df.parse(date);
				this.scheduledEndDate = d;
			}			
		} catch (ParseException e) {
			LocalLog.e(TAG, "exception when parse a string to a date class", e);
		}
		// Prefers the key "sponsor" and falls back to "sponser", the spelling toJson writes.
		this.sponser = jGame.optString("sponsor", jGame.optString("sponser"));
		this.enrollCount = jGame.optString("enrollNum");
		this.cosponser = jGame.optString("cosponsor", jGame.optString("cosponser"));
		this.organizer = jGame.optString("organizer");
		this.support = jGame.optString("support");
		this.description = jGame.optString("description");
		this.region = jGame.optString("region");
		this.regionText = jGame.optString("regionText");
		this.regionTextShort = jGame.optString("regionTextShort");
		this.placard = jGame.optString("placard");
		this.isNew = jGame.optBoolean("isNew",false);
		// Example with server prefix S: "img/a.png" becomes "/img/a.png" and then S +
		// "/img/a.png"; a placard that already contains S anywhere is kept as is, and an empty
		// placard becomes S + "/".
		if(!this.placard.contains(JSONInterface.mServer)){
			if(!this.placard.startsWith("/")){
				this.placard = "/" + this.placard;
			}
			this.placard = JSONInterface.mServer + this.placard;
		}
		// Clears the cached image state so the placard for the newly loaded data is fetched again.
		this.placardDownloadFailed = 0;
		this.imgPlacard = null;
		
		this.contests.clear();
		// The "details" layout needs a top-level "contests" object holding "effective" and "over"
		// arrays; effective contests come first with suitable "yes", then over contests with "no".
		if(json.has("details")){
			JSONObject jCons = json.optJSONObject("contests");
			
			JSONArray jCon = jCons.optJSONArray("effective");
			if(jCon!=null && jCon.length()>0){
				for(int i=0; i<jCon.length(); i++){
					JSONObject jObj = jCon.optJSONObject(i);
					GameContest con = new GameContest();
					con.fromJson(jObj);
					con.suitable = "yes";
					this.contests.add(con);
				}
			}
			jCon = jCons.optJSONArray("over");
			if(jCon!=null && jCon.length()>0){
				for(int i=0; i<jCon.length(); i++){
					JSONObject jObj = jCon.optJSONObject(i);
					GameContest con = new GameContest();
					con.fromJson(jObj);
					con.suitable = "no";
					this.contests.add(con);
				}
			}			
		}else{		
			// Otherwise a top-level "contests" array is used, falling back to the game object's
			// own array when the top-level one is missing or empty; entries that are not objects
			// are skipped.
			JSONArray jCons = json.optJSONArray("contests");
			if(jCons==null || jCons.length()==0){
				if(jGame!=null){
					jCons = jGame.optJSONArray("contests");
				}
			}
			if(jCons!=null){
				for(int i=0; i<jCons.length(); i++){
					JSONObject jCon = jCons.optJSONObject(i);
					if(jCon!=null){
						GameContest con = new GameContest();
						con.fromJson(jCon);
						this.contests.add(con);
					}
				}
			}
		}
	}

	/**
	 * Sets the status text and its integer code together so the two never disagree.
	 */
	public void setGameStatus(String status) {
		this.status = status;
		statusInt = getStatusInt(status);
	}
	
	public static Game createFromJson(JSONObject jObj){
		Game game = null;
		if (jObj != null && jObj.length() > 0) {
			game = new Game();
			game.fromJson(jObj);
		}
		return game;
	}
	
	/**
	 * Stores the full toJson text, contests included, so createFromBundle or fromBundle can
	 * rebuild the game.
	 */
	public Bundle toBundle(Bundle b, String key){
		String jStr = this.toJson().toString();
		b.putString(key, jStr);
		return b;
	}
	
	/**
	 * Refills this instance in place, whereas createFromBundle returns a new game, or null on bad
	 * or empty JSON.
	 */
	public void fromBundle(Bundle b, String key){
		 try {
			fromJson(new JSONObject(b.getString(key)));
		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse from a bundle to a game", e);
		}
	}
	
	 public static Game createFromBundle(Bundle b, String key){
		 Game g = null;
		 JSONObject jObj;
		 try {
			 jObj = new JSONObject(b.getString(key));
			 g = Game.createFromJson(jObj);
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		return g;
	 }

    /**
     * status must not be null. "over" and "completed" match ignoring case, every other value must
     * match exactly, and anything unknown maps to STATUS_OVER: "COMPLETED" gives 4, and "Open"
     * also gives 4 because it is not exactly "open".
     */
    public static int getStatusInt(String status) {
        int statusInt;
        if (status.equals(PUBLISHED)) {
            statusInt = STATUS_PUBLISHED;
        } else if (status.equals(OPEN)) {
            statusInt = STATUS_OPEN;
        } else if (status.equals(CLOSED)) {
            statusInt = STATUS_CLOSED;
        } else if (status.equals(STARTED)) {
            statusInt = STATUS_STARTED;
        } else if (status.equalsIgnoreCase(OVER) ||
        		status.equalsIgnoreCase(COMPLETED)) {
            statusInt = STATUS_OVER;
        } else if(status.equals(CANCELED)){
            statusInt = STATUS_CANCELED;
        } else if (status.equals(DRAFT)) {
            statusInt = STATUS_DRAFT;
        } else {
        	statusInt = STATUS_OVER;
        }

        return statusInt;
    }
	 
}
