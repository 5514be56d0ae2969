package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

/**
 * One ended game: players, final score, end time and number of bets.
 */
public class DTOPastGameItem {

	private List<DTOPlayers> players;
	private String score;
	private String end_time;
	private String bet_count;

	public List<DTOPlayers> getPlayers() {
		return players;
	}

	public String getScore() {
		return score;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getBet_count() {
		return bet_count;
	}
}
