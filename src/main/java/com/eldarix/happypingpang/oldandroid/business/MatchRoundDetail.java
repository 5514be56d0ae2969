/*
 * Holds one round's score pair, with an id and a description, and converts it to and from JSON and
 * a Bundle string. fromJson accepts camelCase or snake_case score keys. toJson always writes
 * camelCase, so its output is reread through the first branch.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchRoundDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String description;
    
    public int id;
    
    public int opponent1Score;
    public int opponent2Score;
    
    public MatchRoundDetail() {
        super();
    }

    public void fromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            this.id = json.optInt("id");
            this.description = json.optString("description");
            // The presence of opponent1Score alone picks the layout. opponent2Score is then read
            // with the same spelling and defaults to 0.
            if (json.has("opponent1Score")) {
                this.opponent1Score = json.optInt("opponent1Score");
                this.opponent2Score = json.optInt("opponent2Score");
            } else { 
                this.opponent1Score = json.optInt("opponent1_score");
                this.opponent2Score = json.optInt("opponent2_score");
            }
        }
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("description", this.description);
            
            json.put("opponent1Score", this.opponent1Score);
            json.put("opponent2Score", this.opponent2Score);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null for null or empty input, so empty array entries in MatchResult become null
     * details.
     */
    public static final MatchRoundDetail createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            MatchRoundDetail retObject = new MatchRoundDetail();
            retObject.fromJson(json);
            return retObject;
        }
        return null;
    }

    /**
     * If the stored string fails to parse, json stays null and createFromJson returns null.
     */
    public static final MatchRoundDetail createFromBundle(Bundle bundle, String key) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createFromJson(json);
    }

    /**
     * Stores the toJson text under key and returns the given bundle.
     */
    public Bundle toBundle(Bundle bundle, String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }
}
