/*
 * Holds one item of a user's game list as raw strings plus a player list, with getters that
 * reshape some values on read. The two score getters turn null into an empty string and swap every
 * '.' for ':'. The two status getters turn the stored text into an int. Callers therefore get
 * display-ready scores and numeric codes without touching the raw fields.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

/**
 * My games 的每一个item
 * 
 */
public class DTOMyGameItem {

	private String coin;
	private String bet_msg;
	private String bet_status;
	private String status;
	private String bet_score;
	private String bet;
	private String contest_id;
	private String id;
	private String end_time;
	private List<DTOPlayers> players;
	private String odds;
	private String true_score;

	public String getOdds() {
		return odds;
	}

	public void setOdds(String odds) {
		this.odds = odds;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContest_id() {
		return contest_id;
	}

	public void setContest_id(String contest_id) {
		this.contest_id = contest_id;
	}

	public String getBet() {
		return bet;
	}

	public void setBet(String bet) {
		this.bet = bet;
	}

	public String getBet_score() {
		// Example: a stored "2.1" comes back as "2:1", and null gives "", so callers can show it
		// without a null check.
		return bet_score == null ? "" : bet_score.replace('.', ':');
	}

	public void setBet_score(String bet_score) {
		this.bet_score = bet_score;
	}

	public int getStatus() {
		// Null maps to -1. Any other value must be a decimal integer, or parseInt throws
		// NumberFormatException, for example on "" or "abc".
		return status == null ? -1 : Integer.parseInt(status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getBet_status() {
		return bet_status == null ? -1 : Integer.parseInt(bet_status);
	}

	public void setBet_status(String bet_status) {
		this.bet_status = bet_status;
	}

	public String getBet_msg() {
		return bet_msg;
	}

	public void setBet_msg(String bet_msg) {
		this.bet_msg = bet_msg;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getTrue_score() {
		return true_score == null ? "" : true_score.replace('.', ':');
	}

	public void setTrue_score(String true_score) {
		this.true_score = true_score;
	}

	public List<DTOPlayers> getPlayers() {
		return players;
	}

	public void setPlayers(List<DTOPlayers> players) {
		this.players = players;
	}
}
