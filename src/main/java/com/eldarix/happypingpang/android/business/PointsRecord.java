/*
 * Keeps the record of one match between a left and a right player as a list of Round objects, one
 * of which is held as currentRound for score entry, undo and data recording. Won-round counts are
 * recomputed by scanning roundList and asking each Round for its winner, where -1 means the round
 * is unfinished. A side wins the match on reaching totalRoundCount / 2 + 1 rounds. Subclasses
 * supply the serve order and the checks for picked scores and round counts. The static gameType is
 * shared by all instances and by Round, so initGameType must run before any method that reads it;
 * selected rounds up to the deciding one make up the submit JSON.
 */
package com.eldarix.happypingpang.android.business;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录比赛中的每一个球，按回合组织得分，子类实现具体的发球与胜负规则
 */
public abstract class PointsRecord {
    public static final String JSON_ID = "id";
    public static final String JSON_GIVE_UP = "giveup";
    /**
     * Static, so every record shares one game definition; it is null until initGameType assigns
     * it.
     */
    public static GameType gameType;
    public int matchId;
    public int leftPlayerId;
    public int rightPlayerId;
    /**
     * The -1 default is replaced in the constructor, so a new record starts with the left player
     * serving first.
     */
    public int firstServePlayerId = -1;
    public Round currentRound;
    public List<Round> roundList;

    public PointsRecord(int matchId, int leftPlayerId, int rightPlayerId) {
        this.matchId = matchId;
        this.leftPlayerId = leftPlayerId;
        this.rightPlayerId = rightPlayerId;
        this.firstServePlayerId = leftPlayerId;
        // Round 0 is created at once and becomes both currentRound and the first list entry, so
        // currentRound is non-null from construction on.
        currentRound = new Round(leftPlayerId, rightPlayerId, 0,
                firstServePlayerId);
        roundList = new ArrayList<>();
        roundList.add(currentRound);
    }

    /**
     * 获取当前是谁发球，由子类实现
     *
     * @return
     */
    abstract public int getServePlayerId();


    /**
     * 传入一回合得分，返回该回合是不是赢了
     *
     * @param leftScore
     * @param rightScore
     * @return 左边胜利返回leftPlayerId，右边胜利返回rightPlayerId，该回合未结束返回-1
     */
    abstract public int ifRoundFinish(int leftScore, int rightScore);

    /**
     * 获取某个回合初始的发球球员
     *
     * @param indexInList 该回合在列表中的序号
     * @param firstServe  第一个回合的发球球员
     * @return
     */
    abstract public int getFirstServePlayerIdInRound(int indexInList,
                                                     int firstServe);

    /**
     * Storing the new first server alone is not enough, because each existing round keeps its own
     * starting server; setFirstServeInRound recomputes them all.
     */
    public void setFirstServePlayerId(int firstServePlayerId) {
        this.firstServePlayerId = firstServePlayerId;
        setFirstServeInRound();
    }

    /**
     * 根据当前是谁首先开球，给每一个回合的firstServePlayerId赋值
     */
    public void setFirstServeInRound() {
        int roundSize = roundList.size();
        Round round;
        for (int i = 0; i < roundSize; i++) {
            round = roundList.get(i);
            // The subclass maps a round index and the match's first server to that round's first
            // server, so rounds added before this call are corrected too.
            round.setFirstServe(getFirstServePlayerIdInRound(i,
                    firstServePlayerId));
        }
    }

    /**
     * 查看当前系列赛是不是已经出现胜者
     *
     * @return
     */
    public int ifMatchFinish() {
        // Integer division gives a strict majority, so with 5 rounds winLine is 5 / 2 + 1 = 3, and
        // a 3-1 count returns leftPlayerId.
        int winLine = gameType.totalRoundCount / 2 + 1;
        int[] scores = getRoundScore();
        int leftScore = scores[0];
        int rightScore = scores[1];
        // Left is tested first; with won-round counts it cannot happen that both sides reach a
        // strict majority.
        return (leftScore >= winLine) ? leftPlayerId : (rightScore >= winLine) ? rightPlayerId : -1;
    }

    /**
     * 检查当前比赛是否已经结束，由子类实现
     *
     * @return
     */
    public abstract int ifRoundFinish();

