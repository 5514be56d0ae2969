/*
 * Team enrollment request fields: user, team, members string, contest and unique value.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class EnrollTeamParams {

    public String userID;
    public String teamId;
    public String members;
    public String contestId;
    public String unique;
}
