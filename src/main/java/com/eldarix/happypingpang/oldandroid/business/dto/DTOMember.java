package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * A team member as listed by the team members request.
 */
public class DTOMember {
	private String user_id;
	private String username;
	private String fullname;
	private String gender;
	private String mobile;
	private String amount;
	private String cityText;
	private String avatar;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public String getGender() {
		return gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAmount() {
		return amount;
	}

	public String getCityText() {
		return cityText;
	}

	public String getAvatar() {
		return avatar;
	}
}
