/*
 * Tracks one round between two players: the score of each side plus a step history kept in three
 * parallel lists. addScore and setScore save a JSON snapshot in lastState before changing
 * anything, and cancelLastStep reloads that snapshot. The scoring rules come from the static
 * gameType, so setGameType must run before any scoring or finish check. toJson and fromJson carry
 * the state, and the compute and submit methods count the data strings.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Round {
    private static final String TAG = "Round";

    public int roundNumber;
    public int leftPlayerId;
    public int rightPlayerId;

    public int firstServePlayerId;

    public int leftScore;
    public int rightScore;

    /**
     * Entry i of each list describes the same step: how the point came, the id it was credited to,
     * and the amount added. addScore, resolveScore and clearCurrentRound change all three together
     * so the lengths stay equal.
     */
    public List<String> dataList;
    public List<Integer> operationList;
    public List<Integer> scoreIncrementList;

    public boolean hasCanceled = false;
    public boolean ifSelected = true;

    /**
     * Only one snapshot is kept, so a restore goes back a single step.
     */
    public JSONObject lastState;

    /**
     * Static, so setting it changes the rules for every Round object.
     */
    public static GameType gameType;

    public Round(int leftPlayerId, int rightPlayerId, int roundNumber,
            int firstServePlayerId) {
        this.roundNumber = roundNumber;
        this.leftPlayerId = leftPlayerId;
        this.rightPlayerId = rightPlayerId;

        dataList = new ArrayList<String>();
        scoreIncrementList = new ArrayList<Integer>();
        operationList = new ArrayList<Integer>();

        this.firstServePlayerId = firstServePlayerId;
    }

    public void setFirstServe(int firstServePlayerId) {
        this.firstServePlayerId = firstServePlayerId;
    }

    public static void setGameType(GameType mGameType) {
        gameType = mGameType;
    }

    /**
     * Returns -1 with no change while both scores are 0. Otherwise it returns the last credited id
     * and, unless that id is -1, reloads lastState, which replaces the score, the history and the
     * player ids.
     */
    public int cancelLastStep() {
        int lastOperation = -1;

        if (ifRoundStart()) {
            lastOperation = operationList.get(operationList.size() - 1);
            if (lastOperation != -1) {
                fromJson(lastState);
            }
            hasCanceled = true;
        }

        return lastOperation;
    }

    public boolean ifRoundStart() {
        return leftScore > 0 || rightScore > 0;
    }

    public int getLastOperation() {
        return operationList.isEmpty() ? -1 : operationList
                .get(operationList.size() - 1);
    }

    /**
     * Records nothing and returns -1 once ifRoundFinish reports a winner; otherwise it returns
     * operation. An operation that matches neither player is still appended, but it changes
     * neither score.
     */
    public int addScore(int scoreIncrement, int operation, String data) {
        int result = operation;

        if (ifRoundFinish() != -1) {
            result = -1;
        } else {
            lastState = toJson();

            operationList.add(operation);
            dataList.add(data);

            scoreIncrementList.add(scoreIncrement);

            if (operation == leftPlayerId)
                leftScore += scoreIncrement;
            else if (operation == rightPlayerId)
                rightScore += scoreIncrement;

            hasCanceled = false;
        }
        return result;
    }

    /**
     * 比分由score picker手动取值
     */
    public boolean setScore(int leftScore, int rightScore) {
        boolean result = false;

        // A rejected score leaves everything as it is; an accepted one marks the round as changed,
        // saves a snapshot, then rebuilds the history to match.
        if (ifScorePickedValid(leftScore, rightScore)) {
            hasCanceled = true;
            lastState = toJson();

            resolveScore(leftScore, rightScore);

            result = true;
        }

        return result;
    }

    /**
     * Works out each side's change from the current score. With increment 1, going from 5-3 to 7-3
     * appends two left entries with data wz, while going from 5-3 to 4-6 clears the round and then
     * appends four left and six right entries. Entry counts use integer division by
     * scoreIncrementInRound[0], but the final scores are set to the picked values directly.
     */
    private void resolveScore(int leftScore, int rightScore) {
        int deltaLeftScore = leftScore - this.leftScore;
        int deltaRightScore = rightScore - this.rightScore;

        List<Integer> mOperationList = new ArrayList<Integer>();
        List<String> mDataList = new ArrayList<String>();
        List<Integer> mScoreIncrementList = new ArrayList<Integer>();

        if (deltaLeftScore < 0 || deltaRightScore < 0) {
            clearCurrentRound();

            deltaLeftScore = leftScore;
            deltaRightScore = rightScore;
        }

        if (deltaLeftScore > 0) {
            int temp = deltaLeftScore / gameType.scoreIncrementInRound[0];

            for (int i = 0; i < temp; i++) {
                mOperationList.add(leftPlayerId);
                mDataList.add("wz");
                mScoreIncrementList
                        .add(gameType.scoreIncrementInRound[0]);
            }
        }
        if (deltaRightScore > 0) {
            int temp = deltaRightScore / gameType.scoreIncrementInRound[0];

            for (int i = 0; i < temp; i++) {
                mOperationList.add(rightPlayerId);
                mDataList.add("wz");
                mScoreIncrementList
                        .add(gameType.scoreIncrementInRound[0]);
            }
        }

        operationList.addAll(mOperationList);
        dataList.addAll(mDataList);

        scoreIncrementList.addAll(mScoreIncrementList);

        this.leftScore = leftScore;
        this.rightScore = rightScore;
    }

    /**
     * Pops entries from the end until their increments add up to the current total, so only the
     * steps that built this round's score are removed. For example, at 3-2 with increments of 1,
     * five entries go and the scores become 0-0.
     */
    private void clearCurrentRound() {
        int i = 0;
        int tempLeftScore = leftScore;
        int tempRightScore = rightScore;

        int temp = tempLeftScore + tempRightScore;
        while (temp > 0) {
            int tempIncrement = scoreIncrementList.remove(scoreIncrementList
                    .size() - 1);
            dataList.remove(dataList.size() - 1);
            operationList.remove(operationList.size() - 1);

            temp -= tempIncrement;
            i++;
        }

        leftScore = 0;
        rightScore = 0;
    }

    /**
     * Returns the winner's id or -1. A positive scoreMaxInRound ends the round when either side
     * reaches it, with the left side checked first. Otherwise, once either score reaches
     * scoreModeInRound, a lead of 2 wins. With mode 11 and no max, 11-9 goes to left, 11-10 is
     * open, and 12-10 goes to left.
     */
    public int ifRoundFinish() {
        int result = -1;

        int scoreMaxInRound = gameType.scoreMaxInRound;
        if (scoreMaxInRound > 0) {
            if (leftScore == scoreMaxInRound) {
                return leftPlayerId;
            } else if (rightScore == scoreMaxInRound) {
                return rightPlayerId;
            }
        }

        if (leftScore >= gameType.scoreModeInRound
                || rightScore >= gameType.scoreModeInRound) {

            if (leftScore - rightScore >= 2) {
                result = leftPlayerId;
            } else if (leftScore - rightScore <= -2) {
                result = rightPlayerId;
            }
        }

        return result;
    }

    /**
     * Applies the same rules to the given scores instead of the stored ones, without changing the
     * round.
     */
    public int ifRoundFinish(int leftScore, int rightScore) {
        int result = -1;

        int scoreMaxInRound = gameType.scoreMaxInRound;
        if (scoreMaxInRound > 0) {
            if (leftScore == scoreMaxInRound) {
                return leftPlayerId;
            } else if (rightScore == scoreMaxInRound) {
                return rightPlayerId;
            }
        }

        if (leftScore >= gameType.scoreModeInRound
                || rightScore >= gameType.scoreModeInRound) {

            if (leftScore - rightScore >= 2) {
                result = leftPlayerId;
            } else if (leftScore - rightScore <= -2) {
                result = rightPlayerId;
            }
        }

        return result;
    }

    /**
     * Writes the player ids, the first server, both scores and the three history lists;
     * roundNumber, hasCanceled and ifSelected are not included, so fromJson cannot restore them.
     */
    public JSONObject toJson() {
    	
        JSONObject json = new JSONObject();
        try {

            json.put("opponent1_id", leftPlayerId);
            json.put("opponent2_id", rightPlayerId);
            json.put("firstServePlayerId", firstServePlayerId);

            json.put("score_a", leftScore);
            json.put("score_b", rightScore);

            JSONArray howScores = new JSONArray();
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                howScores.put(dataList.get(i).toString());
            }
            json.put("howScores", howScores);

            JSONArray operation = new JSONArray();
            size = operationList.size();
            for (int i = 0; i < size; i++) {
                operation.put(operationList.get(i).intValue());
            }
            json.put("operation", operation);

            JSONArray scores = new JSONArray();
            size = scoreIncrementList.size();
            for (int i = 0; i < size; i++) {
                scores.put(scoreIncrementList.get(i).intValue());
            }
            json.put("increment", scores);
        } catch (Exception e) {
            LocalLog.e("Round", "exception when save lastState to json", e);
        }

        return json;
    }

    /**
     * Missing number keys read as 0. Each list is cleared and refilled from its array, and all
     * three arrays are expected to be present, as toJson writes them.
     */
    public void fromJson(JSONObject json) {
        firstServePlayerId = json.optInt("firstServePlayerId");
        leftPlayerId = json.optInt("opponent1_id");
        rightPlayerId = json.optInt("opponent2_id");

        leftScore = json.optInt("score_a");
        rightScore = json.optInt("score_b");

        dataList.clear();
        JSONArray howScores = json.optJSONArray("howScores");
        int size = howScores.length();
        for (int i = 0; i < size; i++) {
            dataList.add(howScores.optString(i));
        }

        operationList.clear();
        JSONArray operation = json.optJSONArray("operation");
        size = operation.length();
        for (int i = 0; i < size; i++) {
            operationList.add(operation.optInt(i));
        }

        scoreIncrementList.clear();
        JSONArray scores = json.optJSONArray("increment");
        size = scores.length();
        for (int i = 0; i < size; i++) {
            scoreIncrementList.add(scores.optInt(i));
        }
    }

    /**
     * 当比分由人为的控制之后，需要看该比分是否是合法值
     */
    public boolean ifScorePickedValid(int leftScore, int rightScore) {
        boolean result = false;

        // When both scores are at least scoreModeInRound - 1, the gap may be at most 2; otherwise
        // neither score may exceed scoreModeInRound. With mode 11, 12-10 and 10-10 pass and 13-10
        // fails; 11-5 passes and 12-5 fails.
        if (leftScore >= gameType.scoreModeInRound - 1
                && rightScore >= gameType.scoreModeInRound - 1) {
            result = Math.abs(leftScore - rightScore) <= 2;
        } else {
            result = leftScore <= gameType.scoreModeInRound
                    && rightScore <= gameType.scoreModeInRound;
        }

        return result;
    }

    /**
     * Overwrites the data of the latest step, so at least one step must already be recorded.
     */
    public void recordData(String data) {
        int size = dataList.size();
        dataList.set(size - 1, data);
    }

    public HashMap<String, Integer> computeDataInRound() {
        return computeDataInRound(false);
    }

    /**
     * Counts each data string across both players' steps; for example, wz, fq, wz gives wz=2 and
     * fq=1. Returns null when needRoundFinish is true and there is no winner yet.
     */
    public HashMap<String, Integer> computeDataInRound(boolean needRoundFinish) {
        HashMap<String, Integer> hMap = null;

        if (!needRoundFinish || ifRoundFinish() != -1) {
            hMap = new HashMap<String, Integer>();

            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                String data = dataList.get(i);

                if (hMap.containsKey(data)) {
                    hMap.put(data, hMap.get(data) + 1);
                } else {
                    hMap.put(data, 1);
                }
            }
        }

        return hMap;
    }
    public JSONObject toJsonForSubmitWithData() {
    	return toJsonForSubmitWithData(false);
    }
    /**
     * Maps each player id, as a string, to counts of the data strings in the steps credited to
     * that player; steps matching neither player are skipped. With left id 3 and right id 7, data
     * wz, fq, wz and ids 3, 7, 3 give {"3":{"wz":2},"7":{"fq":1}}. Returns null under the same
     * rule as computeDataInRound.
     */
    public JSONObject toJsonForSubmitWithData(boolean needRoundFinish) {

        JSONObject json = null;
        if (!needRoundFinish || ifRoundFinish() != -1) {
            json = new JSONObject();
            try {
                int size = dataList.size();

                JSONObject j0 = new JSONObject();
                JSONObject j1 = new JSONObject();
                for (int i = 0; i < size; i++) {
                    String data = dataList.get(i);
                    
                   
                    if (leftPlayerId == operationList.get(i)) {
                    	
                        // isNull is true for an absent key, so the first occurrence starts the
                        // count at 1.
                        if (j0.isNull(data)) {
                            j0.put(data, 1);
                        } else {
                            j0.put(data, j0.optInt(data) + 1);
                        }
                    } else if (rightPlayerId == operationList.get(i)) {
                        if (j1.isNull(data)) {
                            j1.put(data, 1);
                        } else {
                            j1.put(data, j1.optInt(data) + 1);
                        }
                    }
                }

                json.put(String.valueOf(leftPlayerId), j0);
                json.put(String.valueOf(rightPlayerId), j1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
