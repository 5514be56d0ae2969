/*
 * Holds one match participant, either a single player or a team, parsed from a server JSON object
 * by fromJson and written back by toJson. createFromJson builds a new instance, and fromJson calls
 * it again for each nested entry, so a team carries its members in players. Parsing fills the flat
 * fields first. It then builds a user or team, the creation time and the nested players, and
 * finally patches the user's avatar and credit from the top-level fields. Missing keys fall back
 * to the org.json opt defaults (0, false, empty string) rather than failing.
 */
package com.eldarix.happypingpang.android.business;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Opponent implements Serializable{
	public static final String DTYPE_TEAM = "team";
	public static final String DTYPE_PLAYER = "player";
	private static final long serialVersionUID = 1L;
	public int id;
	public String dtype;
	public int colony_id;
	public String colony_name;
	public String remark;
	public boolean is_giveup;
	public int score;
	public String nickname;
	public int rank;
	public String colonyName;
	public String avatar;
	public int credit;
	public Date created;
	public Opponent[] players;
	public TeamColony teamColony;
	public Team team;
	public User user;
	/**
	 * Starts as true, but fromJson overwrites it with optBoolean, which yields false when the key
	 * is absent.
	 */
	public boolean canCancel = true;
	public String enroll_ranking;
	public String enrollType;
	public boolean gender;
	
	public void fromJson(JSONObject jsonOpp) {
		this.id = jsonOpp.optInt("id");
		this.dtype = jsonOpp.optString("dtype");
		this.colony_id= jsonOpp.optInt("colony_id");
		this.colony_name= jsonOpp.optString("colony_name");
		this.avatar= jsonOpp.optString("avatar");
		this.colonyName= jsonOpp.optString("colonyName");
		this.remark = jsonOpp.optString("remark");
		this.nickname =  jsonOpp.optString("nickname"); 
		this.is_giveup = jsonOpp.optBoolean("is_giveup");
		this.score = jsonOpp.optInt("score");
		this.rank = jsonOpp.optInt("rank");
		this.credit = jsonOpp.optInt("credit");
		this.enroll_ranking = jsonOpp.optString("enroll_ranking");
		this.canCancel = jsonOpp.optBoolean("canCancel");
		this.enrollType = jsonOpp.optString("enrollType");
		this.gender = jsonOpp.optBoolean("gender");
		try {
			// Branches on the "type" key; anything not equal to "team" gets a User assembled from
			// the flat user_id, credit, avatar, nickname and fullname keys.
			if (TextUtils.equals(DTYPE_TEAM,jsonOpp.optString("type"))){
				team = Team.createFromJson(jsonOpp);
			}else{
				user = new User();
				if(jsonOpp.has("user_id")){ 
					user.id = jsonOpp.optInt("user_id");
				}
				
				user.credit = new Credit();
				user.credit.amount = jsonOpp.optInt("credit");
				user.profile = new Profile();
				String ava = jsonOpp.optString("avatar");
				// Adds a leading slash when missing, so "img/a.png" becomes mServer +
				// "/img/a.png".
				if(!ava.startsWith("/")){
					ava = "/"+ava;
				}
				user.profile.avatar = JSONInterface.mServer+ava;
				user.profile.nickname =  jsonOpp.optString("nickname");
				user.profile.fullname = jsonOpp.optString("fullname");
				
			}
		} catch (Exception e) {
		}
		
		String dtime = jsonOpp.optString("created");
		// Values of five characters or fewer, including the empty string optString returns for a
		// missing key, are skipped; kk is the 1-24 hour field.
		if (dtime != null && dtime.length() > 5){
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd kk:mm");
			try {
				this.created = sdf.parse(dtime);
			} catch (ParseException e) {
				// A malformed date is logged and created stays null.
				LocalLog.e("Opponent", "exception when parse date = " + dtime
						, e);
			}
		}

		JSONArray jOpps = jsonOpp.optJSONArray("players");
		// Accepts either "players" or "player" as the array key.
		if (jOpps == null){
			jOpps = jsonOpp.optJSONArray("player");
		}
		if (jOpps != null){
			this.players = new Opponent[jOpps.length()];
			for (int i = 0; i < jOpps.length(); i++){
				// createFromJson returns null for null or empty entries, so slots in players may
				// be null.
				this.players[i] = createFromJson(jOpps.optJSONObject(i));
			}
		}
		
		// dtype comes from optString, which returns an empty string rather than null for a missing
		// key.
		if(this.dtype.equals(DTYPE_TEAM)){
			JSONObject teamCol = jsonOpp.optJSONObject("teamColony");
			// Without a nested teamColony object, the whole opponent JSON is used for both the
			// colony and the team.
			if(teamCol==null){
				teamCol = jsonOpp;
			}
			teamColony = TeamColony.parse(teamCol);
			team = Team.createFromJson(teamCol);
			JSONObject juser = jsonOpp.optJSONObject("user");
			if(juser!=null){
				// A nested user object replaces any User built earlier in the try block.
				this.user =  User.createFromJson(juser);
				// When the nested user's avatar fails Utils.ifUrlValid, the top-level avatar is
				// used instead, prefixed with the server only if it does not already contain it.
				if(!Utils.ifUrlValid(this.user.profile.avatar)){
					String avatar = jsonOpp.optString("avatar");
					if(avatar!=null&&avatar.length()>0){
						if(!avatar.contains(JSONInterface.mServer)){
							String ava = avatar;
							if(!avatar.startsWith("/")){
								ava = "/"+ava;
							}
							avatar = JSONInterface.mServer+ava;
						    this.user.profile.avatar = avatar;
						}else{
						    this.user.profile.avatar = avatar;
						}
					}
				}
				
				if(this.user.credit==null){
					Credit credit = new Credit();
					this.user.credit = credit;
				}
				// A zero credit amount on the user is treated as unset and replaced by this
				// opponent's own credit field.
				if(this.user.credit.amount==0){
					this.user.credit.amount = this.credit;
				}
			}
		}else{
			JSONObject juser = jsonOpp.optJSONObject("user");
			if(juser!=null){
				this.user =  User.createFromJson(juser);
				if(this.user.credit==null){
					Credit credit = new Credit();
					this.user.credit = credit;
				}
				if(this.user.credit.amount==0){
					this.user.credit.amount = this.credit;
				}
				// Same avatar fallback as the team branch, but here it runs after the credit
				// defaulting.
				if(!Utils.ifUrlValid(this.user.profile.avatar)){
					String avatar = jsonOpp.optString("avatar");
					if(avatar!=null&&avatar.length()>0){
						if(!avatar.contains(JSONInterface.mServer)){
							String ava = avatar;
							if(!avatar.startsWith("/")){
								ava = "/"+ava;
							}
							avatar = JSONInterface.mServer+ava;
						    this.user.profile.avatar = avatar;
						}else{
						    this.user.profile.avatar = avatar;
						}
					}
				}
			}
		}

		
		
	}

	/**
	 * Writes the flat fields plus either the team under the "teamColony" key or the user; players
	 * and gender are not written, and any exception is logged and the partly filled object is
	 * returned.
	 */
	public JSONObject toJson() {
		final JSONObject jsonOpp = new JSONObject();
		try {
			jsonOpp.put("id", id);
			jsonOpp.put("dtype", dtype);
			jsonOpp.put("colony_id", colony_id);
			jsonOpp.put("colony_name", colony_name);
			jsonOpp.put("remark", remark);
			jsonOpp.put("is_giveup", is_giveup);
			jsonOpp.put("score", score);
			jsonOpp.put("nickname", nickname); 
			jsonOpp.put("rank", rank);
			jsonOpp.put("colonyName", colonyName);
			jsonOpp.put("avatar", avatar);
			jsonOpp.put("credit", credit);
			jsonOpp.put("enroll_ranking", enroll_ranking);
			jsonOpp.put("canCancel", canCancel);
			jsonOpp.put("enrollType", enrollType);
			if (created != null){
				jsonOpp.put("created", DateFormat.format("yyyy-MM-dd kk:mm",
						created));
			}
			if(this.dtype.equals(DTYPE_TEAM)){
				jsonOpp.put("teamColony", team.toJson());
			}else{
				jsonOpp.put("user", user.toJson());
			}

		} catch (final Exception e) {
			LocalLog.e("Opponent", "toJson() exception", e);
		}
		return jsonOpp;
	}

	/**
	 * Returns null for a null or empty object, so callers must check the result.
	 */
	public static Opponent createFromJson(JSONObject jsonOpp) {
		Opponent opp = null;
		if (jsonOpp != null && jsonOpp.length() > 0) {
			opp = new Opponent();
			opp.fromJson(jsonOpp);
		}
		return opp;
	}
	
}
