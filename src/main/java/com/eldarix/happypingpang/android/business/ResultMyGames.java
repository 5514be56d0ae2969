/*
 * Fills a new MyGame from the game object nested inside the reply's contest object, and returns
 * true only when that game object is present.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class ResultMyGames extends JSONResult {
    public MyGame mMyGame;
    
    public boolean parseResult(JSONObject json) {
        boolean result = false;
        mMyGame = new MyGame();
        JSONObject jsonContest = json.optJSONObject("contest");
        JSONObject jsongame = jsonContest.optJSONObject("game");
        if (jsongame != null) {
            mMyGame.fromJson(jsongame);
            result = true;
        }
        
        return result;
    }
}
