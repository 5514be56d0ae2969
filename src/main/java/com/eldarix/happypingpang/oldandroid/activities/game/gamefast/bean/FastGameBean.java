package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

/**
 * The game a fast-game create request made.
 */
public class FastGameBean {
	private String game_id;

	public String getGame_id() {
		return game_id;
	}
}
