/*
 * Holds a match result and converts it to and from JSON. fromJson picks one of two key layouts by
 * whether winnerOpponentId is present: a snake_case layout whose numbers arrive as strings, or the
 * camelCase layout that toJson writes. Per-round scores are parsed into MatchRoundDetail items,
 * and give-ups are gathered into one list of side numbers. createFromJson wraps fromJson and
 * returns null for null or empty input.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "MatchResult";

    public int id;
    
    public String description;
    
    public String time;
    
    public int opponent1FinalScore;
    public int opponent2FinalScore;
    
    public int winnerOpponentId;
    public int loserOpponentId;
    
    /**
     * Both lists are created by the constructor and only ever appended to, so calling fromJson
     * again on the same instance adds to the earlier entries.
     */
    public List<MatchRoundDetail> details;
    
    /**
     * giveup status: is_giveup_1=opponent1 give up, is_giveup_2=opponent2 giveup
     */
    public List<Integer> giveups;
    /**
     * Set from is_giveup_1/2 or isGiveup1/2. toJson does not write these flags, so after a round
     * trip only the giveups list carries this information.
     */
    public boolean is_giveup_1;
    public boolean is_giveup_2;
    
    public String _extra;
    
    public MatchResult() {
        super();
        details = new ArrayList<MatchRoundDetail>();
        giveups = new ArrayList<Integer>();
    }

    public void fromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            this.id = json.optInt("id");
            this.description = json.optString("description");
            // The absence of winnerOpponentId selects the snake_case layout.
            if (!json.has("winnerOpponentId")) {
                this.time = json.optString("time");
                if (!json.isNull("winner_opponent_id")) {
                    // isNull is true for a missing key or a JSON null, and either leaves the field
                    // at its current value. A non-numeric string makes Integer.parseInt throw
                    // NumberFormatException out of fromJson.
                    this.winnerOpponentId = Integer.parseInt(json.optString("winner_opponent_id","0"));
                }
                if (!json.isNull("loser_opponent_id")) {
                    this.loserOpponentId = Integer.parseInt(json.optString("loser_opponent_id","0"));
                }
                if (!json.isNull("opponent1_final_score")) {
                    this.opponent1FinalScore = Integer.parseInt(json.optString("opponent1_final_score","0"));
                }
                if (!json.isNull("opponent2_final_score")) {
                    this.opponent2FinalScore = Integer.parseInt(json.optString("opponent2_final_score","0"));
                }
                this.is_giveup_1 = json.optBoolean("is_giveup_1");
                this.is_giveup_2 = json.optBoolean("is_giveup_2");
            } else {
                this.winnerOpponentId = json.optInt("winnerOpponentId");
                this.loserOpponentId = json.optInt("loserOpponentId");
                this.opponent1FinalScore = json.optInt("opponent1FinalScore");
                this.opponent2FinalScore = json.optInt("opponent2FinalScore");
                this.is_giveup_1 = json.optBoolean("isGiveup1");
                this.is_giveup_2 = json.optBoolean("isGiveup2");
            }
            
            // The flags become side numbers, e.g. both flags set gives [1, 2]. Entries from a
            // giveups array below are appended after these, so the same side can appear twice.
            if (is_giveup_1) {
                giveups.add(1);
            }
            if (is_giveup_2) {
                giveups.add(2);
            }
            // optString returns an empty string rather than null for a missing key, so details is
            // read for every non-empty input.
            this._extra = json.optString("_extra");
            if (this._extra != null) {
                JSONArray jsonArray = json.optJSONArray("details");
                JSONObject jsonObject;
                MatchRoundDetail matchRoundDetail;
                if (jsonArray != null && jsonArray.length() > 0) {
                    int count = jsonArray.length();
                    for (int i=0; i<count; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        // A null or empty array element yields a null detail, which is still
                        // added; toJson skips such entries.
                        matchRoundDetail = MatchRoundDetail.createFromJson(jsonObject);
                        
                        this.details.add(matchRoundDetail);
                    }
                }
                
            }
            
            // This is the round-trip path. Output from toJson has no give-up flags, so rereading
            // it rebuilds the list from this array alone.
            JSONArray jsonArray = json.optJSONArray("giveups");
            
            if (jsonArray != null) {
                int count = jsonArray.length();
                int tmp = 0;
                for (int i=0; i<count; i++) {
                    // Non-numeric entries become 0 through optInt.
                    tmp = jsonArray.optInt(i);
                    giveups.add(tmp);
                }
            }
        }
    }
    
    /**
     * Writes the camelCase layout plus _extra, details and giveups. A JSONException is logged and
     * the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("description", this.description);
            
            json.put("winnerOpponentId", this.winnerOpponentId);
            json.put("loserOpponentId", this.loserOpponentId);
            json.put("opponent1FinalScore", this.opponent1FinalScore);
            json.put("opponent2FinalScore", this.opponent2FinalScore);
            
            json.put("_extra", this._extra);
            
            int t = details.size();
            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<t; i++) {
                MatchRoundDetail jsonObject = details.get(i);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject.toJson());
                }
            }
            
            json.put("details", jsonArray);
            
            JSONArray gjsonArray = new JSONArray();
            int tt = giveups.size();
            for (int i=0; i<tt; i++ ) {
                gjsonArray.put(giveups.get(i));
            }
            json.put("giveups", gjsonArray);
            
        } catch (JSONException e) {
            LocalLog.e(TAG, "toJson() exception", e);
        }
        return json;
    }

    public static MatchResult createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            MatchResult retObject = new MatchResult();
            retObject.fromJson(json);
            return retObject;
        }
        return null;
    }
    
    
}
