package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

/**
 * A page of comments on a game.
 */
public class DTOComments {

	private List<DTOCommentsItem> list;

	public List<DTOCommentsItem> getList() {
		return list;
	}
}
