package com.eldarix.happypingpang.android.guess2.dto;

/**
 * One comment: the writer's portrait and nickname, the time (seconds) and the text.
 */
public class DTOCommentsItem {

	private String portrait;
	private String create_time;
	private String nickname;
	private String content;

	public String getPortrait() {
		return portrait;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}
}