    /**
     * 查找当前系列赛中未完成的回合
     *
     * @return
     */
    public int findUnFinishedRound() {
        Round round;
        int roundIndex = -1;
        int[] winScores = getRoundScore();
        int leftWin = winScores[0];
        int rightWin = winScores[1];
        int roundId = Math.min(leftWin + rightWin, roundList.size());
        int count = roundList.size();
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            // Returns the list index of the first round without a winner, or -1 when every round
            // is finished or the list is empty.
            if (round.ifRoundFinish() == -1) {
                roundIndex = i;
                break;
            }
        }
        return roundIndex;
    }

    /**
     * 当前回合是不是系列赛的最后一回合
     *
     * @return
     */
    public boolean currentRoundIsLast() {
        // Round numbers start at 0, so with 5 rounds only round 4 or higher counts as last.
        return (currentRound.roundNumber >= gameType.totalRoundCount - 1);
    }

    /**
     * 当前回合比分是否合法
     *
     * @return
     */
    public boolean ifRoundPickedValid() {
        int[] score = getRoundScore();
        // Passes the current won-round counts into the subclass's two-argument check.
        return ifRoundPickedValid(score[0], score[1]);
    }

    /**
     * 选中的回合是否在当前回合之后
     *
     * @param currentRoundIndex 选中的回合序号
     * @return
     */
    public boolean ifSelectNextRound(int currentRoundIndex) {
        return currentRound.roundNumber < currentRoundIndex;
    }

    /**
     * 选中的回合是否在当前回合之前
     *
     * @param currentRoundIndex 选中的回合序号
     * @return
     */
    public boolean ifSelectPreviousRound(int currentRoundIndex) {
        return currentRound.roundNumber > currentRoundIndex;
    }

    /**
     * 获取提交时有效的回合（被选中的回合，直到比赛分出胜负为止）
     *
     * @return
     */
    public List<Round> getValidRoundsWhenSubmit() {
        // Builds the rounds that count for submission: selected rounds in list order, stopping
        // right after the round that decides the match.
        List<Round> validRounds = new ArrayList<>();
        Round round;
        List<Round> roundList = this.roundList;
        int count = roundList.size();
        int leftWin = 0;
        int rightWin = 0;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            if (round.ifSelected) {
                int winner = round.ifRoundFinish();
                if (winner == leftPlayerId) {
                    leftWin++;
                } else if (winner == rightPlayerId) {
                    rightWin++;
                }
                validRounds.add(round);
                // Example with 5 rounds: selected winners L, L, R, L, L give left 3 wins after the
                // fourth round, so the loop stops and the fifth round is left out.
                if (ifMatchFinish(leftWin, rightWin) != -1) {
                    // 比赛已分出胜负，后续回合即使选中也不计入
                    break;
                }
            }
        }
        return validRounds;
    }

    /**
     * Rebuilds the submit list on every call and reports whether any entry carries the given round
     * number, so it costs a full scan each time.
     */
    public boolean ifRoundValid(int index) {
        List<Round> validList = getValidRoundsWhenSubmit();
        boolean ifValid = false;
        Round round;
        int count = validList.size();
        for (int i = 0; i < count; i++) {
            round = validList.get(i);
            if (round.roundNumber == index) {
                ifValid = true;
                break;
            }
        }
        return ifValid;
    }

    /**
     * Counts wins like getValidRoundsWhenSubmit, but the match-finished test also runs after
     * unselected rounds and the result is only the two counts, left first.
     */
    public int[] getValidRoundScores() {
        Round round;
        List<Round> roundList = this.roundList;
        int count = roundList.size();
        int leftWin = 0;
        int rightWin = 0;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            if (round.ifSelected) {
                int winner = round.ifRoundFinish();
                if (winner == leftPlayerId) {
                    leftWin++;
                } else if (winner == rightPlayerId) {
                    rightWin++;
                }
            }
            if (ifMatchFinish(leftWin, rightWin) != -1) {
                break;
            }
        }
        return new int[]{leftWin, rightWin};
    }

    /**
     * 获取下一个未结束的回合
     * 1.有未结束的回合，返回第一个未结束的回合 2.所有回合都已结束且比赛未分出胜负，新建一个回合并返回
     * 3.比赛已分出胜负，返回null
     *
     * @return
     */
    public Round getNextUnFinishedRound() {
        Round round;
        int count = roundList.size();
        Round nextRound = null;
        // Prefers an existing unfinished round in list order before adding a new one.
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            if (round.ifRoundFinish() == -1) {
                nextRound = round;
                break;
            }
        }
        // A round is appended only when every round is finished and no side has a majority;
        // currentRound is not changed here, so callers must switch to the returned round
        // themselves.
        if (nextRound == null && ifMatchFinish() == -1) {
            // The new round's number equals the old list size, so numbers stay equal to list
            // positions.
            nextRound = new Round(leftPlayerId, rightPlayerId, count,
                    getFirstServePlayerIdInRound(count, firstServePlayerId));
            roundList.add(nextRound);
        }
        return nextRound;
    }

    /**
     * Unlike the submit list, this counts every selected round without stopping at the deciding
     * one, so the subclass can reject selections that go past the match winner.
     */
    public boolean ifRoundSelectedValidWhenMatchFinish() {
        Round round;
        List<Round> roundList = this.roundList;
        int count = roundList.size();
        int leftWin = 0;
        int rightWin = 0;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            if (round.ifSelected) {
                int winner = round.ifRoundFinish();
                if (winner == leftPlayerId) {
                    leftWin++;
                } else if (winner == rightPlayerId) {
                    rightWin++;
                }
            }
        }
        return ifRoundPickedValidWhenMatchFinish(leftWin, rightWin);
    }

    /**
     * 获取当前系列赛中已经结束的回合
     *
     * @return
     */
    public List<Round> getFinishedRoundList() {
        List<Round> finishRounds = new ArrayList<>();
        int count = roundList.size();
        Round round;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            // Keeps every round that has a winner, whether selected or not.
            if (round.ifRoundFinish() != -1) {
                finishRounds.add(round);
            }
        }
        return finishRounds;
    }

    /**
     * 获取当前系列赛中，双方赢得的回合数
     *
     * @return
     */
    public int[] getRoundScore() {
        // Counts wins over all rounds regardless of selection; index 0 is the left player, index 1
        // the right, and unfinished rounds add nothing.
        int[] winScore = new int[]{0, 0};
        int count = roundList.size();
        Round round;
        int winner;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            winner = round.ifRoundFinish();
            if (winner == leftPlayerId) {
                winScore[0]++;
            } else if (winner == rightPlayerId) {
                winScore[1]++;
            }
        }
        return winScore;
    }

    /**
     * 查看当前系列赛是不是已经出现胜者
     *
     * @param leftWin  其它方法计算出来的左边胜者场次
     * @param rightWin 其它方法计算出来的右边胜者场次
     * @return
     */
    public int ifMatchFinish(int leftWin, int rightWin) {
        // Same majority rule as ifMatchFinish(), but on counts the caller has already worked out,
        // such as counts limited to selected rounds.
        int winLine = gameType.totalRoundCount / 2 + 1;
        return (leftWin >= winLine) ? leftPlayerId : (rightWin >= winLine) ? rightPlayerId : -1;
    }

    private void resolveScore(int leftScore, int rightScore) {

    }

    /**
     * 撤销当前回合的最后一步
     *
     * @return
     */
    public int cancelLatestStep() {
        // Undo only reaches into currentRound, never into earlier rounds.
        return currentRound.cancelLastStep();
    }

    /**
     * 在当前回合中记录一次得分
     *
     * @param scoreIncrement 得分增量
     * @param operation      得分操作
     * @param data           得分数据
     */
    public int addScore(int scoreIncrement, int operation, String data) {
        // Scores always go to currentRound, so the caller must move currentRound first to edit
        // another round.
        return currentRound.addScore(scoreIncrement, operation, data);
    }

    /**
     * 新建一个回合并设为当前回合
     *
     * @param playerBlockIndex 传入的胜者
     * @return 原样返回传入的胜者
     */
    public int addRound(int playerBlockIndex) {
        // The argument is only passed back; the new round's number and first server come from the
        // list size.
        int winner = playerBlockIndex;
        int roundNum = roundList.size();
        currentRound = new Round(leftPlayerId, rightPlayerId, roundNum,
                getFirstServePlayerIdInRound(roundNum, firstServePlayerId));
        roundList.add(currentRound);
        return winner;
    }

    /**
     * 传入一个回合序号，返回我们记录是不是存在这个回合
     *
     * @param roundIndex
     * @return
     */
    public boolean ifRoundExist(int roundIndex) {
        // Matches on roundNumber, not list position; an exception during the scan is logged and
        // reported as false.
        try {
            int roundCount = roundList.size();
            for (int i = 0; i < roundCount; i++) {
                if (roundList.get(i).roundNumber == roundIndex) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "exception", e);
        }
        return false;
    }

    /**
     * 清空所有回合，并新建第一个回合
     */
    public void clearScore() {
        // 清空所有回合
        roundList.clear();
        // After clear the list size is 0, so the new round is round 0 and becomes currentRound.
        addRound(0);
    }


    public boolean setScore(int leftScore, int rightScore) {
        // The subclass decides whether the pair is a legal round score; on false the current round
        // is left unchanged.
        if (ifScorePickedValid(leftScore, rightScore)) {
            currentRound.setScore(leftScore, rightScore);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 直接设置双方赢得的回合数
     *
     * @param leftScore  左边球员赢得的回合数
     * @param rightScore 右边球员赢得的回合数
     * @return 是否设置成功，不合法时返回false
     */

    public boolean setRound(int leftScore, int rightScore) {
        // Rebuilds the whole list from a won-round count alone: the side with fewer wins takes the
        // first rounds and the other side the rest, each as a full-score finished round.
        if (ifRoundPickedValid(leftScore, rightScore)) {
            roundList.clear();
            int count = leftScore;
            int targetScore = leftPlayerId;
            // On a tie the right player is treated as the smaller side and takes the first rounds.
            if (leftScore >= rightScore) {
                count = rightScore;
                targetScore = rightPlayerId;
            }
            Round round;
            int i;
            for (i = 0; i < count; i++) {
                round = new Round(leftPlayerId, rightPlayerId, i,
                        getFirstServePlayerIdInRound(i, firstServePlayerId));
                initFinishedRound(round, targetScore);
                currentRound = round;
                roundList.add(round);
            }
            // Example setRound(1, 2): round 0 goes to the left player, then rounds 1 and 2 go to
            // the right player.
            targetScore = (targetScore == leftPlayerId) ? rightPlayerId : leftPlayerId;
            while (i < leftScore + rightScore) {
                round = new Round(leftPlayerId, rightPlayerId, i,
                        getFirstServePlayerIdInRound(i, firstServePlayerId));
                initFinishedRound(round, targetScore);
                currentRound = round;
                roundList.add(round);
                i++;
            }
            // Continuing that example with 5 rounds, right has 2 of the 3 needed, so an empty
            // round 3 is appended and becomes currentRound; a decided count such as 3-1 leaves the
            // last filled round current.
            if (ifMatchFinish() == -1) {
                currentRound = new Round(leftPlayerId, rightPlayerId, i,
                        getFirstServePlayerIdInRound(i, firstServePlayerId));
                roundList.add(currentRound);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fakes a finished round: the winner gets scoreModeInRound points and the loser 0, then one
     * point entry per point is written so the round's lists match its score.
     */
    public void initFinishedRound(Round round, int targetWinner) {
        if (targetWinner == leftPlayerId) {
            round.leftScore = gameType.scoreModeInRound;
            round.rightScore = 0;
        } else if (targetWinner == rightPlayerId) {
            round.leftScore = 0;
            round.rightScore = gameType.scoreModeInRound;
        }

        int count = round.leftScore + round.rightScore;
        // The operation value is the winning side's player id, read from currentRound's player
        // ids.
        int opeartionType = currentRound.leftPlayerId;
        if (round.leftScore < round.rightScore) {
            opeartionType = currentRound.rightPlayerId;
        }
        // With the default game this writes 11 entries, each with data DATA_WZ and increment
        // scoreIncrementInRound[0].
        for (int i = 0; i < count; i++) {
            round.dataList.add(DATA_WZ);
            round.operationList.add(opeartionType);
            round.scoreIncrementList.add(gameType.scoreIncrementInRound[0]);
        }
    }

    public void recordData(String dataStr) {
        currentRound.recordData(dataStr);
    }

    /**
     * 获取某个回合的数据列表
     *
     * @param roundIndex 回合序号
     * @return 序号超出范围时返回null
     */
    public List<String> getDataList(int roundIndex) {
        int roundCount = roundList.size();
        // Indices at or past the end give null rather than an exception.
        if (roundIndex >= roundCount) {
            return null;
        } else {
            Round round = getRound(roundIndex);
            return round.dataList;
        }
    }

    /**
     * 获取当前回合的数据列表
     *
     * @param currentRound
     * @return
     */
    public List<String> getCurrentRoundDataList(int currentRound) {
        // this selects the currentRound field, because the parameter of the same name is an int.
        return this.currentRound.dataList;
    }

    /**
     * Returns null for indices at or beyond the list size.
     */
    public Round getRound(int searchIndex) {
        int count = roundList.size();
        return searchIndex >= count ? null : roundList.get(searchIndex);
    }

    // 比赛是否已经开始
    public boolean ifStarted() {
        // A record counts as started once a second round exists or the current round reports it
        // has started.
        return (roundList.size() > 1) || currentRound.ifRoundStart();
    }

    /**
     * 设置当前回合
     *
     * @param currentRoundIndex 希望设置的当前回合
     * @return 实际设置的当前回合
     */
    public int setCurrentRound(int currentRoundIndex) {
        // Indices past the last playable round are clamped, so with 5 rounds a request for 7
        // becomes 4.
        currentRoundIndex = currentRoundIndex >= gameType.totalRoundCount ? gameType.totalRoundCount - 1
                : currentRoundIndex;
        int size = roundList.size();
        Round round;
        if (currentRoundIndex >= size) {
            int i = size;
            // Missing rounds up to the target are created in order, so a list of 2 rounds asked
            // for index 4 gains rounds 2, 3 and 4, and round 4 becomes current.
            while (i < currentRoundIndex + 1) {
                round = new Round(leftPlayerId, rightPlayerId, i,
                        getFirstServePlayerIdInRound(i, firstServePlayerId));
                roundList.add(round);
                i++;
            }
        }
        currentRound = roundList.get(currentRoundIndex);
        return currentRoundIndex;
    }

    public HashMap<String, Integer> computeDataInRound(Round round) {
        return round.computeDataInRound();
    }

    public HashMap<String, Integer> computeDataInRound(Round round, boolean needRoundFinish) {
        return round.computeDataInRound(needRoundFinish);
    }

    /**
     * Defaults to counting every round, finished or not.
     */
    public HashMap<String, Integer> computeDataInMatch() {
        return computeDataInMatch(false);
    }

    /**
     * 汇总所有回合的统计数据
     *
     * @param needRoundFinish 是否只统计已结束的回合
     * @return
     */
    public HashMap<String, Integer> computeDataInMatch(boolean needRoundFinish) {
        int count = roundList.size();
        HashMap<String, Integer> map = new HashMap<>();
        Round round;
        for (int i = 0; i < count; i++) {
            round = roundList.get(i);
            HashMap<String, Integer> roundMap = round.computeDataInRound(needRoundFinish);
            // Rounds that return null are skipped; the first non-null map is copied whole and
            // later ones are added into it.
            if (roundMap != null) {
                if (map.isEmpty()) {
                    map.putAll(roundMap);
                } else {
                    mergeHashMap(map, roundMap);
                }
            }
        }
        return map;
    }

    // 把src中的计数累加到dst中
    public void mergeHashMap(HashMap<String, Integer> dst, HashMap<String, Integer> src) {
        // Adds each count in src to the same key in dst, or inserts it when dst lacks the key; src
        // is only read.
        Set<String> keys = src.keySet();
        Iterator<String> keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String data = keyIterator.next();
            if (dst.containsKey(data)) {
                int value = dst.get(data).intValue();
                // Example: dst {wz=3} and src {wz=2, x=1} leave dst as {wz=5, x=1}.
                dst.put(data, src.get(data).intValue() + value);
                continue;
            }
            dst.put(data, src.get(data));
        }
    }

    /**
     * Builds the table-tennis defaults only once: rounds are won at 11 points, each point adds 1,
     * and a match is best of 5.
     */
    public static void initGameType() {
        if (gameType == null) {
            gameType = new GameType();
            gameType.typeId = 1;
            gameType.typeName = "table tennis";
            gameType.scoreMaxInRound = 0;
            // 一个回合的获胜得分是11分
            gameType.scoreModeInRound = 11;
            gameType.scoreIncrementInRound = new int[]{1};
            gameType.totalRoundCount = 5;
        }
        // Runs on every call, even when gameType already existed, so Round always points at the
        // same shared object.
        Round.setGameType(gameType);
    }

    public static final String JSON_OPPONENT1_ID = "opponent1_id";
    public static final String JSON_OPPONENT2_ID = "opponent2_id";
    public static final String JSON_TURN = "turn";
    public static final String JSON_SCORE_A = "score_a";
    public static final String JSON_SCORE_B = "score_b";
    public static final String JSON_HOW_SCORES = "howScores";
    public static final String JSON_FIRST_SERVE_PLAYER_ID = "firstServePlayerId";

    // 生成提交用的json，只包含提交时有效的回合
    public JSONObject toJsonForSubmit() {
        // Only rounds from getValidRoundsWhenSubmit are written, so rounds after the deciding one
        // never reach the server.
        JSONObject objectPingPongRecord = new JSONObject();
        try {
            objectPingPongRecord.put(JSON_OPPONENT1_ID, leftPlayerId);
            objectPingPongRecord.put(JSON_OPPONENT2_ID, rightPlayerId);
            objectPingPongRecord.put(JSON_TURN, gameType.totalRoundCount);
            objectPingPongRecord.put(JSON_ID, matchId);

            List<Round> roundList = getValidRoundsWhenSubmit();
            Round round;
            StringBuilder leftScore = new StringBuilder();
            StringBuilder rightScore = new StringBuilder();

            JSONArray arrayHowScore = new JSONArray();
            int count = roundList.size();
            for (int i = 0; i < count; i++) {
                round = roundList.get(i);
                // Every round in this list is already selected, so this test passes for each of
                // them.
                if (round.ifSelected) {
                    leftScore.append(round.leftScore);
                    rightScore.append(round.rightScore);

                    // Each score is followed by a comma; for rounds 11-5 and 9-11 the builders
                    // hold 11,9, and 5,11, before trimming.
                    leftScore.append(DIVIDER_IN_SCORE);
                    rightScore.append(DIVIDER_IN_SCORE);

                    JSONObject roundJson = round.toJsonForSubmitWithData();
                    if (roundJson != null) {
                        arrayHowScore.put(roundJson);
                    }
                }
            }

            // 得分用“得分,”拼装而成，去掉末尾多余的","
            if (leftScore.length() > 1) {
                leftScore.deleteCharAt(leftScore.length() - 1);
            }
            if (rightScore.length() > 1) {
                rightScore.deleteCharAt(rightScore.length() - 1);
            }
            objectPingPongRecord.put(JSON_SCORE_A, leftScore);
            objectPingPongRecord.put(JSON_SCORE_B, rightScore);
            objectPingPongRecord.put(JSON_HOW_SCORES, arrayHowScore);
            return objectPingPongRecord;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectPingPongRecord;
    }

    static final public String DIVIDER_IN_SCORE = ",";
    public static final String JSON_INCREMENT = "increment";
    public static final String JSON_OPERATION = "operation";

    private void fromJson() {

    }

    public void fromJson(JSONObject object) {

    }

    /**
     * Marker stored as the data of every point written by initFinishedRound.
     */
    public static final String DATA_WZ = "wz";

    /**
     * Subclass rule for whether a pair of in-round points may be set on the current round;
     * setScore depends on it.
     */
    public abstract boolean ifScorePickedValid(int leftScore, int rightScore);

    /**
     * Subclass rule for whether a pair of won-round counts is allowed; setRound and
     * ifRoundPickedValid() depend on it.
     */
    public abstract boolean ifRoundPickedValid(int leftScore, int rightScore);

    /**
     * Subclass rule applied to the counts from all selected rounds, used when the match is over.
     */
    public abstract boolean ifRoundPickedValidWhenMatchFinish(int leftWin, int rightWin);
}
