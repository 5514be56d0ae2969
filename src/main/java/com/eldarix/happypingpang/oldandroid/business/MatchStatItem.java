/*
 * Plain holder pairing a match id with two opponent ids and a stat for each.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class MatchStatItem {
    public int matchId;
    public int opponent1Id;
    public int opponent2Id;
    public int opponent1Stat;
    public int opponent2Stat;

    public String data;
}
