/*
 * Request body for getContestInfo, naming the user, game, contest and login token.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class ContestDetailParams {
    public String user_id;
    public String game_id;
    public String contest_id;
    public String token;
}
