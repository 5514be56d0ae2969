package com.eldarix.happypingpang.android.guess2.dto;

/**
 * One score a game can be bet on, with its odds.
 */
public class DTOScoreType {

	private String score;
	private String odds;

	public String getScore() {
		return score;
	}

	public String getOdds() {
		return odds;
	}

	public void setOdds(String odds) {
		this.odds = odds;
	}
}
