package com.eldarix.happypingpang.android.guess2.dto;

/**
 * The answer to adding chips: the score bet on (as sent), the stake now, the odds and the coins left.
 */
public class DTOCoinType {

	private String rawScore;
	private String coin;
	private String odds;
	private String point;

	public String getRawScore() {
		return rawScore;
	}

	public String getCoin() {
		return coin;
	}

	public String getOdds() {
		return odds;
	}

	public String getPoint() {
		return point;
	}
}
