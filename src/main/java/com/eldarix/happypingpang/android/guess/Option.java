/*
 * Serializable data for one guess option, carried inside GuessDetail through the intent; the
 * detail screen reads label, odds, scores and bets from it.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.business.User;

import java.io.Serializable;

public class Option implements Serializable{
	private static final long serialVersionUID = -8582037165614549002L;
	
	public int amount;
	public String optionId;
	public String label;//选项名称
	public double yields1;//赔率
	public int yields;
	public String id;
	public String logo;
	public int score;
	public int betsCount;//某个选项的投注人次
	/**
	 * When this is zero, the option's result panel stays invisible once the guess has ended.
	 */
	public int bets;//当前用户的投注数量
	public String opponent;//对手名称
	public boolean isGiveUp;//是否放弃
	public boolean win;
	public User user;
	public String[] avater;
	
	
	public static void main(String[] args) {
		
	}
}
