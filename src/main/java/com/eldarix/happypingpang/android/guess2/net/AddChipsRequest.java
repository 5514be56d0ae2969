/*
 * Builds the body of a bet request. Callers fill the public fields, and requestData copies them
 * into a JSONObject under fixed camelCase keys, with isRaise sent as a boolean.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChipsRequest extends JSONRequest {
	/**
	 * 用户的id
	 */
	public String userId;
	/**
	 * 比赛的id
	 */
	public String contestId;
	/**
	 * 用户选择的比分
	 */
	public String score;
	/**
	 * 用户投注的金币数
	 */
	public String coin;
	/**
	 * 是否加注
	 */
	public boolean isRaise;

	public AddChipsRequest() {
		super();
		// The path is set in the constructor, so every instance carries the same addChips path
		// before any field is filled.
		setmRequestPath("/external/Championships/addChips");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("contestId", contestId);
			obj.put("score", score);
			obj.put("coin", coin);
			obj.put("isRaise", isRaise);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
