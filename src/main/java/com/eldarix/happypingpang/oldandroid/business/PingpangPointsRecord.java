/*
 * Applies table-tennis serve rotation and score checks on top of PointsRecord, reading the current
 * round's scores and the gameType counts. getServePlayerId picks either a two-serve rotation or,
 * at deuce, per-point alternation through computeServePlayerId. The picked-score checks bound
 * entries by scoreModeInRound and totalRoundCount.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class PingpangPointsRecord extends PointsRecord {

    public PingpangPointsRecord(int leftPlayerId, int rightPlayerId, int firstServePlayerId, String type) {
        super(leftPlayerId, rightPlayerId, firstServePlayerId);
        initGameType(type);
    }

    @Override
    public int getServePlayerId() {
        // Once ifMatchFinish returns anything other than -1, rotation is skipped and the round's
        // last operation is returned.
        int index = ifMatchFinish();
        if (index != -1) {
            return currentRound.getLastOperation();
        } else {
            int firstServePlayerId = currentRound.firstServePlayerId;
            int leftScore = currentRound.leftScore;
            int rightScore = currentRound.rightScore;
            if (leftScore == 0 && rightScore == 0) {
                return firstServePlayerId;
            }
            int totalPoints = leftScore + rightScore;
            // At deuce the serve alternates every point, otherwise every two points
            if ((((leftScore >= this.gameType.scoreModeInRound)
                    || (rightScore >= this.gameType.scoreModeInRound))
                    && (Math.abs(leftScore - rightScore) < 2))
                    || ((leftScore == this.gameType.scoreModeInRound - 1)
                    && (rightScore == this.gameType.scoreModeInRound - 1))) {
                // Deuce, e.g. with a scoreModeInRound of 11: at 10-10 the total of 20 is even, so
                // the first server serves; at 11-10 the total of 21 is odd, so the other player
                // does.
                return computeServePlayerId(totalPoints, firstServePlayerId);

            } else {
                // Two serves per player: a total with remainder 0 or 1 mod 4 goes to the first
                // server and 2 or 3 to the other, e.g. 3-2 gives 5 % 4 = 1, so the first server
                // serves.
                int mod4 = totalPoints % 4;
                int result = -1;
                if (mod4 == 0 || mod4 == 1) {
                    return firstServePlayerId;
                } else if (mod4 == 2 || mod4 == 3) {
                    if (this.leftPlayerId == firstServePlayerId) {
                        return this.rightPlayerId;
                    } else {
                        return this.leftPlayerId;
                    }
                }
                return result;
            }
        }
    }

    @Override
    public int getFirstServePlayerIdInRound(int totalPoints, int firstServePlayerId) {
        return computeServePlayerId(totalPoints, firstServePlayerId);
    }

    /**
     * Parity decides: even totals keep firstServePlayerId and odd totals switch sides; an id that
     * matches neither side yields leftPlayerId on odd totals.
     */
    public int computeServePlayerId(int totalPoints, int firstServePlayerId) {
        int rest = totalPoints & 1;
        if (rest == 0) {
            return firstServePlayerId;
        } else {
            if (this.leftPlayerId == firstServePlayerId) {
                return this.rightPlayerId;
            } else {
                return this.leftPlayerId;
            }
        }
    }

    @Override
    public int ifRoundFinish() {
        return this.currentRound.ifRoundFinish();
    }

    @Override
    public int ifRoundFinish(int leftScore, int rightScore) {
        return this.currentRound.ifRoundFinish(leftScore, rightScore);
    }

    /**
     * Near the end both scores must be at least scoreModeInRound - 1 and differ by at most 2;
     * otherwise neither may exceed scoreModeInRound. With 11, 10-12 and 5-11 pass, while 10-13 and
     * 3-12 fail.
     */
    @Override
    public boolean ifScorePickedValid(int leftScore, int rightScore) {
        if ((leftScore >= this.gameType.scoreModeInRound - 1) && (rightScore >= this.gameType.scoreModeInRound - 1)) {
            if (Math.abs(leftScore - rightScore) <= 2) {
                return true;
            }
        } else if ((leftScore <= this.gameType.scoreModeInRound) && (rightScore <= this.gameType.scoreModeInRound)) {
            return true;
        }
        return false;
    }

    /**
     * Each side is capped at a majority of games: with a totalRoundCount of 5 the bound is 3, so
     * 3-2 passes and 3-3 fails on the sum.
     */
    @Override
    public boolean ifRoundPickedValid(int leftGames, int rightGames) {
        int scoreBound = this.gameType.totalRoundCount/2 + 1;
        if (leftGames <= scoreBound
                && rightGames <= scoreBound
                && (leftGames + rightGames) <= this.gameType.totalRoundCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A finished match also needs the sum to reach the bound and one side to hold exactly the
     * bound: with 5 games, 3-0 and 3-2 pass while 2-2 fails.
     */
    @Override
    public boolean ifRoundPickedValidWhenMatchFinish(int leftGames, int rightGames) {
        int scoreBound = this.gameType.totalRoundCount/2 + 1;
        int totalScore = leftGames + rightGames;
        if (leftGames <= scoreBound
                && rightGames <= scoreBound
                && totalScore <= this.gameType.totalRoundCount
                && totalScore >= scoreBound
                && (leftGames == scoreBound || rightGames == scoreBound)) {
            return true;
        } else {
            return false;
        }
    }

}
