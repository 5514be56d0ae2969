package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

/**
 * A page of ended games: page count, coins and the games.
 */
public class DTOPastGame {

	private int count;
	private String point;
	private List<DTOPastGameItem> list;

	public int getCount() {
		return count;
	}

	public String getPoint() {
		return point;
	}

	public List<DTOPastGameItem> getList() {
		return list;
	}
}
