/*
 * Parses the current user's game from contest.game into a fresh MyGame, returning false when
 * either level is missing.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class ResultMyGames extends JSONResult {
	public MyGame mMyGame;

	@Override
	public boolean parseResult(JSONObject data) {
		// Replaced before the checks, so a failed parse still leaves an empty MyGame.
		mMyGame = new MyGame();
		JSONObject obj = data.optJSONObject("contest");
		obj = obj == null ? null : obj.optJSONObject("game");
		if (obj == null) {
			return false;
		}
		mMyGame.fromJson(obj);
		return true;
	}
}
