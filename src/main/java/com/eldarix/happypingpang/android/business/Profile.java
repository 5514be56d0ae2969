/*
 * Holds a user's profile, fills it from a server JSON object and writes it back as JSON, with
 * helpers for avatar URLs and a place name. fromJson reads each field through
 * UnKnownValue.getValue, turns avatar into a URL under JSONInterface.mServer or a gender-based
 * default image, parses birthday and derives job from school or company. toJson does the reverse
 * and skips fields that UnKnownValue.ifUnknown reports as unknown; toBundle and createFromJson
 * wrap these two. getLocationName builds a place label either from the profile's text fields or
 * from a Zone's districts.
 */
package com.eldarix.happypingpang.android.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "Profile";

	public int id;
	public String name;
	public String fullname;
	public String firstname;
	public String lastname;
	public String points;
	/** 头像支持多种形式*/
	public String avatar;

	public String nickname;
	public String gender; // 性别（0女1男)
	public static final String GENDER_MALE_1 = "1";
	public static final String GENDER_MALE = "true";
	public static final String GENDER_FEMALE = "false";
	public static final String GENDER_FEMALE_0 = "0";

	public String email;
	public String mobile;
    public Date birthday;
    public String company;
	public String job;
    public String school;
    public String loginedField;
    public String city;
    public String state;
    public String stateText;//省份
    public String zone;
    public String zoneText;//市
    public String cityText;
    public String cityTextShort;
	public String image; //liaoba 头像url

	public String zhengjianNumber; 
	/**
	 * Only "true", "1" and "male" count as male; any other value, including null, gives false.
	 */
	public boolean isMale() {
		return (GENDER_MALE.equals(gender) || GENDER_MALE_1.equals(gender) || "male".equals(gender));
	}

    /**
     * An empty value gives the unknown-gender image under avaterPre. A value that already contains
     * mServer or starts with avaterPre is returned unchanged. Any other value is appended to
     * mServer, with "/" inserted when it is missing, so "img/a.png" becomes mServer +
     * "/img/a.png".
     */
    public static String getAvater(String value){
    	if (TextUtils.isEmpty(value)) {
			return JSONInterface.avaterPre+"unknown-gender.gif";
		}else if(value.contains(JSONInterface.mServer)||value.startsWith(JSONInterface.avaterPre)){
			return value;
		}else if (value.startsWith("/")) {
			return JSONInterface.mServer + value;
		}else {
			return JSONInterface.mServer + "/" + value;
		}
    }
    
	public void fromJson(JSONObject jsonObject) {
        // A null or empty object returns at once and leaves every field as it was.
        if (jsonObject == null || jsonObject.length() <= 0) {
			return;
		}
        // optInt gives 0 when the key is missing or not numeric.
        id = jsonObject.optInt("id");

		name = UnKnownValue.getValue(jsonObject.optString("name", ""));
		fullname = UnKnownValue.getValue(jsonObject.optString("fullname", ""));
		firstname = UnKnownValue.getValue(jsonObject.optString("firstname", ""));
		lastname = UnKnownValue.getValue(jsonObject.optString("lastname", ""));
		points = UnKnownValue.getValue(jsonObject.optString("points", ""));
		avatar = UnKnownValue.getValue(jsonObject.optString("avatar", ""));
		nickname = UnKnownValue.getValue(jsonObject.optString("nickname", ""));
		gender = UnKnownValue.getValue(jsonObject.optString("gender", ""));
		// A value other than the text "null" that does not start with "http" in any letter case
		// gets a leading "/" if needed and then mServer as a prefix, so "up/1.jpg" becomes mServer
		// + "/up/1.jpg".
		if(!TextUtils.isEmpty(avatar)&&!TextUtils.equals(avatar,"null")){
			if (!avatar.toLowerCase().startsWith("http")) {
				if (!avatar.startsWith("/")) {
					avatar = "/" + avatar;
				}
				avatar = JSONInterface.mServer + avatar;
			}
		}else{
			// Only "true" and "false" are tested here, so gender "1" or "0" falls through to the
			// unknown-gender image.
			if (TextUtils.equals(gender,"true")) {
				avatar = JSONInterface.avaterPre+"boy.gif";
			}else if (TextUtils.equals(gender,"false")) {
				avatar = JSONInterface.avaterPre+"girl.gif";
			}else{
				avatar = JSONInterface.avaterPre+"unknown-gender.gif";
			}
		}
		email = UnKnownValue.getValue(jsonObject.optString("email", ""));
		mobile = UnKnownValue.getValue(jsonObject.optString("mobile", ""));
		zoneText = UnKnownValue.getValue(jsonObject.optString("zoneText", ""));
		stateText = UnKnownValue.getValue(jsonObject.optString("stateText", ""));
		zhengjianNumber = UnKnownValue.getValue(jsonObject.optString("zhengjianNumber", ""));
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			String timeStr = jsonObject.optString("birthday");
			// A missing key reads as "", so it clears birthday, as does any string shorter than 5
			// characters. A longer string that does not match the pattern prints the
			// ParseException and leaves birthday at its earlier value.
			if (timeStr != null && timeStr.length() >= 5) {
				birthday = format.parse(timeStr);
			} else {
				birthday = null;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		company = UnKnownValue.getValue(jsonObject.optString("company", ""));
		school = UnKnownValue.getValue(jsonObject.optString("school", ""));
		// This must run after school and company are read, because getJob falls back on them.
		job = getJob(jsonObject.optString("job", ""), school, company);
		// This is the only field not passed through UnKnownValue.getValue, so it stays "" when the
		// key is missing.
		loginedField = jsonObject.optString("loginedField", "");
		city = UnKnownValue.getValue(jsonObject.optString("city", ""));
		state = UnKnownValue.getValue(jsonObject.optString("state", ""));
		zone = UnKnownValue.getValue(jsonObject.optString("zone", ""));
		cityText = UnKnownValue.getValue(jsonObject.optString("cityText", ""));
		cityTextShort = UnKnownValue.getValue(jsonObject.optString("cityTextShort", ""));
		
		// An avatar of just "/" ends up as mServer + "/". That case is replaced by an image under
		// mServer + "/img/": unknown-gender when gender is empty or "null", boy for "true", and
		// girl for any other value.
		if (TextUtils.equals(JSONInterface.mServer+"/", avatar)) {
			if (TextUtils.isEmpty(gender)||"null".equals(gender)) {
					avatar = JSONInterface.mServer + "/img/unknown-gender.png";
			}else{
				if ("true".equals(gender)) {
					avatar = JSONInterface.mServer + "/img/boy.gif";
				}else {
					avatar = JSONInterface.mServer + "/img/girl.gif";
				}
			}
		}
	}

	/**
	 * Builds a fresh object on each call. If a put throws, the error is logged and the object is
	 * returned with only the keys added so far.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
            // An id of 0, the value fromJson leaves when the key is missing, is left out.
            if(id>0){
            	jsonObject.put("id", id);
            }
            if (!UnKnownValue.ifUnknown(name)) {
				jsonObject.put("name", name);
			}
            if (!UnKnownValue.ifUnknown(fullname)) {
            	jsonObject.put("fullname", fullname);
            }
            if (!UnKnownValue.ifUnknown(points)) {
            	jsonObject.put("points", points);
            }
            if (!UnKnownValue.ifUnknown(firstname)) {
            	jsonObject.put("firstname", firstname);
            }
            if (!UnKnownValue.ifUnknown(lastname)) {
            	jsonObject.put("lastname", lastname);
            }
            if(!UnKnownValue.ifUnknown(nickname)){
            	jsonObject.put("nickname", nickname);
            }

            if(!UnKnownValue.ifUnknown(avatar)){
            	jsonObject.put("avatar", avatar);
            }

            if(!UnKnownValue.ifUnknown(email)){
            	jsonObject.put("email", email);
            }

            if(!UnKnownValue.ifUnknown(mobile)){
            	jsonObject.put("mobile", mobile);
            }

            if(birthday!=null){
            	// Uses the same pattern that fromJson parses, so a birthday survives a round trip
            	// to the minute.
            	jsonObject.put("birthday", DateFormat.format("yyyy-MM-dd kk:mm", birthday));
            }

            if(!UnKnownValue.ifUnknown(gender)){
	            // Written as a boolean from isMale, not as the stored string, so "1" becomes true
	            // and "0" becomes false.
	            jsonObject.put("gender", isMale());
            }

            if(!UnKnownValue.ifUnknown(company)){
	            jsonObject.put("company", company);
            }

            if(!UnKnownValue.ifUnknown(job)){
	            jsonObject.put("job", job);
            }

            if(!UnKnownValue.ifUnknown(school)){
	            jsonObject.put("school", school);
            }

            if(!UnKnownValue.ifUnknown(loginedField)){
	            jsonObject.put("loginedField", loginedField);
            }

            if(!UnKnownValue.ifUnknown(city)){
	            jsonObject.put("city", city);
            }

            if(!UnKnownValue.ifUnknown(zone)){
            	jsonObject.put("zone", zone);
            }
            if(!UnKnownValue.ifUnknown(state)){
            	jsonObject.put("state", state);
            }
            if(!UnKnownValue.ifUnknown(cityText)){
            	jsonObject.put("cityText", cityText);
            }
            if(!UnKnownValue.ifUnknown(cityTextShort)){
            	jsonObject.put("cityTextShort", cityTextShort);
            }
            if(!UnKnownValue.ifUnknown(zoneText)){
            	jsonObject.put("zoneText", zoneText);
            }
            if(!UnKnownValue.ifUnknown(stateText)){
            	jsonObject.put("stateText", stateText);
            }
            if (!UnKnownValue.ifUnknown(zhengjianNumber)) {
            	// The same value is written under both the snake_case and the camelCase key.
            	jsonObject.put("zhengjian_number", zhengjianNumber);
            }
            if (!UnKnownValue.ifUnknown(zhengjianNumber)) {
            	jsonObject.put("zhengjianNumber", zhengjianNumber);
            }
			// liaoba 头像url
            if (image != null && image.length()>0) {
            	jsonObject.put("image", image);
			}
		} catch (JSONException e) {
			LocalLog.e(TAG, "toJson()", e);
		}
        return jsonObject;
	}

	/**
	 * A known oldJob is returned unchanged. Otherwise a known school gives the student string, or
	 * else a known company gives the worker string, and the result goes through
	 * UnKnownValue.getValue. The strings come from SportsApp.mAppInstance, which must be set
	 * before fromJson runs.
	 */
	private String getJob(String oldJob, String school, String company) {
		String workerVal = SportsApp.mAppInstance.getString(R.string.job_worker);
		String studentVal = SportsApp.mAppInstance.getString(R.string.job_student);
		if (UnKnownValue.ifUnknown(oldJob)) {
			if (UnKnownValue.ifUnknown(school)) {
				if (!UnKnownValue.ifUnknown(company)) {
					oldJob = workerVal;
				}
			} else {
				oldJob = studentVal;
			}
			oldJob = UnKnownValue.getValue(oldJob);
		}
		return oldJob;
	}

	/**
	 * Stores the toJson text under key in the caller's bundle and returns that same bundle. A
	 * reader must parse the text and pass it to createFromJson.
	 */
	public Bundle toBundle(Bundle bundle, String key) {
		bundle.putString(key, toJson().toString());
		return bundle;

	}

	/**
	 * A null or empty json gives a Profile with default fields.
	 */
	public static Profile createFromJson(JSONObject json) {
		Profile entry = new Profile();
		entry.fromJson(json);
		return entry;
	}
	
	public String getLocationName(Context context, Zone mZone){
		return getLocationName(context, this, mZone);
	}
	
	public static String getLocationName(Context context, Profile entry, Zone mZone){
		String name = "";
		if (mZone == null) {
			// With no zone, a blank zoneText gives "stateText cityText". Otherwise stateText and
			// cityText are joined without a space and zoneText follows after one, so "A", "B", "C"
			// gives "AB C". zoneText must be non-null.
			name = (entry!=null)?(TextUtils.isEmpty(entry.zoneText.trim())?(entry.stateText + " " + entry.cityText).trim():(entry.stateText + entry.cityText + " " + entry.zoneText).trim()):"";
		}else{
			 // Each known district is appended after R.string.space. When the province is unknown,
			 // the name starts with that space, which the final trim removes.
			 name = null;
			 // With no area, only the province and city are used.
			 if(mZone.area==null) {
					if(!UnKnownValue.ifUnknown(mZone.province.district))
					name = mZone.province.district;
					if(!UnKnownValue.ifUnknown(mZone.city.district)) { 
						if (name == null) {
							name =  context.getString(R.string.space)+mZone.city.district;
						}else{
							name =  name+context.getString(R.string.space)+mZone.city.district;
						}
					}
				}else{					
					if(!UnKnownValue.ifUnknown(mZone.province.district))
					name = mZone.province.district;
					if(!UnKnownValue.ifUnknown(mZone.city.district)) {
						if (name == null) {
							name =  context.getString(R.string.space)+mZone.city.district;
						}else{
							name =  name+context.getString(R.string.space)+mZone.city.district;
						}
					}
					if(!UnKnownValue.ifUnknown(mZone.area.district)) {
						if (name == null) {
							name =  context.getString(R.string.space)+mZone.area.district;
						}else{
							name =  name+context.getString(R.string.space)+mZone.area.district;
						}
					}
				}
				name = UnKnownValue.getValue(name).trim();
		}
		return name;
	}
}
