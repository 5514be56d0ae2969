/*
 * Models one match and converts it to and from JSON, and to and from Android Bundles that carry
 * that JSON as text. fromJson accepts several server layouts, choosing keys by which are present,
 * and builds opponents in one of two ways: from an "opponents" object keyed "1" and "2", or, when
 * that object is missing or empty, from flat currentPlayer and currentOpponent objects. Results
 * are handed to MatchResult. toJson writes one fixed layout with "_displayNumber" and "opponents",
 * so text stored by toBundle is read back by createFromBundle through the first of those branches
 * whenever an opponent was set.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Match implements Serializable{
	public static final String STATUS_DRAFT = "draft";
	public static final String STATUS_CREATED = "created";
	public static final String STATUS_READY = "ready";
	public static final String STATUS_SCHEDULED = "scheduled";
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_RECORDED = "recorded";

	private final static String TAG = "Match";
	private static final long serialVersionUID = -686493972297073182L;
	public int id;
	public int group; //这场比赛所属的同一组群ID
	public int type;
	public String status;
	public String label;
	public int stage; //第几阶段
	public int grade; //等级
	public int weight; //重要性
	public int rounds; //轮数
	public int contestRound;
	public int groupRound; //小组赛第几轮
	public String venue = "";  //比赛场地
	public boolean isNew;

	public String _displayNumber;

	public Opponent opponent1;
	public Opponent opponent2;
	public String currentOpponentLabel;
	public Date scheduledStartDate; //比赛开始时间
	public Date scheduledEndDate; //比赛结束时间
	public MatchResult result; //比赛结果
	
	public String opponent_one;
	public String opponent_two;
	
	public String message;
	
	//（淘汰赛：）来自哪场比赛的淘汰赛
	public String fromRoundAgainst;
	//（淘汰赛：）比赛次序对应 sn
	public int matchSerial;
	//（淘汰赛：）阶段的次序
	public int stageSerial;

	public void fromJson(JSONObject json) {
		// Null or empty input leaves every field as it was.
		if (json == null || json.length() <= 0)
				return;
		
		id = json.optInt("id");
		
		//不同接口对编号字段有不同的命名
		if (json.has("_displayNumber")) {
			_displayNumber = json.optString("_displayNumber");
			// Venue is read only in this branch; with the other key layouts it keeps its earlier
			// value, which starts as the empty string.
			venue = json.optString("venue");
		} else if (json.has("displayNumber")) {
			_displayNumber = json.optString("displayNumber");
		} else {
			_displayNumber = json.optString("number");
		}
		// org.json's optString returns the text "null" for a JSON null, so that text is turned
		// into an empty number here.
		if ("null".equals(_displayNumber)) {
			_displayNumber = "";
		}
		
		group = json.optInt("group");
		type = json.optInt("type");
		status = json.optString("status");
		label = json.optString("label");
		stage = json.optInt("stage");
		grade = json.optInt("grade");
		weight = json.optInt("weight");
		rounds = json.optInt("rounds"); // 比赛轮数
		contestRound = json.optInt("contestRound");
		groupRound = json.optInt("groupRound");
		if (TextUtils.equals("null", venue)) {
			venue = "";
		}
		isNew = json.optBoolean("isNew");
		// toJson writes dates with the same pattern string, which lets dates it stores be parsed
		// back here.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
		String scheduledStartDateString = json.optString("scheduledStartDate");
		// When both spellings are present, the snake_case key wins.
		if (json.has("scheduled_start_date")) {
			scheduledStartDateString = json.optString("scheduled_start_date");
		}
		if (scheduledStartDateString != null && scheduledStartDateString.length() > 5) { //跳过空值及"null"
			try {
				// A parse failure is only printed, leaving the field at its earlier value, which
				// is null on a fresh object.
				scheduledStartDate = format.parse(scheduledStartDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The start-date variable is reused to hold the end-date text.
		scheduledStartDateString = json.optString("scheduledEndDate");
		if (json.has("scheduled_end_date")) {
			scheduledStartDateString = json.optString("scheduled_end_date");
		}
		if (scheduledStartDateString != null && scheduledStartDateString.length() > 5) { //跳过空值及"null"
			try {
				scheduledEndDate = format.parse(scheduledStartDateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}		
		JSONObject jsonOpponent = json.optJSONObject("opponents");
		if (jsonOpponent != null && jsonOpponent.length() > 0) {
			// A missing side key leaves that opponent as it was, so a one-sided match keeps a null
			// opponent.
			JSONObject jsonOpponent1 = jsonOpponent.optJSONObject("1");
			if (jsonOpponent1 != null) {
				opponent1 = Opponent.createFromJson(jsonOpponent1);
			}
			JSONObject jsonOpponent2 = jsonOpponent.optJSONObject("2");
			if (jsonOpponent2 != null) {
				opponent2 = Opponent.createFromJson(jsonOpponent2);
			}
			//以下为修复当前登陆用户真实的头像
			JSONObject jsonOpponent_me = json.optJSONObject("currentPlayer");
			JSONObject jsonOpponent_rival = json.optJSONObject("currentOpponent");
			/**
			 * 取“我”的头像，以正确显示我的真实头像
			 */
			User user_me = null;
			User user_rival = null;
			if (jsonOpponent_me != null) {
				user_me = User.createFromJson(jsonOpponent_me);
			}
			if (jsonOpponent_rival != null) {
				user_rival = User.createFromJson(jsonOpponent_rival);
			}
			// The current player is matched by user id against opponent1 first and only then
			// against opponent2. The matching opponent's user is replaced by the currentPlayer
			// user, but first that user takes the opponent's avatar if it is the longer string,
			// for example a 20-character path over an empty one.
			if (user_me != null) {
				if (opponent1 !=null && opponent1.user != null && opponent1.user.id == user_me.id) {
					// A null profile or avatar on either side throws here and is ignored, so the
					// replacement below still happens, just without the avatar copy.
					try {
						if (opponent1.user.profile.avatar.length() > user_me.profile.avatar.length()) {
							user_me.profile.avatar = opponent1.user.profile.avatar;
						}
					} catch (Exception e) {
					}
					opponent1.user = user_me;
				} else if (opponent2 != null && opponent2.user != null) {
					if (opponent2.user.id == user_me.id) {
						try {
							if (opponent2.user.profile.avatar.length() > user_me.profile.avatar.length()) {
								user_me.profile.avatar = opponent2.user.profile.avatar;
							}
						} catch (Exception e) {
						}
						opponent2.user = user_me;
					}
				}
			}
			/**
			 * 取对手的头像，以正确显示其真实头像
			 */
			if (user_rival != null) {
				if (opponent1 !=null && opponent1.user != null && opponent1.user.id == user_rival.id) {
					try {
						if (opponent1.user.profile.avatar.length() > user_rival.profile.avatar.length()) {
							user_rival.profile.avatar = opponent1.user.profile.avatar;
						}
					} catch (Exception e) {
					}
					opponent1.user = user_rival;
				} else if (opponent2 != null && opponent2.user != null) {
					if (opponent2.user.id == user_rival.id) {
						try {
							if (opponent2.user.profile.avatar.length() > user_rival.profile.avatar.length()) {
								user_rival.profile.avatar = opponent2.user.profile.avatar;
							}
						} catch (Exception e) {
						}
						opponent2.user = user_rival;
					}
				}
			}
		} else {
			// In the flat layout both objects must be present; opponent1 comes from the current
			// player and opponent2 from the current opponent.
			JSONObject currentPlayer = json.optJSONObject("currentPlayer");
			JSONObject currentOpponent = json.optJSONObject("currentOpponent");
			if (currentOpponent != null && currentPlayer != null) {
				opponent1 = Opponent.createFromJson(currentPlayer);
				opponent2 = Opponent.createFromJson(currentOpponent);
				boolean isTeam = TextUtils.equals("team", currentOpponent.optString("type"));
				if (isTeam) {
					// A team opponent gets its team built from the same flat object; otherwise a
					// user is built from its flat fields.
					opponent2.team = Team.createFromJson(currentOpponent);
				} else {
					// The avatar is forced to start with "/" before the server prefix is joined,
					// so "img/a.png" becomes the server text followed by "/img/a.png", and a
					// missing avatar yields the server text followed by "/".
					String avatar = currentOpponent.optString("avatar");
					if (!avatar.startsWith("/")) {
						avatar = "/" + avatar;
					}
					// Any user already on opponent2 is replaced by a new one that gets only
					// credit, avatar, nickname and fullname from the flat object.
					opponent2.user = new User();
					opponent2.user.credit = new Credit();
					opponent2.user.credit.amount = currentOpponent.optInt("credit");
					opponent2.user.profile = new Profile();
					opponent2.user.profile.avatar = JSONInterface.mServer + avatar;
					opponent2.user.profile.nickname = currentOpponent.optString("nickname");
					opponent2.user.profile.fullname = currentOpponent.optString("fullname");
				}
			}
		}
		JSONObject jsonResult = json.optJSONObject("result"); //对战结果
		if (jsonResult != null) {
			// A missing result keeps the earlier value.
			result = MatchResult.createFromJson(jsonResult);
		}
		
		message = json.optString("message");
		
		//（淘汰赛：）来自哪场比赛的淘汰赛
		fromRoundAgainst = json.optString("fromRoundAgainst");
		//（淘汰赛：）比赛次序对应 sn
		matchSerial = json.optInt("matchSerial");
		//（淘汰赛：）阶段的次序
		stageSerial = json.optInt("stageSerial");
		
		opponent_one = json.optString("opponent_one");
		opponent_two = json.optString("opponent_two");
		
		currentOpponentLabel = json.optString("currentOpponentLabel");
	}

	/**
	 * Writes the camel-case layout with "_displayNumber", so fromJson reads the venue back. Dates
	 * are written only when set. A JSONException is logged and the object built so far is
	 * returned.
	 */
	public JSONObject toJson()  {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("_displayNumber", _displayNumber);
			json.put("group", group);
			json.put("type", type);
			json.put("status", status);
			json.put("label", label);
			json.put("stage", stage);
			json.put("grade", grade);
			json.put("weight", weight);
			json.put("rounds", rounds);
			json.put("contestRound", contestRound);
			json.put("groupRound", groupRound);
			json.put("venue", venue);
			json.put("isNew", isNew);
			
			if (result != null) {
				JSONObject jsonResult = result.toJson();
				json.put("result", jsonResult);
			}
			JSONObject jsonOpponents = new JSONObject();
			if (opponent1 != null) {
				JSONObject jsonOpponent1 = opponent1.toJson();
				jsonOpponents.put("1", jsonOpponent1);
			}
			if (opponent2 != null) {
				JSONObject jsonOpponent2 = opponent2.toJson();
				jsonOpponents.put("2", jsonOpponent2);
			}
			// Written even when both opponents are null. That empty object sends fromJson to the
			// flat branch, which finds no currentPlayer and leaves both opponents null.
			json.put("opponents", jsonOpponents);
			if (scheduledStartDate != null) {
				String scheduledStartDateString = DateFormat.format("yyyy-MM-dd kk:mm", scheduledStartDate).toString();
				json.put("scheduledStartDate", scheduledStartDateString);
			}
			if (scheduledEndDate != null) {
				String scheduledEndDateString = DateFormat.format("yyyy-MM-dd kk:mm", scheduledEndDate).toString();
				json.put("scheduledEndDate", scheduledEndDateString);
			}
			
			json.put("stageSerial", stageSerial);
			json.put("fromRoundAgainst", fromRoundAgainst);
			json.put("matchSerial", matchSerial);
			json.put("message", message);
			json.put("opponent_one", opponent_one);
			json.put("opponent_two", opponent_two);
			json.put("currentOpponentLabel", currentOpponentLabel);
		} catch (JSONException e) {
			LocalLog.e(TAG, "toJson() exception", e);
		}
		return json;
	}

	/**
	 * Returns null for null or empty input, otherwise a new match filled by fromJson.
	 */
	public static Match createFromJson(JSONObject json) {
		Match match = null;
		if (json != null && json.length() > 0) {
			match = new Match();
			match.fromJson(json);
		}
		return match;
	}
	
	/**
	 * Stores the JSON text under key in the given bundle and returns that same bundle.
	 */
	public Bundle toBundle(Bundle bundle, String key) {
		JSONObject json = toJson();
		bundle.putString(key, json.toString());
		return bundle;
	}

	/**
	 * Malformed stored text is printed and null is returned; an empty stored object also gives
	 * null.
	 */
	public static Match createFromBundle(Bundle bundle, String key) {
		Match match = null;
		try {
			JSONObject json = new JSONObject(bundle.getString(key));
			match = Match.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return match;
	}
}
