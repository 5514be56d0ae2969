/*
 * Holds integer action codes and one mutable field, mAction, which starts at the contest-detail
 * code 10.
 */
package com.eldarix.happypingpang.android.business;

public class ActionInfo {
	
	public static final int ACTION_ADDRESS = 11;
	public static final int ACTION_CONTEST_RESULT = 12;
	public static final int ACTION_CONTEST_MYVS = 13;

	public static final int ACTION_CONTEST_DETAIL = 10;
	
	public int mAction = 10;
}
