/*
 * Models a team read from two JSON shapes. fromContestJson reads enrollment data: colony_name, the
 * raw created text, and members built by User.createFromContest. fromJson reads the full team
 * record, turns the logo into an upload-server address, parses the creation time and collects
 * members from whichever member field is present. toJson writes the fromJson shape, and the Bundle
 * methods keep that JSON as a string under a caller-given key. The constructor creates memberList,
 * which fromJson appends to.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.oldandroid.utils.JsonUtil;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {
    private static final String TAG = "Team";
    /** 球队id **/
    public int id;
    public int clubId;
    /** 球队名称 **/
    public String name;
    /** 上下级球队的数量 **/
    public int subLeagueCount;
    public int subGroupCount;
    public int subCircleCount;
    public int subTeamCount;
    /** 球队成员的数量 **/
    public int totalMemberCount;
    public int level;
    /** 球队的省市 : 北京 **/
    public String stateText;
    /** 球队的区 : 丰台区 **/
    public String zoneText;
    /** 球队的城市 : 都真市 **/
    public String cityText;
    /** 球队的队标 **/
    public String logo;
    public User user;
    public List<User> memberList;

    public int enrollCount;
    public int appCount;
    public int allAmount = 0;

    //报名费
    public double enroll_cost;
    //1免费 2付费
    public int payment_type;

    public Date created;
    /**
     * Set only by fromContestJson and kept as raw text, whereas created holds a parsed time and is
     * set only by fromJson.
     */
    public String doubleCreate;//报名数据里的创建时间，和上面的不同！

    /**
     * Unlike fromJson, this accepts an empty object and returns a team with default fields and an
     * empty member list.
     */
    public static Team fromContestJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Team mTeam = new Team();

        mTeam.id = json.optInt("id");
        mTeam.doubleCreate = json.optString("created");
        mTeam.name = json.optString("colony_name");
        mTeam.cityText = json.optString("cityText");
        JSONArray memberArray = json.optJSONArray("members");


        mTeam.enrollCount = json.optInt("enrollCount");
        mTeam.appCount = json.optInt("appCount");
        mTeam.allAmount = json.optInt("amount");
        mTeam.enroll_cost = json.optDouble("enroll_cost");
        mTeam.payment_type = json.optInt("payment_type");
        // The list is replaced before the member check, so the result has a non-null list even
        // when "members" is absent.
        mTeam.memberList = new ArrayList<User>();

        if (memberArray == null) {
            return mTeam;
        }

        for (int i = 0; i < memberArray.length(); i++) {
            JSONObject memberJson = memberArray.optJSONObject(i);
            // Each member goes through createFromContest, which reads user_id, fullname and avatar
            // keys rather than the keys User.fromJson reads.
            User tmpUser = User.createFromContest(memberJson);
            mTeam.memberList.add(tmpUser);
        }
        return mTeam;
    }

    public void fromJson(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return;
        }
        id = json.optInt("id");
        clubId = json.optInt("clubId");
        name = json.optString("name");
        // Enrollment-style records carry the name under "colony_name", so that key is the fallback
        // when "name" is empty or missing.
        if (TextUtils.isEmpty(name)) {
            name = json.optString("colony_name");
        }

        subLeagueCount = json.optInt("subLeagueCount");
        subGroupCount = json.optInt("subGroupCount");
        subCircleCount = json.optInt("subCircleCount");
        subTeamCount = json.optInt("subTeamCount");
        totalMemberCount = json.optInt("totalMemberCount");
        level = json.optInt("level");

        enrollCount = json.optInt("enrollCount");
        appCount = json.optInt("appCount");

        stateText = json.optString("stateText");
        zoneText = json.optString("zoneText");
        cityText = json.optString("cityText");
        logo = json.optString("logo");
        allAmount = json.optInt("amount");
        enroll_cost = json.optDouble("enroll_cost");
        payment_type = json.optInt("payment_type");

        // Turns a relative logo into an absolute one: for example, "img/a.png" becomes
        // "/img/a.png" and then gets the upload server prefix in front. An empty logo becomes the
        // prefix plus "/", and a logo that already contains the prefix anywhere is kept as it is.
        if (!logo.contains(JSONInterface.mUpuloadServer)) {
            if (!logo.startsWith("/")) {
                logo = "/" + logo;
            }
            logo = JSONInterface.mUpuloadServer + logo;
        }

        String dateCreateTime = json.optString("created");
        // A missing key gives an empty string, which fails to parse; the exception is printed and
        // created keeps its earlier value.
        if (dateCreateTime != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
            try {
                created = format.parse(dateCreateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonUser = json.optJSONObject("user");
        if (jsonUser != null && json.length() > 0) {
            user = User.createFromJson(jsonUser);
        }

        // Members come from the "members" array, else a "players" array, else a "members" object
        // whose values are users under the names JsonUtil.getNames returns. When none of these is
        // present, the list is left as it was.
        JSONArray jsonMembers = json.optJSONArray("members");
        if (jsonMembers == null) {
            jsonMembers = json.optJSONArray("players");
        }

        if (jsonMembers == null) {
            // 成员也可能是以键值对象的形式给出
            JSONObject jsonMemberMap = json.optJSONObject("members");
            if (jsonMemberMap != null) {
                String names[] = JsonUtil.getNames(jsonMemberMap);
                for (String name : names) {
                    // This local user shadows the field, so the owner parsed above is not
                    // replaced.
                    User user = User.createFromJson(jsonMemberMap.optJSONObject(name));
                    memberList.add(user);
                }
            }
        } else {
            // Entries are appended, not substituted, so calling fromJson twice on one team lists
            // the members twice.
            for (int i = 0, size = jsonMembers.length(); i < size; i++) {
                User user = User.createFromJson(jsonMembers.optJSONObject(i));
                memberList.add(user);
            }
        }
    }

    public Team() {
        allAmount = 0;
        memberList = new ArrayList<User>();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("clubId", clubId);
            json.put("name", name);
            if (user != null) {
                json.put("user", user.toJson());
            }
            json.put("subLeagueCount", subLeagueCount);
            json.put("subGroupCount", subGroupCount);
            json.put("subCircleCount", subCircleCount);
            json.put("subTeamCount", subTeamCount);
            json.put("totalMemberCount", totalMemberCount);
            json.put("level", level);

            json.put("stateText", stateText);
            json.put("zoneText", zoneText);
            json.put("cityText", cityText);

            json.put("logo", logo);

            json.put("enrollCount", enrollCount);
            json.put("appCount", appCount);

            // optDouble yields NaN for a missing cost, and org.json rejects NaN, so such a cost is
            // left out instead of aborting the remaining puts.
            if (!Double.isNaN(enroll_cost)) {
                json.put("enroll_cost", enroll_cost);
            }
            json.put("payment_type", payment_type);

            if (created != null) {
                json.put("created", DateFormat.format("yyyy-MM-dd kk:mm", created));
            }
            JSONArray jsonMembers = new JSONArray();

            for (int i = 0, size = memberList.size(); i < size; i++) {
                jsonMembers.put(memberList.get(i).toJson());
            }
            json.put("members", jsonMembers);
        } catch (JSONException e) {
            LocalLog.e(TAG, "team.toJson(), JSONException", e);
        }

        return json;
    }

    /**
     * Fills this team in place; a malformed string is only printed and leaves the fields
     * unchanged.
     */
    public void fromBundle(final Bundle bundle, final String key) {
        try {
            final JSONObject json = new JSONObject(bundle.getString(key));
            fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Bundle toBundle(final Bundle bundle, final String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }

    public static Team createFromJson(final JSONObject json) {
        if (json == null || json.length() <= 0) {
            return null;
        }
        Team team = new Team();
        team.fromJson(json);
        return team;
    }

    /**
     * Any exception while parsing the stored string gives null, and so does empty JSON.
     */
    public static Team createFromBundle(final Bundle bundle, final String key) {
        try {
            final JSONObject json = new JSONObject(bundle.getString(key));
            return createFromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
