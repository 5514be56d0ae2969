package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.android.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scoring rules the recorder rests on, through the app's own record classes. */
public class ScoringRulesTest extends AppTest {

    static final int LEFT = 1104, RIGHT = 1105;

    /** A record of match 531 (entries 1104 and 1105) under a rule, best of the given rounds. */
    static PingpangPointsRecord record(String rule, int rounds) {
        PingpangPointsRecord r = new PingpangPointsRecord(531, LEFT, RIGHT, rule);
        PointsRecord.gameType.totalRoundCount = rounds;
        return r;
    }

    @Test
    public void aRoundIsWonAtElevenByTwoOrAtFifteenInSand() {
        PingpangPointsRecord r = record("regular", 5);
        assertEquals(LEFT, r.ifRoundFinish(11, 9));
        assertEquals(-1, r.ifRoundFinish(11, 10));
        assertEquals(-1, r.ifRoundFinish(10, 8));
        assertEquals(LEFT, r.ifRoundFinish(12, 10));
        assertEquals(RIGHT, r.ifRoundFinish(14, 16));

        r = record("sand", 5);
        assertEquals(LEFT, r.ifRoundFinish(15, 14));
        assertEquals(RIGHT, r.ifRoundFinish(3, 15));
        assertEquals(-1, r.ifRoundFinish(14, 14));
        assertEquals(-1, r.ifRoundFinish(11, 5));
    }

    @Test
    public void theMatchGoesToWhoeverFirstWinsMostOfItsRounds() {
        PingpangPointsRecord r = record("regular", 5);
        assertEquals(-1, r.ifMatchFinish(2, 2));
        assertEquals(LEFT, r.ifMatchFinish(3, 2));
        assertEquals(RIGHT, r.ifMatchFinish(1, 3));

        // rounds entered one by one: 11:7, 9:11, 12:10 leave the match open; 11:4 ends it 3:1
        assertTrue(r.setScore(11, 7));
        r.addRound(0);
        assertTrue(r.setScore(9, 11));
        r.addRound(0);
        assertTrue(r.setScore(12, 10));
        assertEquals(-1, r.ifMatchFinish());
        r.addRound(0);
        assertTrue(r.setScore(11, 4));
        assertEquals(LEFT, r.ifMatchFinish());
        assertEquals(3, r.getRoundScore()[0]);
        assertEquals(1, r.getRoundScore()[1]);

        r = record("regular", 3);
        assertEquals(LEFT, r.ifMatchFinish(2, 0));
    }

    /** Scores points one by one and returns who serves next after each. */
    static void point(PingpangPointsRecord r, int player, int expectedNextServer) {
        r.addScore(1, player, PointsRecord.DATA_WZ);
        assertEquals(r.currentRound.leftScore + ":" + r.currentRound.rightScore, expectedNextServer, r.getServePlayerId());
    }

    @Test
    public void theServeChangesEveryTwoPointsAndEveryPointAtDeuce() {
        PingpangPointsRecord r = record("regular", 5);
        r.setFirstServePlayerId(RIGHT);
        assertEquals(RIGHT, r.getServePlayerId());
        point(r, LEFT, RIGHT);   // 1:0
        point(r, LEFT, LEFT);    // 2:0
        point(r, RIGHT, LEFT);   // 2:1
        point(r, RIGHT, RIGHT);  // 2:2
        // on to 10:10, then every point changes the serve
        for (int i = 0; i < 8; i++) {
            r.addScore(1, LEFT, PointsRecord.DATA_WZ);
            r.addScore(1, RIGHT, PointsRecord.DATA_WZ);
        }
        assertEquals(RIGHT, r.getServePlayerId());  // 10:10
        point(r, LEFT, LEFT);    // 11:10
        point(r, RIGHT, RIGHT);  // 11:11
        point(r, RIGHT, LEFT);   // 11:12

        // an undo takes back the last point only
        assertEquals(RIGHT, r.cancelLatestStep());
        assertEquals(11, r.currentRound.rightScore);
        assertEquals(-1, r.ifRoundFinish());
    }

    @Test
    public void roundScoresAndRoundCountsOutsideTheRulesAreRefused() {
        PingpangPointsRecord r = record("regular", 5);
        assertTrue(r.ifScorePickedValid(11, 5));
        assertTrue(r.ifScorePickedValid(10, 10));
        assertTrue(r.ifScorePickedValid(12, 10));
        assertTrue(r.ifScorePickedValid(15, 17));
        assertFalse(r.ifScorePickedValid(13, 10));
        assertFalse(r.ifScorePickedValid(12, 5));
        assertFalse(r.setScore(12, 3));
        assertEquals(0, r.currentRound.leftScore);

        assertTrue(r.ifRoundPickedValid(3, 1));
        assertFalse(r.ifRoundPickedValid(4, 0));
        assertFalse(r.ifRoundPickedValid(3, 3));
        assertFalse(r.ifRoundPickedValidWhenMatchFinish(2, 0));
        assertTrue(r.ifRoundPickedValidWhenMatchFinish(3, 2));
        // a finished best-of-five needs a side with three rounds
        assertFalse(r.ifRoundPickedValidWhenMatchFinish(2, 1));
        assertFalse(r.ifRoundPickedValidWhenMatchFinish(2, 2));
        assertTrue(r.ifRoundPickedValidWhenMatchFinish(1, 3));
        assertFalse(r.setRound(4, 1));
        assertTrue(r.setRound(3, 1));
        assertEquals(LEFT, r.ifMatchFinish());
    }
}
