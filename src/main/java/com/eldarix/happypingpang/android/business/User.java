/*
 * Holds a user account with its profile, credit and roles, and converts it between JSON and
 * Bundles. createFromContest builds a user from a flat contest-entry object. fromJson reads the
 * nested account form and also unwraps an enrollment record that holds the account under "user".
 * toJson writes the account form, toBundle stores it as text, and createFromBundle or fromBundle
 * read it back through fromJson. That round trip loses enroll_type, created, modified,
 * doubleCreate, password and appHppUser, because toJson does not write them.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.android.utils.LocalLog;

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

	private static final long serialVersionUID = 1L;
	private static final String TAG = "User";

	public int id;
	public String username;
	public Credit credit;
	public int points;
	public int buddyAmount;
	public int colonyAmount;
	public int enrolledContestAmount;
	public int topicNum;
	public boolean hasEnrolled;		//是否报名参赛，对比赛来说
	public String signStatus;
	public Profile profile;
	public String password;
	public Date loggedDatetime;
	public List<UserRole> roleList =new ArrayList<UserRole>();
	public String doubleCreate;
	
	public boolean isGamed;		// 是否参与过擂台
	public String enroll_type;	//报名类型（赛事）
	
	public String modified;
	public String created;

	public String appHppUser;
	
	/**
	 * json must be non-null; it is read without a check.
	 */
	public static User createFromContest(JSONObject json){
		// Profile and Credit are created fresh and filled from flat keys: "fullname" becomes the
		// nickname and "amount" the credit amount. "created" is stored in both doubleCreate and
		// created.
		User u=new User();
		u.id=json.optInt("user_id");
		u.profile=new Profile();
		u.username=json.optString("username");
		u.profile.nickname=json.optString("fullname");
		u.profile.avatar=json.optString("avatar");
		u.profile.cityText=json.optString("city");
		
		u.credit=new Credit();
		u.credit.amount=json.optInt("amount");
		u.doubleCreate=json.optString("created");
		u.enroll_type=json.optString("enroll_type");
		u.profile.gender=json.optString("gender");
		u.created=json.optString("created");
		// A missing avatar falls back to the generic unknown-gender image under avaterPre.
		if(TextUtils.isEmpty(u.profile.avatar)){
			u.profile.avatar=JSONInterface.avaterPre+"unknown-gender.gif";
		}
		// Relative avatar paths are resolved against the server
		if(!u.profile.avatar.contains(JSONInterface.mServer)&&!u.profile.avatar.startsWith(JSONInterface.avaterPre)){
			// Example with server prefix S: "up/1.jpg" becomes S + "/up/1.jpg". The fallback
			// image, and any path that already contains S, is left unchanged by the check above.
			if(!u.profile.avatar.startsWith("/")){
				u.profile.avatar="/"+u.profile.avatar;
			}
			u.profile.avatar=JSONInterface.mServer + u.profile.avatar;
		}
		return u;
	}

	public void fromBundle(Bundle bundle,String key){
		try {
			JSONObject json=new JSONObject(bundle.getString(key));
			fromJson(json);
		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse from a bundle to a game", e);
		}
	}

	public void fromJson(JSONObject json) {
		// An enrollment record carries enroll_type beside a nested "user" object. enroll_type is
		// read from the outer level and parsing then continues on the inner object. If "user" is
		// not an object, parsing ends with only enroll_type set.
		if(json.has("user")){	//表示此数据来源于赛事参与者
			enroll_type = json.optString("enroll_type");
			json = json.optJSONObject("user");
			if(json==null){
				return;
			}
		}
		
		this.id = json.optInt("id");
		// An id of 0, which includes a missing key, falls back to "opponent_id".
		if (id == 0) {
			this.id = json.optInt("opponent_id");
		}
		
		isGamed = json.optBoolean("isGamed");
		this.username = json.optString("username", "");
		this.buddyAmount = json.optInt("buddyAmount", 0);
		this.colonyAmount = json.optInt("colonyAmount", 0);
		this.enrolledContestAmount = json.optInt("enrolledContestAmount", 0);
		this.topicNum = json.optInt("topicNum", 0);
		this.hasEnrolled = json.optBoolean("hasEnrolled", false);
		this.signStatus = json.optString("signStatus");
		this.created = json.optString("created");
		this.modified = json.optString("modified");
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy年MM月dd日"); 
		try {
			String d = json.optString("loggedDatetime");
			// The pattern is year-month-day with Chinese unit characters, and toJson writes the
			// same pattern, so Bundle round trips keep the value. Text of five characters or fewer
			// sets null; text that fails the pattern prints a stack trace and keeps the earlier
			// value.
			if( d != null && d.length() > 5) {
				this.loggedDatetime = sdf.parse(d);
			} else {
				this.loggedDatetime = null;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.points = json.optInt("points");
		JSONObject jp = json.optJSONObject("profile");
		profile = Profile.createFromJson(jp);
		// Roles are replaced, not merged: the list is cleared first, and each empty entry in
		// "roles" adds null through UserRole.createFromJson.
		if(roleList==null){
			roleList=new ArrayList<UserRole>();
		}
		roleList.clear();
		JSONArray roles = json.optJSONArray("roles");
		if(roles!=null){
			int len = roles.length();
			for(int i=0;i<len;i++){
				UserRole r = UserRole.createFromJson(roles.optJSONObject(i));
				roleList.add(r);
			}
		}
		
		JSONObject jc = json.optJSONObject("credit");
		credit = Credit.createFromJson(jc);
	}

	/**
	 * Any exception stops filling and returns the fields put so far. roles is written whenever
	 * roleList is non-null; profile and loggedDatetime are written only when set.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("id", id);
			json.put("username", username);
			json.put("credit", credit.toJson());

			json.put("points", points);
			json.put("buddyAmount", buddyAmount);
			json.put("colonyAmount", colonyAmount);
			json.put("enrolledContestAmount", enrolledContestAmount);
			json.put("topicNum", topicNum);
			json.put("hasEnrolled", hasEnrolled);
			json.put("signStatus", signStatus);
			json.put("isGamed", isGamed);
			
			if (loggedDatetime != null) {
				CharSequence date = DateFormat.format("yyyy年MM月dd日",
						loggedDatetime);
				json.put("loggedDatetime", date);
			}
			
			if(profile!=null){
				json.put("profile", profile.toJson());
			}
			
			JSONArray ja= new JSONArray();
			if(roleList!=null){
				int len = roleList.size();
				for(int i=0;i<len;i++){
					UserRole r = roleList.get(i);
					ja.put(r.toJson());
				}
				json.put("roles", ja);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public Bundle toBundle(Bundle bundle,String key){
		bundle.putString(key, toJson().toString());
		return bundle;
	}
	
	/**
	 * Returns null for a missing or empty string, for an empty object, or for text that is not
	 * valid JSON.
	 */
	public static User createFromBundle(Bundle bundle,String key){
		User u = null;
		try {
			JSONObject json = null;
			String u1 = bundle.getString(key);
			if(u1 != null && !u1.isEmpty()){
				json = new JSONObject(u1);
				u = User.createFromJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return u;
	}
	
	/**
	 * Null or empty JSON gives null rather than a blank User.
	 */
	public static User createFromJson(JSONObject json){
		if(json==null||json.length()<=0) return null;
		User u =new User();
		u.fromJson(json);
		return u;
	}
	
}
