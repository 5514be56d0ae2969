package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.io.Serializable;

/**
 * An enrolled member of a fast game; status "approve" marks an accepted one.
 */
public class UserBean implements Serializable {
	private String user_id;
	private String username;
	private String fullname;
	private String gender;
	private String mobile;
	private String avatar;
	private String city;
	private String created;
	private String enroll_type;
	private String rank;
	private String status;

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

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return city;
	}

	public String getCreated() {
		return created;
	}

	public String getEnroll_type() {
		return enroll_type;
	}

	public String getRank() {
		return rank;
	}

	public String getStatus() {
		return status;
	}
}
