/*
 * Request body for enrollDouble: contest, user, unique value and doublePlayerId, all strings.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class EnrollDoubleParams {

    public String contestId;
    public String userId;
    public String unique;
    public String doublePlayerId;


}
