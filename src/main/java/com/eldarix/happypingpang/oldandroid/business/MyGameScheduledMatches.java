/*
 * Holds one scheduled match of an event (group, opponent text, start date and venue) and converts
 * it to and from JSON and a Bundle string. MyGame builds these from its scheduledMatches array and
 * writes them back with toJson.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameScheduledMatches {
    
    public int group;
    public String opponent;
    public Date scheduledStartDate;
    public String venue;
    
    public MyGameScheduledMatches() {
        
    }
    
    /**
     * The date is written as yyyy-MM-dd only and is left out when null, so time of day does not
     * survive a round trip.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(); 
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        
        try {
            json.put("group", this.group);
            json.put("opponent", this.opponent);
            if (this.scheduledStartDate != null) {
                json.put("scheduledStartDate", dateFormat.format(this.scheduledStartDate));
            }
            json.put("venue", this.venue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }

    /**
     * json must not be null. An empty object returns with the fields unchanged.
     */
    public void fromJson(JSONObject json) {
        if (json.length() == 0) {
            return;
        }
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.group = json.optInt("group");
        this.opponent = json.optString("opponent");
        // A missing date reads as an empty string, which fails to parse. The error is logged and
        // the field keeps its previous value, which is null on a fresh instance.
        try {
            this.scheduledStartDate = dateFormat.parse(json.optString("scheduledStartDate"));
        } catch (Exception e) {
            LocalLog.e("MyGameScheduledMatches", "exception when parse Date", e);
        }
        this.venue = json.optString("venue");
    }
    
    public static MyGameScheduledMatches createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            MyGameScheduledMatches retObject = new MyGameScheduledMatches();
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
     * Invalid JSON prints the exception and leaves this instance unchanged.
     */
    public void fromBundle(Bundle bundle, String key) {
        try {
            fromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    public static MyGameScheduledMatches createFromBundle(Bundle bundle, String key) {
        try {
            return createFromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
