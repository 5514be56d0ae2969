/*
 * Parses the hot-games list into a static list, so every instance and caller sees the same games
 * from the last parse.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHotGames extends JSONResult {

	public ResultHotGames() {
	}

	public static ArrayList<Game> mGames = new ArrayList<Game>();

	@Override
	public boolean parseResult(JSONObject data) {
		// Cleared first, so a failed parse leaves the shared list empty rather than stale.
		mGames.clear();
		JSONArray array = data.optJSONArray("games");
		if (array == null) {
			return false;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (object != null) {
				Game game = new Game();
				game.fromJson(object);
				mGames.add(game);
			}
		}
		
		return true;
	}
}
