/*
 * Holds an event's details with its scheduled matches and converts them to and from JSON and a
 * Bundle string. fromJson parses dates as yyyy-MM-dd, gives placard paths a leading slash, clears
 * the cached image state and rebuilds the contest list from scheduledMatches through
 * MyGameScheduledMatches. toJson writes the same keys back, so toBundle paired with fromBundle or
 * createFromBundle round-trips the text fields, the dates (without time) and the contests. The
 * placard Drawable and the download flag are not serialized.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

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
    public Date scheduledStartDate;
    public Date scheduledEndDate;
    public String sponser;
    public String cosponser;
    public String organizer;
    public String description;
    public String placard;
    public String _placardBig;
    public String _placardRecommend;
    public String regionText;
    
    /**
     * Serialized under the key scheduledMatches, not contests.
     */
    public ArrayList<MyGameScheduledMatches> contests;
    
    // 下载图标失败标志
    public int placardDownloadFailed = 0;

    // 缓存图标
    public Drawable imgPlacard;

    public MyGame() {
        contests = new ArrayList<MyGameScheduledMatches>();
    }
    
    /**
     * Dates are formatted without a time, so time of day is lost. A JSONException is printed and
     * the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(); 
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        
        try {
            json.put("name", this.name);
            json.put("contact", this.contact);
            json.put("phone", this.phone);
            if (this.scheduledStartDate != null) {
                json.put("scheduledStartDate", dateFormat.format(this.scheduledStartDate));
            }
            if (this.scheduledEndDate != null) {
                json.put("scheduledEndDate", dateFormat.format(this.scheduledEndDate));
            }
            
            json.put("regionText", this.regionText);
            json.put("sponser", this.sponser);
            json.put("cosponser", this.cosponser);
            json.put("organizer", this.organizer);
            json.put("description", this.description);
            json.put("placard", this.placard);
            json.put("_placardRecommend", this._placardRecommend);
            json.put("_placardBig", this._placardBig);
            
            JSONArray tmp = new JSONArray();
            for (int i=0; i<this.contests.size(); i++) {
                tmp.put(this.contests.get(i).toJson());
            }
            json.put("scheduledMatches", tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }

    /**
     * json must not be null, since length() is called on it first. An empty object returns with
     * every field unchanged.
     */
    public void fromJson(JSONObject json) {
        if (json.length() == 0) {
            return;
        }
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.name = json.optString("name");
        this.contact = json.optString("contact");
        this.phone = json.optString("phone");
        // Both dates share one try: a missing date is skipped, but if the start date fails to
        // parse, the end date is not read and keeps its old value.
        try {
            if (!json.isNull("scheduledStartDate"))
                this.scheduledStartDate = dateFormat.parse(json.optString("scheduledStartDate"));
            if (!json.isNull("scheduledEndDate"))
                this.scheduledEndDate = dateFormat.parse(json.optString("scheduledEndDate"));
        } catch (Exception e) {
            LocalLog.e("MyGame", "exception when parse Date", e);
        }
        this.sponser = json.optString("sponser");
        this.cosponser = json.optString("cosponser");
        this.organizer = json.optString("organizer");
        this.description = json.optString("description");
        this.regionText = json.optString("regionText");
        // A leading slash is added when missing, e.g. img/p.png becomes /img/p.png, and a missing
        // key becomes just /. The same holds for the two variants below.
        this.placard = json.optString("placard");
        if (!this.placard.startsWith("/")) {
            this.placard = "/" + this.placard;
        }
        this._placardRecommend = json.optString("_placardRecommend");
        if (!this._placardRecommend.startsWith("/")) {
            this._placardRecommend = "/" + this._placardRecommend;
        }
        this._placardBig = json.optString("_placardBig");
        if (!this._placardBig.startsWith("/")) {
            this._placardBig = "/" + this._placardBig;
        }
        // Clears the cached image and failure flag so that a drawable loaded for earlier data does
        // not carry over to the new values.
        this.placardDownloadFailed = 0;
        this.imgPlacard = null;
        
        // Cleared first so that repeated calls replace the list instead of appending to it. Array
        // entries that are not objects are skipped.
        this.contests.clear();
        JSONArray tmp = json.optJSONArray("scheduledMatches");
        if (tmp != null) {
            for (int i=0; i<tmp.length(); i++) {
                JSONObject jsonTmpItem = tmp.optJSONObject(i);
                if (jsonTmpItem != null) {
                    MyGameScheduledMatches contestTmp = new MyGameScheduledMatches();
                    contestTmp.fromJson(jsonTmpItem);
                    this.contests.add(contestTmp);
                }
            }
        }
    }
    
    public static MyGame createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            MyGame retObject = new MyGame();
            retObject.fromJson(json);
            return retObject;
        }
        return null;
    }
    
    public Bundle toBundle(Bundle bundle, String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }
    
    /**
     * Refills this instance in place. Invalid JSON prints the exception and leaves all fields
     * unchanged.
     */
    public void fromBundle(Bundle bundle, String key) {
        try {
            fromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns null for invalid JSON or an empty object.
     */
    public static MyGame createFromBundle(Bundle bundle, String key) {
        try {
            return createFromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
