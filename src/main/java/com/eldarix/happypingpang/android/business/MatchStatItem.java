/*
 * Plain holder for a match id, a data string and two opponent id and value pairs.
 */
package com.eldarix.happypingpang.android.business;

public class MatchStatItem {
	public int matchId;
	public String data;
	public int opponent1Id;
	public int opponent1Stat;
	public int opponent2Id;
	public int opponent2Stat;
}
