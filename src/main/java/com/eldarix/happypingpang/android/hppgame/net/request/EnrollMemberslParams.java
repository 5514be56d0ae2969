/*
 * Request body for getEnrollMembers, naming a game's contest plus a keywords filter.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class EnrollMemberslParams {
    public String user_id;
    public String keywords;
    public String token;
    public String game_id;
    public String contest_id;
}
