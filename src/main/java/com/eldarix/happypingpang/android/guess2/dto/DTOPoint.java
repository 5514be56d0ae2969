package com.eldarix.happypingpang.android.guess2.dto;

/**
 * The user's coins.
 */
public class DTOPoint {

	private String point;

	public String getPoint() {
		return point;
	}
}
