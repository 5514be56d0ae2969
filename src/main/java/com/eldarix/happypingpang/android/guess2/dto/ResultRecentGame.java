/*
 * Response wrapper for recent games that exposes both the DTORecentGames payload and its inner
 * list.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

import java.util.List;

public class ResultRecentGame extends DTOBase {

	private DTORecentGames data;

	public List<DTORecentGame> getDataList() {
		// Requires data to be set first; a null payload throws NullPointerException here.
		return data.getList();
	}

	public DTORecentGames getData() {
		return data;
	}

	public void setData(DTORecentGames data) {
		this.data = data;
	}

}
