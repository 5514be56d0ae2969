/*
 * Models one recent game with its score, times, players, score options and the current user's bet,
 * and answers two questions about it. hasBet relies on DTOUserBet.isEmpty, and isSinglers decides
 * from the size of the player list. Status and match_type are stored as text and only exposed as
 * ints, with no setters.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import java.util.List;

public class DTORecentGame {

	/**
	 * 双打
	 */
	public static final int TYPE_DOUBLES = 2;
	/**
	 * 单打
	 */
	public static final int TYPE_SINGLERS = 3;

	private String score; // 前端展示的比分
	private String start_time; // 时间
	private String status; // 状态

	private List<DTOScoreType> score_type;// 比赛的状态list
	private DTOUserBet user_bet;// 用户的投注
	private List<DTOPlayers> players;

	private String end_time;
	private String bet_count;
	private String id;
	private String match_type;


	public int getMatch_type() {
		// There is no null check here, so a null or non-numeric match_type makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(match_type);
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getStatus() {
		return Integer.parseInt(status);
	}

	public List<DTOScoreType> getScore_type() {
		return score_type;
	}

	public void setScore_type(List<DTOScoreType> score_type) {
		this.score_type = score_type;
	}

	public DTOUserBet getUser_bet() {
		return user_bet;
	}

	public void setUser_bet(DTOUserBet user_bet) {
		this.user_bet = user_bet;
	}

	public List<DTOPlayers> getPlayers() {
		return players;
	}

	public void setPlayers(List<DTOPlayers> players) {
		this.players = players;
	}

	public String getBet_count() {
		return bet_count;
	}

	public void setBet_count(String bet_count) {
		this.bet_count = bet_count;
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

	/**
	 * 是否已经有了投注
	 */
	public boolean hasBet() {

		// True only when a bet object exists and both its coin amount and its score are non-empty.
		return user_bet != null && !user_bet.isEmpty();
	}

	/**
	 * 是否是单打
	 */
	public boolean isSinglers() {
		// Returns false only for a non-null list with four or more players, so a null list or one
		// of up to three players counts as singles; for example, 4 players gives false.
		return players != null && players.size() > 3 ? false : true;
	}
}
