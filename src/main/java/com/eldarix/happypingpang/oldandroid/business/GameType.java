/*
 * Describes a sport's scoring settings: type id and name, round count, per-round score increments,
 * score mode and cap, and the score needed to win. The ID and NAME constants pair up in order,
 * such as PINGPANG_ID 1 with PINGPANG_NAME. The no-argument constructor leaves every field at its
 * Java default except scoreForWin, which starts at 2.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class GameType {
    public final static int PINGPANG_ID = 1;
    public final static int BADMINTON_ID = 2;
    public final static int TENNIS_ID = 3;
    public final static int VOLLEYBALL_ID = 4;
    
    public final static String PINGPANG_NAME = "table tennis";
    public final static String BADMINTON_NAME = "badminton";
    public final static String TENNIS_NAME = "tennis";
    public final static String VOLLEYBALL_NAME = "volley ball";

    public int typeId;
    public String typeName;
    public int totalRoundCount;
    public int[] scoreIncrementInRound;
    public int scoreModeInRound;
    public int scoreMaxInRound;
    public int scoreForWin = 2;

    public GameType() {
    }

    public GameType(int typeId, String typeName, int totalRoundCount, int[] scoreIncrement, int scoreMode,
            int scoreMax, int scoreForWin) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.totalRoundCount = totalRoundCount;
        // The array reference is stored as given, so later changes the caller makes to it show
        // through here.
        this.scoreIncrementInRound = scoreIncrement;
        this.scoreModeInRound = scoreMode;
        this.scoreMaxInRound = scoreMax;
        this.scoreForWin = scoreForWin;
    }
}
