package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

/**
 * Result of an apply: the member that was enrolled.
 */
public class ApplyBean {
	private UserBean member;

	public UserBean getMember() {
		return member;
	}
}
