package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * Author of a topic or a floor; sex "1" is male.
 */
public class DTOAuthor {
	private String user_id;
	private String nickname;
	private String img;
	private String sex;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public String getSex() {
		return sex;
	}
}
