package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

/**
 * A recent partner; enrolled turns true once applied to the current contest.
 */
public class FriendBean {
	private String user_id;
	private String username;
	private String avatar;
	private String gender;
	private String city;
	private String mobile;
	private boolean enrolled;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isEnrolled() {
		return enrolled;
	}

	public void setEnrolled(boolean enrolled) {
		this.enrolled = enrolled;
	}
}
