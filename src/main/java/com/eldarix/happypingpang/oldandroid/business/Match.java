/*
 * Converts a match record between JSON, its public fields and a Bundle string. fromJson accepts
 * several key spellings for the same value, parses dates with one pattern, and builds the two
 * opponents either from an opponents object or, when that object is absent or empty, from
 * currentPlayer and currentOpponent. toJson writes one spelling of each key, in a form that
 * fromJson reads back through its first branches. createFromJson and createFromBundle wrap
 * fromJson, and toBundle stores the toJson text under a key the caller chooses. Parsing of
 * Opponent, User, Team and MatchResult is handed to their own createFromJson methods.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Match implements Serializable {

    private static final long serialVersionUID = -686493972297073182L;

    private static final String TAG = "Match";

    /**
     * Known status texts. fromJson stores whatever string arrives, so status may also hold values
     * outside this set.
     */
    public static final String STATUS_CREATED = "created";
    public static final String STATUS_DRAFT = "draft";
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_READY = "ready";
    public static final String STATUS_RECORDED = "recorded";
    public static final String STATUS_SCHEDULED = "scheduled";
    
    public int id;
    /**
     * Filled from the first of _displayNumber, displayNumber or number that is present in the
     * input.
     */
    public String _displayNumber;
    public int group;
    public int type;
    /**
     * Starts empty. fromJson reads venue only when _displayNumber is present; otherwise the
     * current value stays.
     */
    public String venue = "";
    public String status;
    public String label;
    /**
     * Parsed with the yyyy-MM-dd kk:mm pattern. It stays as it was when the input value is
     * missing, too short or unparseable.
     */
    public Date scheduledStartDate;
    public Date scheduledEndDate;
    /**
     * Set only when the input carries a result object.
     */
    public MatchResult result;
    public int stage;
    public int grade;
    /**
     * 体重级别
     */
    public int weight;
    public int rounds;
    public int contestRound;
    public int groupRound;
    public boolean isNew;
    /**
     * Either side may stay null, and toJson then leaves that side's key out of opponents.
     */
    public Opponent opponent1;
    public Opponent opponent2;
    
    public String message;
    public String fromRoundAgainst;
    public int stageSerial;
    public int matchSerial;
    
    // 对阵
    public String opponent_one;
    public String opponent_two;

    //当前对手的label
    public String currentOpponentLabel;
    /**
     * Fills this instance in place. A null or empty object returns at once and leaves every field
     * unchanged. Most scalar fields whose keys are missing get the optX defaults (0, false or an
     * empty string), so a partial object resets them rather than keeping old values.
     */
    public void fromJson(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return;
        }
        
        this.id = json.optInt("id");
        // Key order matters here. An input with _displayNumber, as toJson produces, also sets
        // venue; the other two spellings leave venue untouched.
        if (json.has("_displayNumber")) {
            this._displayNumber = json.optString("_displayNumber");
            this.venue = json.optString("venue");
        } else if (json.has("displayNumber")) {
            this._displayNumber = json.optString("displayNumber");
        } else {
            this._displayNumber = json.optString("number");
        }
        
        // 字符串"null"视为空
        if ("null".equals(this._displayNumber)) {
            this._displayNumber = "";
        }
        
        this.group = json.optInt("group");
        this.type = json.optInt("type");
        this.status = json.optString("status");
        this.label = json.optString("label");
        this.stage = json.optInt("stage");
        this.grade = json.optInt("grade");
        this.weight = json.optInt("weight");
        this.rounds = json.optInt("rounds");
        this.contestRound = json.optInt("contestRound");
        this.groupRound = json.optInt("groupRound");
        // Turns the four-letter text null, which is how a JSON null venue reads back through
        // optString, into an empty string.
        if (TextUtils.equals("null", this.venue)) {
            this.venue = "";
        }
        this.isNew = json.optBoolean("isNew");
        
        // kk is the 1-24 hour field. toJson formats with the same pattern, so the dates it writes
        // parse back here.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        
        String tmpDateForConvertion = json.optString("scheduledStartDate");
        // The snake_case key, when present, overrides the camelCase one.
        if (json.has("scheduled_start_date")) {
            tmpDateForConvertion = json.optString("scheduled_start_date");
        } 
        // Values of five characters or fewer are skipped and the field keeps its old value, e.g.
        // an empty string or the text null (four characters). A ParseException is printed and also
        // leaves the field unchanged.
        if (tmpDateForConvertion != null && tmpDateForConvertion.length() > 5) {
            try {
                this.scheduledStartDate = df.parse(tmpDateForConvertion);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        tmpDateForConvertion = json.optString("scheduledEndDate");
        if (json.has("scheduled_end_date")) {
            tmpDateForConvertion = json.optString("scheduled_end_date");
        }
        if (tmpDateForConvertion != null && tmpDateForConvertion.length() > 5) {
            try {
                this.scheduledEndDate = df.parse(tmpDateForConvertion);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        // First shape: a non-empty opponents object keyed 1 and 2, the same shape toJson writes.
        JSONObject tmpJsonObjectForConvertion = json.optJSONObject("opponents");
        if (tmpJsonObjectForConvertion != null && tmpJsonObjectForConvertion.length() > 0) {
            JSONObject op1JsonObject = tmpJsonObjectForConvertion.optJSONObject("1");
            if (op1JsonObject != null) {
                this.opponent1 = Opponent.createFromJson(op1JsonObject);
            } 
            JSONObject op2JsonObject = tmpJsonObjectForConvertion.optJSONObject("2");
            if (op2JsonObject != null) {
                this.opponent2 = Opponent.createFromJson(op2JsonObject);
            }
            
            // currentPlayer and currentOpponent, when present, hold user data that replaces the
            // matching opponent's user below.
            op1JsonObject = json.optJSONObject("currentPlayer");
            op2JsonObject = json.optJSONObject("currentOpponent");
            
            User u1 = null;
            if (op1JsonObject != null) {
                u1 = User.createFromJson(op1JsonObject);
            }
            User u2 = null;
            if (op2JsonObject != null) {
                u2 = User.createFromJson(op2JsonObject);
            }
            
            // u1 replaces opponent1's user when the ids match. Only when they don't is opponent2
            // checked, so u1 replaces at most one side. Before the swap the longer avatar path is
            // kept: an old path of 20 characters beats a new one of 12. Any exception in that
            // step, such as a null profile or avatar, is caught and ignored, and the replacement
            // still happens.
            if (u1 != null && this.opponent1 != null && this.opponent1.user != null && this.opponent1.user.id == u1.id) {
                if (this.opponent1.user.id == u1.id) {
                    // 保留较长的头像路径
                    try {
                        if (opponent1.user.profile.avatar.length() > u1.profile.avatar.length()) {
                            u1.profile.avatar = opponent1.user.profile.avatar;
                        }
                    } catch (Exception e) {
                    }
                    this.opponent1.user = u1;
                }
            } else if (u1 != null && this.opponent2 != null && this.opponent2.user != null) {
                if (this.opponent2.user.id == u1.id) {
                    // 保留较长的头像路径
                    try {
                        if (opponent2.user.profile.avatar.length() > u1.profile.avatar.length()) {
                            u1.profile.avatar = opponent2.user.profile.avatar;
                        }
                    } catch (Exception e) {
                    }
                    this.opponent2.user = u1;
                }
            }
            // Same matching for u2, run after u1. If u1 and u2 share an id, u2 ends up on the side
            // that u1 matched.
            if (u2 != null && this.opponent1 != null && this.opponent1.user != null && this.opponent1.user.id == u2.id) {
                if (this.opponent1.user.id == u2.id) {
                    // 保留较长的头像路径
                    try {
                        if (opponent1.user.profile.avatar.length() > u2.profile.avatar.length()) {
                            u2.profile.avatar = opponent1.user.profile.avatar;
                        }
                    } catch (Exception e) {
                    }
                    this.opponent1.user = u2;
                }
            } else if (u2 != null && this.opponent2 != null && this.opponent2.user != null) {
                if (this.opponent2.user.id == u2.id) {
                    // 保留较长的头像路径
                    try {
                        if (opponent2.user.profile.avatar.length() > u2.profile.avatar.length()) {
                            u2.profile.avatar = opponent2.user.profile.avatar;
                        }
                    } catch (Exception e) {
                    }
                    this.opponent2.user = u2;
                }
            }
        } else {
            
           // Second shape, used when opponents is missing or empty. Both currentPlayer and
           // currentOpponent must be present, or the opponents stay as they were. currentPlayer
           // becomes opponent1 and currentOpponent becomes opponent2.
           JSONObject currentPlayerJsonObject =  json.optJSONObject("currentPlayer");
           
           JSONObject currentOppenentJsonObject =  json.optJSONObject("currentOpponent");
           if (currentOppenentJsonObject != null &&  currentPlayerJsonObject!=null) {
               this.opponent1 = Opponent.createFromJson(currentPlayerJsonObject);
               this.opponent2 = Opponent.createFromJson(currentOppenentJsonObject);
               
               // A type of team gives opponent2 a Team. Any other type gets a User built here,
               // holding the credit amount, nickname, fullname and avatar.
               String oppenentType = currentOppenentJsonObject.optString("type");
               if (TextUtils.equals("team", oppenentType)) {
                   this.opponent2.team = Team.createFromJson(currentOppenentJsonObject);
               } else {
                   
                   String avatar = currentOppenentJsonObject.optString("avatar");
                   // setup avatar
                   String avatar1 = avatar;
                   
                   // Adds a leading slash before the server prefix is applied, e.g. avatar a/b.png
                   // becomes mServer + /a/b.png. An empty avatar becomes mServer + /.
                   if (!avatar1.startsWith("/")) {
                       avatar1 = "/" + avatar1;
                   }
                   
                   //保存头像路径，用户头像需要
                   this.opponent2.user = new User();
                   this.opponent2.user.credit = new Credit();
                   this.opponent2.user.credit.amount = currentOppenentJsonObject.optInt("credit");
                   this.opponent2.user.profile = new Profile();
                   this.opponent2.user.profile.avatar = JSONInterface.mServer + avatar1;
                   this.opponent2.user.profile.nickname =  currentOppenentJsonObject.optString("nickname");
                   this.opponent2.user.profile.fullname =  currentOppenentJsonObject.optString("fullname");
               }
           }
        }
        
        // A missing key leaves the previous result. An empty object sets it to null, because
        // MatchResult.createFromJson returns null for one.
        JSONObject recordJsonObject = json.optJSONObject("result");
        
        if (recordJsonObject != null) {
            this.result = MatchResult.createFromJson(recordJsonObject);
        }
        this.message = json.optString("message");
        this.fromRoundAgainst = json.optString("fromRoundAgainst");
        this.matchSerial = json.optInt("matchSerial");
        this.stageSerial = json.optInt("stageSerial");

        // 对阵
        this.opponent_one = json.optString("opponent_one");
        this.opponent_two = json.optString("opponent_two");
        
        // 比赛对手标签
        this.currentOpponentLabel = json.optString("currentOpponentLabel");

    }
    
    /**
     * Builds a JSON object in the shape fromJson reads first: _displayNumber (so venue is read
     * back), an opponents object keyed 1 and 2, and camelCase date keys. A JSONException stops the
     * remaining puts and is logged, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("_displayNumber", this._displayNumber);
            json.put("group", this.group);
            json.put("type", this.type);
            json.put("status", this.status);
            json.put("label", this.label);
            json.put("stage", this.stage);
            json.put("grade", this.grade);
            json.put("weight", this.weight);
            json.put("rounds", this.rounds);
            json.put("contestRound", this.contestRound);
            json.put("groupRound", this.groupRound);
            json.put("venue", this.venue);
            json.put("isNew", this.isNew);
        
            if (this.result != null) {
                json.put("result", this.result.toJson());
            }
            
            JSONObject js = new JSONObject();
            if (this.opponent1 != null) {
                js.put("1", this.opponent1.toJson());
            }
            if (this.opponent2 != null) {
                js.put("2", this.opponent2.toJson());
            }
            // Always written, even when empty. When read back, an empty opponents object sends
            // fromJson down the currentPlayer path instead.
            json.put("opponents", js);
            
            if (this.scheduledStartDate != null) {
                Date tmp = this.scheduledStartDate;
                // Uses the same pattern as the parser in fromJson, so this text parses back.
                CharSequence tmpDateForConvertion = DateFormat.format("yyyy-MM-dd kk:mm", tmp);
                json.put("scheduledStartDate", tmpDateForConvertion);
            }
            if (this.scheduledEndDate != null) {
                Date tmp = this.scheduledEndDate;
                CharSequence tmpDateForConvertion = DateFormat.format("yyyy-MM-dd kk:mm", tmp);
                json.put("scheduledEndDate", tmpDateForConvertion);
            }

            json.put("stageSerial", this.stageSerial);
            json.put("fromRoundAgainst", this.fromRoundAgainst);
            json.put("matchSerial", this.matchSerial);
            json.put("message", this.message);

            // 对阵
            json.put("opponent_one", this.opponent_one);
            json.put("opponent_two", this.opponent_two);

            // 比赛对手标签
            json.put("currentOpponentLabel", this.currentOpponentLabel);

            
        } catch (JSONException e) {
            LocalLog.e(TAG, "toJson() exception", e);
        }
        return json;
    }
    
    
    /**
     * Stores the toJson text under key in the given bundle and returns that same bundle.
     */
    public Bundle toBundle(Bundle bundle, String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }
    
    
    
    /**
     * Returns null for a null or empty object instead of a blank Match.
     */
    public static Match createFromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            Match retObject = new Match();
            retObject.fromJson(json);
            return retObject;
        }
        return null;
    }

    /**
     * Reads the string that toBundle stored. If it is not valid JSON, the exception is printed and
     * null is returned.
     */
    public static Match createFromBundle(Bundle bundle, String key) {
        try {
            return createFromJson(new JSONObject(bundle.getString(key)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
