package com.eldarix.happypingpang.android.guess2.dto;

/**
 * One player of a championship game: name and avatar url.
 */
public class DTOPlayers {

	private String name;
	private String avatar;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
