package com.eldarix.happypingpang.oldandroid.message.bean;

/**
 * A news message: type "push" (a notice) or "reply"; unread is "yes" or "no".
 */
public class NewsMessageBean {
	private String id;
	private String type;
	private String subject;
	private String show;
	private String unread;
	private String open;
	private int user_id;
	private UserInfo userInfo;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getShow() {
		return show;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getOpen() {
		return open;
	}

	public int getUser_id() {
		return user_id;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * The user who wrote the reply.
	 */
	public static class UserInfo {
		private String img;
		private String nickname;

		public String getImg() {
			return img;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
