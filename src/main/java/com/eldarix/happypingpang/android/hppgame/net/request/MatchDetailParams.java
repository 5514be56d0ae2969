/*
 * Request body shared by getMatchDetail and getMatchCommentSummary: the user and game ids.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class MatchDetailParams {
    public String user_id;
    public String game_id;
}
