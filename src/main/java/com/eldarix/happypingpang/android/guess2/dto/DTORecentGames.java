/*
 * Wraps the list of recent games together with a boolean flag and a point string; ResultRecentGame
 * reads the list through getList.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

public class DTORecentGames {

	private List<DTORecentGame> list;
	private boolean isfixed;
	private String point;

	public List<DTORecentGame> getList() {
		return list;
	}

	public void setList(List<DTORecentGame> list) {
		this.list = list;
	}

	public boolean isIsfixed() {
		return isfixed;
	}

	public void setIsfixed(boolean isfixed) {
		this.isfixed = isfixed;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

}
