/*
 * Holds an integer action code, one of four constants, which the constructor sets to the
 * contest-detail code.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class ActionInfo {
	public static final int ACTION_CONTEST_DETAIL = 10;
	public static final int ACTION_ADDRESS = 11;
    public static final int ACTION_CONTEST_MYVS = 13;
    public static final int ACTION_CONTEST_RESULT = 12;

	public int mAction;

	public ActionInfo() {
		mAction = ACTION_CONTEST_DETAIL;
	}
}
