/*
 * Holds one user's profile as public fields and converts it to and from org.json objects. fromJson
 * fills the fields from a server response, turning the avatar into a full URL or a gender-based
 * default image and deriving the job from school or company when none is sent. toJson writes back
 * only the fields that are set, and toBundle stores that JSON as a string so createFromJson can
 * rebuild a profile from it. getLocationName builds a display location either from a Zone object
 * or, when none is given, from the profile's own state, city and zone text.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID; every field is public and has no setter logic.
 */
public class Profile implements Serializable {
    /**
     * Log tag used when toJson hits a JSONException.
     */
    public static final String TAG = "Profile";
    private static final long serialVersionUID = 1L;

    /**
     * optInt leaves this 0 when the key is missing or not a number, and toJson writes it only when
     * greater than zero.
     */
    public int id;
    public String nickname;
    /**
     * Not set by fromJson; toJson sends it only when non-empty.
     */
    public String image;

    /**
     * zoneText and stateText are the texts read by the Zone-less branch of getLocationName.
     */
    public String zoneText;
    public String stateText;
    /**
     * toJson writes this under both the zhengjian_number and zhengjianNumber keys.
     */
    public String zhengjianNumber;

    public String cityText;    //市区,如南山区
    public String cityTextShort; //市，如深圳
    public String state;       //省ID，如广东
    public String zone;        //地区ID，如南山区
    public String city;        //市区清单，如南山区、福田区

    /**
     * After fromJson this holds a prefixed URL or a default image path; the server value is kept
     * as received only when it already starts with http in any letter case.
     */
    public String avatar;
    public String email;
    public String name;
    public String points;
    public String mobile;
    public String fullname;
    public String lastname;
    public String firstname;
    /**
     * Raw server text; isMale treats "true", "1" and "male" as male.
     */
    public String gender;
    public String company;
    public String school;
    /**
     * Derived by getJob when the server sends no job.
     */
    public String job;
    public String loginedField;
    /**
     * The boolean-text gender values; GENDER_MALE_1 and GENDER_FEMALE_0 below cover the numeric
     * form.
     */
    public static final String GENDER_MALE = "true";
    public static final String GENDER_FEMALE = "false";
    public static final String GENDER_MALE_1 = "1";
    public static final String GENDER_FEMALE_0 = "0";
    public String portraitUri;
    /**
     * Parsed with the pattern "yyyy-MM-dd kk:mm", where kk is the hour from 1 to 24.
     */
    public Date birthday;

    /**
     * Exact, case-sensitive comparison: "true", "1" and "male" give true, while "Male", null or
     * any other text gives false.
     */
    public boolean isMale() {
        return GENDER_MALE.equals(gender)
                || GENDER_MALE_1.equals(gender)
                || "male".equals(gender);
    }

    /**
     * Same rule as the instance isMale, for a gender string held outside a Profile.
     */
    public static boolean isMale(String male) {
        return GENDER_MALE.equals(male)
                || GENDER_MALE_1.equals(male)
                || "male".equals(male);
    }

    public static String getAvater(String avaterName) {
        if (TextUtils.isEmpty(avaterName)) {
            return null;
        }
        if (avaterName!=null){
        	if ( avaterName.startsWith("http://") || avaterName.startsWith("https://") ) {
        		return avaterName;
        	}
        }
        // A name that already holds mWebServer anywhere is returned as is, so feeding a result
        // back in does not prefix it twice.
        if(!(avaterName.contains(JSONInterface.mWebServer)) && !(avaterName.startsWith(JSONInterface.mWebServer))) {
            if (!avaterName.startsWith("/")) {
                avaterName = "/" + avaterName;
            }
            avaterName = JSONInterface.mWebServer + avaterName;
        }
        return avaterName;
    }

