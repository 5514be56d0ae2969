/*
 * Request body for cancellApply; teamId is a boxed Integer, so it can be null.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class EnrollCancelParams {

    public int userId;
    public int contestId;
    public Integer teamId;

}
