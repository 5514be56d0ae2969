package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

/**
 * A page of the user's own bets: page count, coins and the bets.
 */
public class DTOMyGame {

	private int count;
	private String point;
	private List<DTOMyGameItem> list;

	public int getCount() {
		return count;
	}

	public String getPoint() {
		return point;
	}

	public List<DTOMyGameItem> getList() {
		return list;
	}
}
