package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * The user shown on a forum item (and returned by registration); sex "1" is male.
 */
public class DTOTribuneItemUser {
	private String nickname;
	private String img;
	private String sex;
	private String mobile;
	private String password;

	public String getNickname() {
		return nickname;
	}

	public String getImg() {
		return img;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}
}
