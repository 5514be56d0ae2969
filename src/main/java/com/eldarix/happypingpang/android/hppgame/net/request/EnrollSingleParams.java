/*
 * Request body for enrollSingle, naming the contest, the user and the unique value.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class EnrollSingleParams {
    public String contest_id;
    public String user_id;
    public String unique;
}