    /**
     * Overwrites fields from item; a null or empty object leaves every field untouched. Missing
     * string keys are read as "" before going through UnKnownValue.getValue.
     */
    public void fromJson(JSONObject item) {
        if (item != null && item.length() > 0) {
            id = item.optInt("id");
            name = UnKnownValue.getValue(item.optString("name", ""));
            fullname = UnKnownValue.getValue(item.optString("fullname", ""));
            firstname = UnKnownValue.getValue(item.optString("firstname", ""));
            lastname = UnKnownValue.getValue(item.optString("lastname", ""));
            points = UnKnownValue.getValue(item.optString("points", ""));
            avatar = UnKnownValue.getValue(item.optString("avatar", ""));
            nickname = UnKnownValue.getValue(item.optString("nickname", ""));
            gender = UnKnownValue.getValue(item.optString("gender", ""));
            // 无头像时按性别使用默认头像
            if (TextUtils.isEmpty(avatar) || TextUtils.equals(avatar, "null")) {
                // Only the exact texts "true" and "false" pick the boy or girl image; "1", "male"
                // or any other gender falls through to the unknown-gender image. An avatar that is
                // the literal text "null" is treated like a missing one.
                if (TextUtils.equals(gender, GENDER_MALE)) {
                    avatar = JSONInterface.avaterPre + "boy.gif";
                } else if (TextUtils.equals(gender, GENDER_FEMALE)) {
                    avatar = JSONInterface.avaterPre + "girl.gif";
                } else {  //默认保密
                    avatar = JSONInterface.avaterPre + "unknown-gender.gif";
                }
            } else {

                //微信绑定逻辑
                if ("WX".equals(item.optString("portraitImageName"))) {

                    // In the WX case the stored name is a path under a fixed external image host,
                    // so it gets one leading slash and is appended to that host.
                    if (!avatar.startsWith("/")) {
                        avatar = "/" + avatar;
                    }
                    //微信 图像需要拼接微信generate的路径
                    avatar = "http://wx.qlogo.cn/mmopen" + avatar;

                    // Drops a trailing "mid_WX", which is six characters; for example a URL ending
                    // in "/abc/mid_WX" ends in "/abc/" afterwards.
                    if (avatar.endsWith("mid_WX")) {
                        avatar = avatar.substring(0, avatar.length() - 6);
                    }

                } else if (!avatar.toLowerCase().startsWith("http")) {
                    // Relative names get one leading slash and the mServer prefix; the http test
                    // above ignores letter case.
                    if (!avatar.startsWith("/")) {
                        avatar = "/" + avatar;
                    }
                    avatar = JSONInterface.mServer + avatar;
                }

            }

            email = UnKnownValue.getValue(item.optString("email", ""));
            mobile = UnKnownValue.getValue(item.optString("mobile", ""));
            zoneText = UnKnownValue.getValue(item.optString("zoneText", ""));
            stateText = UnKnownValue.getValue(item.optString("stateText", ""));

            zhengjianNumber = UnKnownValue.getValue(item.optString("zhengjianNumber", ""));
            try {
                // A new SimpleDateFormat is made on each call and uses the default locale.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                String json_birthday = item.optString("birthday");
                // Text shorter than five characters clears birthday instead of being parsed; this
                // covers the empty string optString returns for a missing key and the four-letter
                // text "null".
                if (json_birthday != null && json_birthday.length() >= 5) {
                    // 获取生日设为Date格式
                    birthday = sf.parse(json_birthday);
                } else {
                    birthday = null;
                }
            } catch (ParseException e) {
                // A parse failure only prints the stack trace, so birthday keeps whatever value it
                // had before this call.
                e.printStackTrace();
            }
            company = UnKnownValue.getValue(item.optString("company", ""));
            school = UnKnownValue.getValue(item.optString("school", ""));
            // Must run after school and company are read, because getJob derives the job from
            // them.
            job = getJob(item.optString("job", ""), school, company);
            loginedField = item.optString("loginedField", "");
            city = UnKnownValue.getValue(item.optString("city", ""));
            state = UnKnownValue.getValue(item.optString("state", ""));
            zone = UnKnownValue.getValue(item.optString("zone", ""));  //如福田区、南山区
            cityText = UnKnownValue.getValue(item.optString("cityText", ""));  //市区名
            cityTextShort = UnKnownValue.getValue(item.optString("cityTextShort", ""));  //市名

            // 头像仅为服务器根路径时按性别使用默认头像
            if (TextUtils.equals(JSONInterface.mServer + "/", avatar)) {
                if (TextUtils.isEmpty(gender) || "null".equals(gender)) {    // 未知性别，保密
                    avatar = JSONInterface.mServer + "/img/unknown-gender.png";
                } else {
                    if ("true".equals(gender)) {
                        avatar = JSONInterface.mServer + "/img/boy.gif";
                    } else {
                        avatar = JSONInterface.mServer + "/img/girl.gif";
                    }
                }
            }

        }
    }

