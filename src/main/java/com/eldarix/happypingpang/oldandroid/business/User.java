/*
 * Represents a user parsed from two JSON shapes. createFromContest builds one from enrollment
 * data, filling a fresh Profile and Credit and turning the avatar into an absolute address.
 * fromJson reads the full user record, unwraps an optional outer "user" layer and hands profile,
 * roles and credit to their own parsers. toJson writes the fromJson shape, and the Bundle helpers
 * keep that JSON as a string under a caller-given key. The constructor creates roleList, which
 * fromJson clears and refills.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    private static final String TAG = "User";

    private static final long serialVersionUID = 1L;

    public int id;
    public String username;
    /**
     * Set only by createFromContest, where created receives the same raw text; fromJson sets
     * created alone.
     */
    public String doubleCreate;
    public int buddyAmount;
    public int colonyAmount;
    public int enrolledContestAmount;
    public int topicNum;
    public boolean hasEnrolled;
    public int points;
    public Credit credit;
    /**
     * Parsed with the pattern "yyyy年MM月dd日", and toJson writes it back with that same pattern.
     */
    public Date loggedDatetime;
    public Profile profile;
    public String created;
    public List<UserRole> roleList;
    public boolean isGamed;
    public String signStatus;
    public String password;
    public String modified;
    public String enroll_type;
    /**
     * 测试下载app的孬好 专用的标志位。
     */
    public String appHppUser;

    public User() {
        roleList = new ArrayList<UserRole>();
    }

    // 从报名数据里面取数据。
    public static User createFromContest(JSONObject json) {
        // json must be non-null here, unlike createFromJson, which filters out null and empty
        // input.
        User u = new User();
        u.id = json.optInt("user_id");
        u.profile = new Profile();
        u.username = json.optString("username");
        u.profile.nickname = json.optString("fullname");
        u.profile.avatar = json.optString("avatar");
        u.profile.cityText = json.optString("city");

        u.credit = new Credit();
        u.credit.amount = json.optInt("amount");
        u.doubleCreate = json.optString("created");
        u.enroll_type = json.optString("enroll_type");

        u.profile.gender = json.optString("gender");

        u.created = json.optString("created");

        // With no usable avatar, a default image is chosen by gender, which arrives as the text
        // "true" or "false". For example, gender "true" gives avaterPre plus "boy.gif", and any
        // other value gives the unknown-gender image.
        if (TextUtils.isEmpty(u.profile.avatar) || TextUtils.equals(u.profile.avatar, "null")) {

            if (TextUtils.equals(u.profile.gender, "true")) {
                u.profile.avatar = JSONInterface.avaterPre + "boy.gif";

            } else if (TextUtils.equals(u.profile.gender, "false")) {
                u.profile.avatar = JSONInterface.avaterPre + "girl.gif";
            } else {
                u.profile.avatar = JSONInterface.avaterPre + "unknown-gender.gif";
            }

        } else {
            // 有时候过来的avatar格式不对，S硬地补正确。
            if (u.username.startsWith("WX_")) {
                // For usernames starting "WX_", the avatar gets a leading slash and then the fixed
                // host prefix: "abc" becomes "/abc" and then that prefix plus "/abc". A trailing
                // "mid_WX" is then cut off by removing exactly its six characters.
                if (!u.profile.avatar.startsWith("/"))
                    u.profile.avatar = "/" + u.profile.avatar;
                u.profile.avatar = "http://wx.qlogo.cn/mmopen" + u.profile.avatar;

                // 如果小头像地址，后面画蛇添足地再加了mid_WX，去掉。
                if (u.profile.avatar.endsWith("mid_WX"))
                    u.profile.avatar = u.profile.avatar.substring(0,
                            u.profile.avatar.length() - 6);

            } else if (u.username.startsWith("QQ_")) {
                // Absolute http addresses are kept as they are. A relative one gets a leading
                // slash and then the fixed prefix, so "a/b" becomes "/a/b" with the prefix in
                // front.
                if (!u.profile.avatar.startsWith("/") && !u.profile.avatar.startsWith("http://"))
                    u.profile.avatar = "/" + u.profile.avatar;
                if (!u.profile.avatar.startsWith("http://"))
                    u.profile.avatar = "http://qzapp.qlogo.cn/qzapp" + u.profile.avatar;

                // 因为qq小头像地址，后面是不带日期的。
                // 如果小头像地址，后面画蛇添足地再加了mid_QQ，去掉。
                if (u.profile.avatar.endsWith("mid_QQ"))
                    u.profile.avatar = u.profile.avatar.substring(0,
                            u.profile.avatar.length() - 7);

                // "/50" is added only once, so an address that already ends with it stays
                // unchanged.
                if (!u.profile.avatar.endsWith("/50"))
                    u.profile.avatar = u.profile.avatar + "/50";

            } else {
                // The check ignores case, so any address beginning with http, https included, is
                // kept; anything else is rooted at JSONInterface.mServer.
                if (!u.profile.avatar.toLowerCase().startsWith("http")) {
                    if (!u.profile.avatar.startsWith("/"))
                        u.profile.avatar = "/" + u.profile.avatar;
                    u.profile.avatar = JSONInterface.mServer + u.profile.avatar;

                }
            }
        }

        return u;
    }

    public void fromBundle(final Bundle bundle, final String key) {
        try {
            final JSONObject json = new JSONObject(bundle.getString(key));
            fromJson(json);
        } catch (JSONException e) {
            LocalLog.e(TAG, "exception when parse from a bundle to a game", e);
        }
    }

    public void fromJson(JSONObject json) {

        // 注意，有的时候，多加了一层。
        if (json.has("user")) {

            // When an outer "user" key exists, enroll_type comes from the outer object and every
            // other field from the inner one. If the inner value is not an object, nothing more is
            // read.
            this.enroll_type = json.optString("enroll_type");
            json = json.optJSONObject("user");

        }

        if (json == null) {
            return;
        }

        this.id = json.optInt("id");
        // A zero or missing id falls back to "opponent_id".
        if (id == 0)
            id = json.optInt("opponent_id");

        this.isGamed = json.optBoolean("isGamed");

        this.username = json.optString("username", "");
        this.buddyAmount = json.optInt("buddyAmount", 0);
        this.colonyAmount = json.optInt("colonyAmount", 0);
        this.enrolledContestAmount = json.optInt("enrolledContestAmount", 0);
        this.topicNum = json.optInt("topicNum", 0);
        this.hasEnrolled = json.optBoolean("hasEnrolled", false);
        this.signStatus = json.optString("signStatus");

        this.created = json.optString("created");
        this.modified = json.optString("modified");
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            String dateLoggedDatetime = json.optString("loggedDatetime");
            // Missing text, or text of five characters or fewer, sets loggedDatetime to null. Text
            // that fails to parse is printed and leaves the earlier value.
            if (dateLoggedDatetime != null && dateLoggedDatetime.length() > 5) {
                this.loggedDatetime = format.parse(dateLoggedDatetime);
            } else {
                this.loggedDatetime = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.points = json.optInt("points");

        this.profile = Profile.createFromJson(json.optJSONObject("profile"));

        // The list is cleared before it is refilled, so repeated calls don't pile up roles from
        // earlier records.
        if (roleList == null)
            roleList = new ArrayList<UserRole>();
        roleList.clear();
        final JSONArray jsonRoles = json.optJSONArray("roles");
        if (jsonRoles != null) {
            for (int i = 0, size = jsonRoles.length(); i < size; ++i) {
                final UserRole role = UserRole.createFromJson(jsonRoles.optJSONObject(i));
                roleList.add(role);
            }
        }

        this.credit = Credit.createFromJson(json.optJSONObject("credit"));

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("username", username);
            // A null credit or profile is left out rather than written as JSON null.
            if (credit != null) {
                json.put("credit", credit.toJson());
            }
            json.put("points", points);

            json.put("buddyAmount", buddyAmount);
            json.put("colonyAmount", colonyAmount);
            json.put("enrolledContestAmount", enrolledContestAmount);
            json.put("topicNum", topicNum);
            json.put("hasEnrolled", hasEnrolled);
            json.put("signStatus", signStatus);
            json.put("isGamed", this.isGamed);
            if (loggedDatetime != null) {
                json.put("loggedDatetime",
                        DateFormat.format("yyyy年MM月dd日", this.loggedDatetime));
            }
            if (profile != null) {
                json.put("profile", profile.toJson());
            }
            JSONArray jsonRoles = new JSONArray();
            if (roleList != null) {
                for (int i = 0, size = roleList.size(); i < size; ++i) {
                    jsonRoles.put(roleList.get(i).toJson());
                }
            }
            json.put("roles", jsonRoles);

        } catch (Exception e) {
            // Any failure is printed, and the JSON filled up to that point is returned.
            e.printStackTrace();
        }
        return json;
    }

    public Bundle toBundle(final Bundle bundle, final String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }

    public static User createFromBundle(final Bundle bundle, final String key) {
        try {
            final String str = bundle.getString(key);

            // A missing or empty string returns null without any attempt to parse.
            if (str != null && !str.isEmpty()) {
                final JSONObject json = new JSONObject(bundle.getString(key));
                return createFromJson(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static User createFromJson(final JSONObject json) {
        if (json == null || json.length() <= 0) {
            return null;
        }
        User u = new User();
        u.fromJson(json);
        return u;
    }
}
