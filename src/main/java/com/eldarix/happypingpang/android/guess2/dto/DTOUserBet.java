/*
 * Holds a user's bet amount and chosen score. isEmpty checks the raw fields, so a bet counts as
 * placed only when both are non-null and non-empty.
 */
package com.eldarix.happypingpang.android.guess2.dto;

public class DTOUserBet {
	
	private String bet;// 投注金币数
	private String bet_score;// 投注的比分，判断是否为空（未下注or已下注）
	
	public String getBet() {
		return bet;
	}
	public String getBet_score() {
		return bet_score == null ? "" : bet_score.replace('.', ':');
	}
	public void setBet_score(String bet_score) {
		this.bet_score = bet_score;
	}
	public void setBet(String bet) {
		this.bet = bet;
	}
	public boolean isEmpty() {
		return bet_score == null || bet_score.isEmpty() || bet == null || bet.isEmpty();
	}
}
