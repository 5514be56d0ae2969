/*
 * Applies table tennis serve and score rules on top of PointsRecord. It reads the current round's
 * scores and first server, the game type's points per round and rounds per match, and the
 * inherited left and right player ids. getServePlayerId and getFirstServePlayerIdInRound both rely
 * on computeServePlayerId, which switches the server on odd counts. The validation methods check
 * user-picked round scores and round tallies against the same game type.
 */
package com.eldarix.happypingpang.android.business;

/**
 * 乒乓球比赛的计分与发球规则<br>
 * 正常情况下每两分交替发球，双方都达到(MODE-1)分后每一分交替发球
 */
public class PingpangPointsRecord extends PointsRecord {
    
    
    public PingpangPointsRecord(final int matchId, final int competitorOneId, final int competitorTwoId) {
        super(matchId, competitorOneId, competitorTwoId);
        initGameType();
    }

    /** {@inheritDoc} */
    @Override
    public int getServePlayerId() {

        int result = -1; // 默认为发球未定
        int ifMatchFinished = ifMatchFinish();
        // Any value other than -1 means the match is over, and the round's last operation is
        // reported as the server.
        if (ifMatchFinished != -1) {
            // 比赛已经结束, 发球为比赛结束时的对应发球
            result = currentRound.getLastOperation();
        }
        else {
            // At 0:0 the round's first server serves, and the later branches start from this
            // value.
            result = currentRound.firstServePlayerId;
            int roundLeftScore = currentRound.leftScore;
            int roundRightScore = currentRound.rightScore;
            if (roundLeftScore != 0 || roundRightScore != 0) {
                // 如果轮次中比分为0:0, 则直接以本局先发球方为准；否则需要根据发球规则计算
                int totalScore = roundLeftScore + roundRightScore;
                // Two-point alternation applies when both scores are below the round target or the
                // gap is at least two, unless both sit exactly at target minus one; otherwise play
                // is in deuce and the server switches every point, e.g. with target 11, 10:10
                // gives an even total of 20 and the first server, while 11:10 switches.
                if ((roundLeftScore < super.gameType.scoreModeInRound
                            && roundRightScore < super.gameType.scoreModeInRound
                            || Math.abs(roundLeftScore - roundRightScore) >= 2)
                        && (roundLeftScore != super.gameType.scoreModeInRound - 1
                            || roundRightScore != super.gameType.scoreModeInRound - 1)) {
                    // 正常情况下每两分交替发球
                    switch (totalScore % 4) {
                        // With target 11, 3:2 gives total 5 and 5 % 4 = 1, so the first server
                        // keeps serving; 6:4 gives 10 % 4 = 2, so the other player serves.
                        case 0:
                        case 1:
                            result = currentRound.firstServePlayerId;
                            break;
                        case 2:
                        case 3:
                            // 交替发球时, 需取到另一方
                            result = leftPlayerId == currentRound.firstServePlayerId ? rightPlayerId : leftPlayerId;
                            break;
                    }
                }
                else {
                    // 双方都达到MODE-1分或以上且相差不足两分时，每一分交替发球
                    result = computeServePlayerId(totalScore, currentRound.firstServePlayerId);                
                }
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public int getFirstServePlayerIdInRound(int currentRoundNumber, int firstPlayerId) {
        // The round number's parity picks the round's first server, so consecutive rounds
        // alternate; an odd number gives the player other than firstPlayerId.
        return computeServePlayerId(currentRoundNumber, firstPlayerId);
    }
    
    /**
     * 根据计数的奇偶决定发球方：计数为奇数时换为另一方
     * 
     * @param  totalScore    本局总得分或局序号
     * @param  firstServePlayerId  第一个发球的一方
     * @return               对应的发球方id
     */
    public int computeServePlayerId(int totalScore, int firstServePlayerId) {
        int result = firstServePlayerId;
        // Only the lowest bit matters, so a count of 21 switches and 20 does not; an id that is
        // not leftPlayerId is treated as the right player and switches to leftPlayerId.
        if ((totalScore & 1) != 0) {
            // 当计数为单数时，发球方改变
            result = leftPlayerId == firstServePlayerId ? rightPlayerId : leftPlayerId;
        }
        return result;
    }
    
    /**
     * Both overloads delegate round completion to the current round.
     */
    @Override
    public int ifRoundFinish() {
        return currentRound.ifRoundFinish();
    }
    
    @Override
    public int ifRoundFinish(int scoreLeft, int scoreRight) {
        return currentRound.ifRoundFinish(scoreLeft, scoreRight);
    }
    
    /**
     * 验证要设置的局比分是否正确<br>
     * 双方都达到MODE-1分时，双方分差不能超过2；否则双方分数都不能超过MODE
     * 
     * @param     scoreLeft     左选手的获得的局分数
     * @param     scoreRight    右选手的获得的局分数
     * @return    比分是否有效
     */
    @Override
    public boolean ifScorePickedValid(int scoreLeft, int scoreRight) {
        boolean result;
        // With target 11, 12:10 passes because both are at least 10 with a gap of 2, but 13:10
        // fails; 12:9 fails because 9 is below 10 and 12 exceeds 11.
        if (scoreLeft >= super.gameType.scoreModeInRound - 1
                && scoreRight >= super.gameType.scoreModeInRound - 1) {
            result = Math.abs(scoreLeft - scoreRight) <= 2;
        }
        else {
            result = scoreLeft <= super.gameType.scoreModeInRound && scoreRight <= super.gameType.scoreModeInRound;
        }
        
        return result;
    }
    
    /**
     * 验证双方的小局胜局数是否有效
     */
    @Override
    public boolean ifRoundPickedValid(int scoreLeft, int scoreRight) {
        // For 5 rounds, 5 / 2 + 1 = 3 wins decide the match, so 3:2 passes and 4:0 fails.
        int maxRound = super.gameType.totalRoundCount / 2 + 1; // 获胜的Round个数
        int roundSum = scoreLeft + scoreRight; // 现在已经进行了的局数
        return scoreLeft <= maxRound && scoreRight <= maxRound && roundSum <= super.gameType.totalRoundCount;
    }
    
    /**
     * 验证比赛已经结束，要提交的小局比分和是否有效
     */
    @Override
    public boolean ifRoundPickedValidWhenMatchFinish(int scoreLeft, int scoreRight) {
        int maxRound = super.gameType.totalRoundCount / 2 + 1; // 获胜的Round个数
        int roundSum = scoreLeft + scoreRight; // 现在已经进行了的局数
        // Also requires at least the winning count of rounds played and one side holding exactly
        // that count, so with 5 rounds 3:1 passes but 2:2 fails.
        return scoreLeft <= maxRound && scoreRight <= maxRound && roundSum <= super.gameType.totalRoundCount && roundSum >= maxRound
                && (scoreLeft == maxRound || scoreRight == maxRound);
    }
    
}
