/*
 * Holds one competitor (a player, a doubles pair or a team) as read from and written to server
 * JSON. createFromJson rejects null or empty objects and then calls fromJson. fromJson copies the
 * flat keys, builds a User or Team from the "type" key, parses the created date and recursively
 * parses nested players. It then uses dtype to rebuild team data and to replace the user from a
 * nested "user" object. toJson writes the flat fields back plus one nested part chosen by dtype,
 * with the same date pattern, so created survives a round trip.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Opponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These dtype values select the nested structure in fromJson and toJson; DTYPE_TEAM is also
     * matched against the separate "type" key.
     */
    public static final String DTYPE_PLAYER = "player";

    public static final String DTYPE_DOUBLE = "double";

    public static final String DTYPE_TEAM = "team";

    public int id;

    public String dtype;

    public int colony_id;

    public String colony_name;// 队伍（团体）名称

    public String remark;// 队伍（团体）备注项

    public boolean is_giveup;// 是否已退出选手（球手）

    public int score; // 比赛积分
    
    /**
     * This is the sort key for OppnentSortByRank.
     */
    public int rank;
    
    public String enroll_ranking;//入会积分
    
    public String colonyName;//所属会名
    
    public String fullname;//真实姓名
    
    /**
     * fromJson overwrites this default with false when the JSON has no canCancel, because
     * optBoolean falls back to false.
     */
    public boolean canCancel = true;//是否能取消
    
    public String enrollType;//球手入会形式

    public User user;

    public Team team;

    public TeamColony teamColony;

    /**
     * Set only when the JSON carries a "players" or "player" array; toJson reads the first two
     * entries for a double.
     */
    public Opponent[] players;

    public String nickname;
    
    /**
     * Also copied into user.credit.amount when a nested user object reports zero credit.
     */
    public int credit;//球员积分

    public String avatar;//选手头像
    
    public boolean gender;//选手性别
    
    /**
     * Stays null when the created string has five characters or fewer, or fails to parse.
     */
    public Date created;//入会时间
    
    
    /**
     * Missing keys leave ints at 0, booleans false and strings empty, because the opt getters
     * return those defaults instead of throwing.
     */
    public void fromJson(JSONObject json) {
        this.id = json.optInt("id");
        this.dtype = json.optString("dtype");
        this.colony_id = json.optInt("colony_id");
        this.colony_name = json.optString("colony_name");
        this.avatar = json.optString("avatar");
        this.colonyName = json.optString("colonyName");
        this.remark = json.optString("remark");
        this.nickname = json.optString("nickname");
        this.is_giveup = json.optBoolean("is_giveup");
        this.score = json.optInt("score");
        this.rank = json.optInt("rank");
        this.credit = json.optInt("credit");

        this.enroll_ranking = json.optString("enroll_ranking");

        this.canCancel = json.optBoolean("canCancel");
        
        this.enrollType = json.optString("enrollType");
        this.gender = json.optBoolean("gender");
        this.fullname = json.optString("fullname");

        // Any exception while building the user or team is caught and dropped, so the date and
        // players are still parsed.
        try {
            String type = json.optString("type");

            if (TextUtils.equals(DTYPE_TEAM, type)) {
                team = Team.createFromJson(json);
            } else {
                // Without a team type, a User is assembled from the flat keys of this same object;
                // its id is set only when user_id is present.
                user = new User();
                if (json.has("user_id")) {
                    user.id = json.optInt("user_id");
                }
                user.credit = new Credit();
                user.credit.amount = json.optInt("credit");
                user.profile = new Profile();
                user.profile.avatar = json.optString("avatar");

                // The avatar path gets a leading slash before the server prefix is added, e.g.
                // "img/a.png" becomes JSONInterface.mServer + "/img/a.png".
                if (!user.profile.avatar.startsWith("/")) {
                    user.profile.avatar = "/" + user.profile.avatar;
                }
                user.profile.avatar = JSONInterface.mServer + user.profile.avatar;
                user.profile.nickname = json.optString("nickname");
                user.profile.fullname = json
                        .optString("fullname");
            }

        } catch (Exception e) {

        }

        String strCreated = json.optString("created");
        if (strCreated != null && strCreated.length() > 5) {
            // The pattern matches the one toJson writes, so a serialized created value parses
            // back.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd kk:mm"); // 小写k表示[1-24]
            try {
                this.created = format.parse(strCreated);
            } catch (ParseException e) {
                LocalLog.e("Opponent", "exception when parse date = " + strCreated, e);
            }
        }

        // The plural key wins and "player" is only a fallback; each element goes through
        // createFromJson, so a null or empty element leaves a null slot.
        JSONArray jPlayers = json.optJSONArray("players");
        if (jPlayers == null) {
            jPlayers = json.optJSONArray("player");
        }
        if (jPlayers != null) {
            this.players = new Opponent[jPlayers.length()];
            for (int i = 0; i < jPlayers.length(); i++) {
                this.players[i] = Opponent.createFromJson(jPlayers
                        .optJSONObject(i));
            }
        }
        // For teams the nested teamColony object is used when present, otherwise the whole object;
        // team is rebuilt from it, replacing any team built above.
        if (this.dtype.equals(DTYPE_TEAM)) {
            JSONObject jsonTC = json.optJSONObject("teamColony");
            if (jsonTC == null) {
                jsonTC = json;
            }
            this.teamColony = TeamColony.parse(jsonTC);
            this.team = Team.createFromJson(jsonTC);

            // A nested user object replaces the user built above. When Utils.ifUrlValid rejects
            // its avatar, the top-level avatar is used instead, with the server prefix added
            // unless it already contains it.
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                user = User.createFromJson(userJson);
                if (!Utils.ifUrlValid(user.profile.avatar)) {
                    String avatar = json.optString("avatar");
                    if (avatar != null && avatar.length() > 0) {
                        if (!avatar.contains(JSONInterface.mServer)) {
                            if (!avatar.startsWith("/")) {
                                avatar = "/" + avatar;
                            }
                            avatar = JSONInterface.mServer + avatar;
                        }
                        user.profile.avatar = avatar;
                    }
                }
                // A missing credit object is created so the zero check below cannot hit null; a
                // zero amount is then filled from this opponent's credit.
                if (user.credit == null) {
                    Credit credit = new Credit();
                    user.credit = credit;
                }
                if (user.credit.amount == 0) {
                    user.credit.amount = this.credit;
                }
            }
        } else {
            // Same user fallback as the team branch, with the credit step placed before the avatar
            // step.
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                user = User.createFromJson(userJson);
                if (user.credit == null) {
                    Credit credit = new Credit();
                    user.credit = credit;
                }
                if (user.credit.amount == 0) {
                    user.credit.amount = this.credit;
                }
                if (!Utils.ifUrlValid(user.profile.avatar)) {
                    String avatar = json.optString("avatar");
                    if (avatar != null && avatar.length() > 0) {
                        if (!avatar.contains(JSONInterface.mServer)) {
                            if (!avatar.startsWith("/")) {
                                avatar = "/" + avatar;
                            }
                            avatar = JSONInterface.mServer + avatar;
                        }
                        user.profile.avatar = avatar;
                    }
                }
            }
        }
    }
    
    /**
     * Exceptions are logged and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonOp = new JSONObject();
        try {
            jsonOp.put("id", this.id);
            jsonOp.put("dtype", this.dtype);
            jsonOp.put("colony_id", this.colony_id);
            jsonOp.put("colony_name", this.colony_name);
            jsonOp.put("remark", this.remark);
            jsonOp.put("is_giveup", this.is_giveup);
            jsonOp.put("score", this.score);
            jsonOp.put("nickname", this.nickname);
            jsonOp.put("rank", this.rank);
            jsonOp.put("colonyName", this.colonyName);
            jsonOp.put("fullname", this.fullname);
            jsonOp.put("avatar", this.avatar);
            jsonOp.put("credit", this.credit);
            jsonOp.put("enroll_ranking", this.enroll_ranking);
            jsonOp.put("canCancel", this.canCancel);
            jsonOp.put("enrollType", this.enrollType);
            if (this.created != null) {
                jsonOp.put("created", DateFormat.format("yyyy-MM-dd kk:mm", this.created));
            }
            // Only one nested part is written: the team under the teamColony key, exactly two
            // players for a double, or the user otherwise. A double therefore needs at least two
            // entries in players.
            if (this.dtype.equals(DTYPE_TEAM)) {
                jsonOp.put("teamColony", this.team.toJson());
            } else if (dtype.equals(DTYPE_DOUBLE)) {
                JSONArray jsonPlayers = new JSONArray();
                jsonPlayers.put(0, this.players[0].toJson());
                jsonPlayers.put(1, this.players[1].toJson());
                jsonOp.put("players", jsonPlayers);
            } else {
                jsonOp.put("user", this.user.toJson());
            }
        } catch (Exception e) {
            LocalLog.e("Opponent", "toJson() exception", e);
        }
        return jsonOp;
    }

    /**
     * Returns null for a null or key-less object, so callers and the players loop must handle
     * null.
     */
    public static Opponent createFromJson(final JSONObject jsonOp) {
        if (jsonOp == null || jsonOp.length() <= 0) {
            return null;
        }
        Opponent op = new Opponent();
        op.fromJson(jsonOp);
        return op;
    }

}
