/*
 * Parses a hot games reply into Game objects, kept in one static list that every instance shares.
 */
package com.eldarix.happypingpang.android.business;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHotGames extends JSONResult {
    public static ArrayList<Game> mGames = new ArrayList<Game>();

    public boolean parseResult(JSONObject json) {
        // Clearing first means each parse replaces the shared list, even when the reply has no
        // games array and false is returned.
        mGames.clear();

        JSONArray jsonGames = json.optJSONArray("games");
        if (jsonGames != null) {
            for (int i = 0; i < jsonGames.length(); i++) {
                JSONObject jsonGame = jsonGames.optJSONObject(i);
                if (jsonGame != null) {
                    Game gameInfo = new Game();
                    gameInfo.fromJson(jsonGame);
                    mGames.add(gameInfo);
                }
            }

            return true;
        }
        return false;
    }
}
