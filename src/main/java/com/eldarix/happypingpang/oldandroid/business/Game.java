/*
 * Models one game as parsed from server JSON, with its schedule, region, status and list of
 * GameContest entries, and moves it through a Bundle as a JSON string. fromJson accepts three
 * shapes: a wrapper with "game", a wrapper with "details", or a flat object. toJson writes the
 * flat shape with a top-level "contests" array, which fromJson reads back. The text status is
 * mapped to an integer by getStatusInt and kept beside it. On parse, the placard is rewritten to a
 * full server URL, and the loaded image and download-failure count are reset.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "Game";

	public static final String DRAFT = "draft";
	public static final String PUBLISHED = "published";
	public static final String OPEN = "open";
	public static final String CLOSED = "closed";
	public static final String STARTED = "started";
	public static final String OVER = "over";
    public static final String COMPLETED = "completed";
	public static final String CANCELED = "cancel";

	/**
	 * Integer form of the status strings, with distinct values 0 to 6, produced by getStatusInt.
	 */
	public static final int STATUS_PUBLISHED = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_CLOSED = 2;
	public static final int STATUS_STARTED = 3;
	public static final int STATUS_OVER = 4;
	public static final int STATUS_CANCELED = 5;
	public static final int STATUS_DRAFT = 6;

	public static final int[] GAME_STATUS_TEXT_COLOR = Drawables.GAME_STATUS_TEXT_COLOR;
	public static final int[] GAME_STATUS_TEXT = Drawables.GAME_STATUS_TEXT;

	public int id;
	public String name;
	public String contact;
	public String phone;
	public Date scheduledStartDate;
	public Date scheduledEndDate;
	public String creator;
	public String region;
	public String regionText;
	public String regionTextShort;
	public String sponser;
	public String cosponser;
	public String organizer;
	public String support;
	public String description;
	public String placard;
	public String enrollCount;

	//status 是从服务器取回的原始字段
	public String status;
	/**
	 * Kept in step with status by setGameStatus and fromJson; toJson writes it, but fromJson
	 * recomputes it rather than reading it back.
	 */
	public int statusInt;

	public Drawable imgPlacard;
	/**
	 * fromJson zeroes this and clears imgPlacard; toJson writes neither.
	 */
	public int placardDownloadFailed = 0;
	public boolean isNew = false;
	
	// 这个属性是用来查询后台是否是我们的比赛种类，还是自由比赛！
	public String prefix;

	//赛事类型。
	public String category; 
	
	//地域信息。
	public District dist;

	//赛事下的比赛项目，兼容旧格式和带 details 的新格式。
	public ArrayList<GameContest> contests = new ArrayList<GameContest>();

	/**
	 * Dates are written as yyyy-MM-dd and left out when null; enrollCount goes out under
	 * "enrollNum", the key fromJson reads it from. dist and imgPlacard are not written.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			jsonObj.put("id", id);
			jsonObj.put("name", name);
			jsonObj.put("contact", contact);
			jsonObj.put("phone", phone);
			if (scheduledStartDate != null) {
				jsonObj.put("scheduledStartDate",
						dateFormat.format(scheduledStartDate));
			}
			if (scheduledEndDate != null) {
				jsonObj.put("scheduledEndDate",
						dateFormat.format(scheduledEndDate));
			}
			jsonObj.put("region", region);
			jsonObj.put("regionText", regionText);
			jsonObj.put("regionTextShort", regionTextShort);
			jsonObj.put("sponser", sponser);
			jsonObj.put("enrollNum", enrollCount);
			jsonObj.put("creator", creator);
			jsonObj.put("cosponser", cosponser);
			jsonObj.put("organizer", organizer);
			jsonObj.put("support", support);
			jsonObj.put("description", description);
			jsonObj.put("placard", placard);
			jsonObj.put("status", status);
			jsonObj.put("isNew", isNew);
			jsonObj.put("statusInt", statusInt);
			jsonObj.put("prefix", prefix);
			
			jsonObj.put("category", category);

			JSONArray contestArray = new JSONArray();
			for (int i = 0; i < contests.size(); i++) {
				JSONObject contestJsonObj = contests.get(i).toJson();
				contestArray.put(contestJsonObj);
			}
			jsonObj.put("contests", contestArray);

		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse a game to a json object", e);
		}
		return jsonObj;
	}

	//设置比赛的状态，并同时设置状态int值，以方便查询
	public void setGameStatus(String str) {
		status = str;
		statusInt = getStatusInt(status);
	}
	

	public void fromJson(JSONObject jsonObj) {
		// Needs a non-null argument; an empty object returns at once and leaves every field as it
		// was.
		if (jsonObj.length() == 0) {
			return;
		}


		// new format, try to find "game" first.
		JSONObject gameJson = jsonObj.optJSONObject("game");
		if (gameJson == null) {
			gameJson = jsonObj.optJSONObject("details");
		}
		// With neither wrapper present, the fields are read from the top-level object itself.
		if (gameJson == null)
			gameJson = jsonObj;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		id = gameJson.optInt("id");
		name = gameJson.optString("name");
		contact = gameJson.optString("contact");
		phone = gameJson.optString("phone");
		creator = gameJson.optString("creator");
		status = gameJson.optString("status");
		
		category = gameJson.optString("category");
		
		// When regionText is an object it fills dist; the same key is read again below as a
		// string, which then holds that object's JSON text.
		JSONObject distJsn = gameJson.optJSONObject("regionText");
		if (distJsn != null) {
			dist = new District();
			dist.code = distJsn.optString("code");
			dist.district = distJsn.optString("district");
			dist.parent = distJsn.optString("parent_code");
			dist.shortDistrict = distJsn.optString("short");
		}
		

		statusInt = getStatusInt(status);

		// Both dates share one try block, so a bad start date also leaves the end date unparsed.
		// optString turns a JSON null into the text "null", which is skipped like an empty string.
		try {
			String strDateTemp = gameJson.optString("scheduledStartDate");
			if (strDateTemp != null && strDateTemp.length() > 0
					&& !strDateTemp.equals("null")) {
				scheduledStartDate = dateFormat.parse(strDateTemp);
			}

			strDateTemp = gameJson.optString("scheduledEndDate");
			if (strDateTemp != null && strDateTemp.length() > 0
					&& !strDateTemp.equals("null")) {
				scheduledEndDate = dateFormat.parse(strDateTemp);
			}

		} catch (ParseException e) {
			LocalLog.e(TAG, "exception when parse a string to a date class", e);
		}

		// Prefers "sponsor" and falls back to "sponser"; toJson writes "sponser", so a round trip
		// arrives through the fallback. cosponser works the same way.
		sponser = gameJson.optString("sponsor", gameJson.optString("sponser"));
		enrollCount = gameJson.optString("enrollNum");
		cosponser = gameJson.optString("cosponsor", gameJson.optString("cosponser"));
		organizer = gameJson.optString("organizer");
		support = gameJson.optString("support");
		description = gameJson.optString("description");
		region = gameJson.optString("region");
		regionText = gameJson.optString("regionText");
		regionTextShort = gameJson.optString("regionTextShort");
		placard = gameJson.optString("placard");
		isNew = gameJson.optBoolean("isNew", false);
		prefix = gameJson.optString("prefix");

		//将 placard 先改成服务器地址，这样到外部去检查就容易了。
		if (placard.contains(JSONInterface.mServer) == false) {
			if (placard.startsWith("/") == false) {
				placard = "/" + placard;
			}
			placard = JSONInterface.mServer + placard;
		}

		placardDownloadFailed = 0;
		imgPlacard = null;

		// The list is cleared first so that refilling an existing instance does not append to its
		// old contests.
		contests.clear();
		
		//新的使用多层 details 的数据形式。
		if (jsonObj.has("details")) {
			// In the details shape the contests sit in a top-level object with "effective" and
			// "over" arrays. The effective contests are added first and marked suitable "yes", and
			// the over contests follow, marked "no".
			JSONObject contestsObj = jsonObj.optJSONObject("contests");
	
			JSONArray contestsArray = contestsObj.optJSONArray("effective");
			if (contestsArray != null && contestsArray.length() > 0) {
				for (int i = 0; i < contestsArray.length(); i++) {
					JSONObject contestJsonObj = contestsArray.optJSONObject(i);
					GameContest contestInfo = new GameContest();
					contestInfo.fromJson(contestJsonObj);
					contestInfo.suitable = "yes";
					contests.add(contestInfo);
				}
			}
	
			contestsArray = contestsObj.optJSONArray("over");
			if (contestsArray != null && contestsArray.length() > 0) {
				for (int i = 0; i < contestsArray.length(); i++) {
					JSONObject contestJsonObj = contestsArray.optJSONObject(i);
					GameContest contestInfo = new GameContest();
					contestInfo.fromJson(contestJsonObj);
					contestInfo.suitable = "no";
					contests.add(contestInfo);
				}
			}
		} else {
			// Old shape: the top-level "contests" array is used, or the one inside gameJson when
			// the top-level one is absent or empty. Null entries are skipped, and suitable is not
			// set here.
			JSONArray contestsArray = jsonObj.optJSONArray("contests");
			if (contestsArray == null || contestsArray.length() <= 0)
				contestsArray = gameJson.optJSONArray("contests");
			
			if (contestsArray != null) {
				for (int i = 0; i < contestsArray.length(); i++) {
					JSONObject contestJsonObj = contestsArray.optJSONObject(i);
					if (contestJsonObj != null) {
						GameContest contestInfo = new GameContest();
						contestInfo.fromJson(contestJsonObj);
						contests.add(contestInfo);
					}
				}
			}
		}
	}

	public static Game createFromJson(JSONObject jsonObj) {
		// Returns null for a null or empty object, since fromJson itself does not check for null.
		if (jsonObj == null || jsonObj.length() <= 0)
			return null;

		Game obj = new Game();
		obj.fromJson(jsonObj);
		return obj;
	}

	public Bundle toBundle(Bundle data, String key) {
		data.putString(key, toJson().toString());
		return data;
	}

	/**
	 * Refills this instance instead of making a new one; invalid JSON is logged and the fields
	 * stay as they were.
	 */
	public void fromBundle(Bundle data, String key) {
		try {
			JSONObject json = new JSONObject(data.getString(key));
			fromJson(json);
		} catch (JSONException e) {
			LocalLog.e(TAG, "exception when parse from a bundle to a game", e);
		}
	}
	
	public static Game createFromBundle(Bundle data, String key) {
		Game obj = null;
		JSONObject json = null;
		try {
			json = new JSONObject(data.getString(key));
			obj = Game.createFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * True only when prefix is exactly "mobile"; a null prefix gives false.
	 */
	public boolean isFastGame() {
		if(prefix != null)
			return prefix.equals("mobile");
		else 
			return false;
	}
	
	// 未知的状态按比赛结束处理
	public static int getStatusInt(String strStatus) {
		// Example: "completed" or "OVER" map to STATUS_OVER through the case-insensitive check,
		// while "Open" fails every exact comparison and also ends as STATUS_OVER.
		int statusInt = STATUS_OVER;

		if (strStatus.equals(PUBLISHED))
			statusInt = STATUS_PUBLISHED;
		else if (strStatus.equals(Game.OPEN))// 报名中
			statusInt = STATUS_OPEN;
		else if (strStatus.equals(CLOSED))// 报名结束
			statusInt = STATUS_CLOSED;
		else if (strStatus.equals(Game.STARTED))// 比赛进行中
			statusInt = STATUS_STARTED;
		else if (strStatus.equalsIgnoreCase(OVER)
                 || strStatus.equalsIgnoreCase(COMPLETED)) // 比赛结束后的两种状态
			statusInt = STATUS_OVER;
		else if (strStatus.equals(CANCELED))// 比赛取消
			statusInt = STATUS_CANCELED;
		else if (strStatus.equals(DRAFT))// 草稿
			statusInt = STATUS_DRAFT;

		return statusInt;
	}

}
