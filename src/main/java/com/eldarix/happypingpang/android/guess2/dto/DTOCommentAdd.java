package com.eldarix.happypingpang.android.guess2.dto;

/**
 * The answer to a new comment: coin is "true" when the comment earned coins.
 */
public class DTOCommentAdd {

	private String coin;

	public String getCoin() {
		return coin;
	}
}
