package com.eldarix.happypingpang.oldandroid.message.bean;

/**
 * A forum message: type "push" or "reply"; second is the reply it answers. unread is "yes" or "no".
 */
public class TribuneMessageBean {
	private String id;
	private String type;
	private String subject;
	private String show;
	private String unread;
	private String open;
	private String original;
	private String content;
	private int user_id;
	private UserInfo userInfo;
	private Second second;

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

	public String getOriginal() {
		return original;
	}

	public String getContent() {
		return content;
	}

	public int getUser_id() {
		return user_id;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public Second getSecond() {
		return second;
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

	/**
	 * The reply quoted by this one.
	 */
	public static class Second {
		public String nickname;
		public String content;
	}
}
