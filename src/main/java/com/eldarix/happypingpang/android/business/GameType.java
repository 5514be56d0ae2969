/*
 * Describes a sport's scoring setup: id, name, number of rounds, per-round score increments, a
 * score mode and a per-round maximum. The constants pair four fixed sport names with ids 1 to 4.
 */
package com.eldarix.happypingpang.android.business;

public class GameType {
	
	public static final String PINGPANG_NAME = "table tennis";
	public static final String BADMINTON_NAME = "badminton";
	public static final String TENNIS_NAME = "tennis";
	public static final String VOLLEYBALL_NAME = "volley ball";
	
	public static final int PINGPANG_ID = 1;
	public static final int BADMINTON_ID = 2;
	public static final int TENNIS_ID = 3;
	public static final int VOLLEYBALL_ID = 4;
	
	public GameType(){}
	public GameType(int typeId, String typeName, int totalRoundCount, int[] scoreIncrementInRound, int scoreModeInRound, int scoreMaxInRound){
		this.typeId = typeId;
		this.typeName = typeName;
		this.totalRoundCount = totalRoundCount;
		// The array is stored by reference, so later changes the caller makes to it show through
		// here.
		this.scoreIncrementInRound = scoreIncrementInRound;
		this.scoreModeInRound = scoreModeInRound;
		this.scoreMaxInRound = scoreMaxInRound;
	}
	public int typeId;
	public String typeName;
	public int totalRoundCount;
	public int[] scoreIncrementInRound;
	public int scoreModeInRound;
	public int scoreMaxInRound;
}