    /**
     * Writes only the fields that are set; the result can be passed back to fromJson, where the
     * boolean gender arrives as "true" or "false".
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            //no password
            if (id > 0) object.put("id", id);
            if (!UnKnownValue.ifUnknown(name)) object.put("name", name);
            if (!UnKnownValue.ifUnknown(fullname)) object.put("fullname", fullname);
            if (!UnKnownValue.ifUnknown(points)) object.put("points", points);
            if (!UnKnownValue.ifUnknown(firstname)) object.put("firstname", firstname);
            if (!UnKnownValue.ifUnknown(lastname)) object.put("lastname", lastname);
            if (!UnKnownValue.ifUnknown(nickname)) object.put("nickname", nickname);
            if (!UnKnownValue.ifUnknown(avatar)) object.put("avatar", avatar);
            if (!UnKnownValue.ifUnknown(email)) object.put("email", email);
            if (!UnKnownValue.ifUnknown(mobile)) object.put("mobile", mobile);
            // Uses the same pattern fromJson parses, so a round trip keeps minute precision.
            if (birthday != null) object.put("birthday", DateFormat.format("yyyy-MM-dd kk:mm", birthday));
            // Gender goes out as the boolean from isMale, so "1" and "male" both become true and
            // every other stored value becomes false.
            if (!UnKnownValue.ifUnknown(gender)) object.put("gender", isMale());
            if (!UnKnownValue.ifUnknown(company)) object.put("company", company);
            if (!UnKnownValue.ifUnknown(job)) object.put("job", job);
            if (!UnKnownValue.ifUnknown(school)) object.put("school", school);
            if (!UnKnownValue.ifUnknown(loginedField)) object.put("loginedField", loginedField);
            if (!UnKnownValue.ifUnknown(city)) object.put("city", city);
            if (!UnKnownValue.ifUnknown(zone)) object.put("zone", zone);
            if (!UnKnownValue.ifUnknown(state)) object.put("state", state);
            if (!UnKnownValue.ifUnknown(cityText)) object.put("cityText", cityText);
            if (!UnKnownValue.ifUnknown(cityTextShort)) object.put("cityTextShort", cityTextShort);
            if (!UnKnownValue.ifUnknown(zoneText)) object.put("zoneText", zoneText);
            if (!UnKnownValue.ifUnknown(stateText)) object.put("stateText", stateText);
            if (!UnKnownValue.ifUnknown(zhengjianNumber)) object.put("zhengjian_number", zhengjianNumber);
            // Same value as the line above, under the camelCase key that fromJson reads.
            if (!UnKnownValue.ifUnknown(zhengjianNumber)) object.put("zhengjianNumber", zhengjianNumber);
            if(image != null && image.length() > 0)
            	object.put("image", image);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding the keys written before the
            // failure.
            LocalLog.e(TAG, "toJson()", e);
        }
        return object;
    }

    /**
     * When jobIn is unknown, a known school yields the student label, otherwise a known company
     * yields the worker label; a known jobIn is returned unchanged. Example: empty job with both
     * school and company set gives the student label, since school is checked first. The labels
     * come from SportsApp.mApplicatonContext, so that context must be non-null when fromJson runs.
     */
    private String getJob(String jobIn, String schoolIn, String companyIn) {
        String worker = SportsApp.mApplicatonContext.getString(R.string.job_worker);
        String student = SportsApp.mApplicatonContext.getString(R.string.job_student);
        String jobOut = jobIn;
        if (UnKnownValue.ifUnknown(jobOut)) {
            // 为empty
            if (UnKnownValue.ifUnknown(schoolIn)) {  // Nothing
                if (!UnKnownValue.ifUnknown(companyIn)) {
                    jobOut = worker;
                }
            } else { // 学生
                jobOut = student;
            }
            jobOut = UnKnownValue.getValue(jobOut);
        }
        return jobOut;
    }

    /**
     * Stores the text of toJson under key in the given bundle and returns that same bundle; a
     * profile is rebuilt by parsing the string and passing it to createFromJson.
     */
    public Bundle toBundle(Bundle b, String key) {
        b.putString(key, toJson().toString());
        return b;
    }

    /**
     * A null or empty obj yields a Profile with default field values.
     */
    public static Profile createFromJson(JSONObject obj) {
        Profile p = new Profile();
        p.fromJson(obj);
        return p;
    }

    /*
    * 根据区域判断地区名称
    */
    public String getLocationName(Context context, Zone areas) {
        // Passes this profile, so the Zone-less branch reads this object's texts.
        return getLocationName(context, this, areas);
    }

    /*
   * 根据区域判断地区名称，无区域时使用资料中的省市区文本
   */
    public static String getLocationName(Context context, Profile profile, Zone areas) {
        // Collects the known parts and stays null when none of them is known.
        String location = null;
        if (areas == null) {
            if (profile != null) {
                // zoneText must be non-null since trim is called on it. Without zone text the
                // result is state and city separated by a space; otherwise state and city run
                // together, then a space and the zone, so "A", "B", "C" give "AB C".
                if (TextUtils.isEmpty(profile.zoneText.trim())) {
                    return (profile.stateText + " " + profile.cityText).trim();
                } else {
                    return (profile.stateText + profile.cityText + " " + profile.zoneText).trim();
                }
            } else {
                return "";
            }
        } else {
            // With areas non-null, province and city are always read, so both must be non-null;
            // area is optional and only adds a third part.
            if (areas.area == null) {
                if (!UnKnownValue.ifUnknown(areas.province.district)) {
                    location = areas.province.district;
                }
                if (!UnKnownValue.ifUnknown(areas.city.district)) {
                    if (location == null) {
                        // When the province is unknown the result begins with the separator
                        // string; the final trim removes it only if that string is whitespace.
                        location = context.getString(R.string.space) + areas.city.district;
                    } else {
                        location = location + context.getString(R.string.space) + areas.city.district;
                    }
                }

            } else {
                if (!UnKnownValue.ifUnknown(areas.province.district)) {
                    location = areas.province.district;
                }
                if (!UnKnownValue.ifUnknown(areas.city.district)) {
                    if (location == null) {
                        location = context.getString(R.string.space) + areas.city.district;
                    } else {
                        location = location + context.getString(R.string.space) + areas.city.district;
                    }
                }
                if (!UnKnownValue.ifUnknown(areas.area.district)) {
                    if (location == null) {
                        location = context.getString(R.string.space) + areas.area.district;
                    } else {
                        location = location + context.getString(R.string.space) + areas.area.district;
                    }
                }
            }
        }
        location = UnKnownValue.getValue(location).trim();
        return location;
    }
}
