/*
 * Shell with the same JSON and Bundle entry points as the other match types, but no mapped fields.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchScoreDetail {
    
    public String data;
    
    public MatchScoreDetail() {
    }

    /**
     * Ignores its input, so data is never set from JSON.
     */
    public void fromJson(JSONObject json) {
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        // Always empty, whatever data holds.
        return json;
    }

    public static MatchScoreDetail createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            MatchScoreDetail retObject = new MatchScoreDetail();
            retObject.fromJson(json);
            return retObject;
        }
        return null;
    }

    /**
     * toBundle stores {}, so reading that back hits the empty check in createFromJson and returns
     * null.
     */
    public static MatchScoreDetail createFromBundle(Bundle bundle, String key) {
        try {
            return createFromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bundle toBundle(Bundle bundle, String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }
}
