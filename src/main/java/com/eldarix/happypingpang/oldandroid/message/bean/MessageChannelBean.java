package com.eldarix.happypingpang.oldandroid.message.bean;

/**
 * One message channel ("news", "talks", "games", "coaches", "acts") with its unread count.
 */
public class MessageChannelBean {
	private Integer unread;

	public Integer getUnread() {
		return unread == null ? 0 : unread;
	}
}
