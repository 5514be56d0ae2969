package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * One comment on a coach, as the server sends it.
 */
public class CoachComment {
	private String avatar;
	private String username;
	private String time;
	private String content;

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
