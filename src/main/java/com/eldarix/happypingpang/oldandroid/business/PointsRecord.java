/*
 * Keeps the score of a match as an ordered list of Round objects, with one of them marked as the
 * current round. The shared static GameType supplies the counts, and subclasses supply the
 * round-end, validation and serve-order rules through the abstract methods. initGameType must run
 * before any method that reads gameType. Points go into currentRound through addScore,
 * cancelLatestStep and recordData. Round wins are counted from each Round's ifRoundFinish result,
 * and a match is decided once a player reaches totalRoundCount / 2 + 1 wins. setRound rebuilds the
 * whole list from a round tally, and toJsonForSubmit serializes the selected rounds up to the
 * deciding one.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointsRecord {
	/**
	 * Marker added to a round's dataList once for each point that initFinishedRound fills in.
	 */
	public static final String DATA_WZ = "wz";

	public static final String JSON_ID = "id";
	public static final String JSON_FIRST_SERVE_PLAYER_ID = "firstServePlayerId";
	public static final String JSON_TURN = "turn";
	public static final String JSON_OPERATION = "operation";
	public static final String JSON_INCREMENT = "increment";
	public static final String JSON_HOW_SCORES = "howScores";
	public static final String JSON_OPPONENT1_ID = "opponent1_id";
	public static final String JSON_OPPONENT2_ID = "opponent2_id";
	public static final String JSON_SCORE_A = "score_a";
	public static final String JSON_SCORE_B = "score_b";
	public static final String JSON_GIVE_UP = "giveup";

	/**
	 * Joins the per-round scores in score_a and score_b, with the trailing divider removed.
	 */
	public static final String DIVIDER_IN_SCORE = ",";

	/**
	 * Static, so it is shared by every instance. It stays null until initGameType runs and is the
	 * same object handed to Round.setGameType.
	 */
	public static GameType gameType;

	/**
	 * Each path that adds a round gives it a roundNumber equal to the list size at that moment, so
	 * the index matches roundNumber, which getRound and getDataList rely on.
	 */
	public List<Round> roundList;
	public int matchId;
	public int leftPlayerId, rightPlayerId;
	public int firstServePlayerId = -1;
	/**
	 * The round that addScore, cancelLatestStep and recordData act on; each method here that
	 * replaces it also adds the new round to roundList.
	 */
	public Round currentRound;

	public PointsRecord(int matchId, int leftPlayerId, int rightPlayerId) {
		super();

		this.matchId = matchId;
		this.leftPlayerId = leftPlayerId;
		this.rightPlayerId = rightPlayerId;
		// The left player serves first until setFirstServePlayerId changes it.
		firstServePlayerId = leftPlayerId;

		// Round 0 is created at once, so currentRound is set from construction onward.
		currentRound = new Round(leftPlayerId, rightPlayerId, 0,
				firstServePlayerId);
		roundList = new ArrayList<Round>();
		roundList.add(currentRound);
	}

	/**
	 * The GameType object is built only on the first call, but the rule-dependent fields are
	 * rewritten on every call: "sand" gives scoreModeInRound 15 and scoreForWin 1, and any other
	 * value, null included, gives 11 and 2.
	 */
	public static void initGameType(String rule) {
		if (PointsRecord.gameType == null) {
			PointsRecord.gameType = new GameType();
			PointsRecord.gameType.typeId = 1;
			PointsRecord.gameType.typeName = "table tennis";
			PointsRecord.gameType.scoreMaxInRound = 0;
			PointsRecord.gameType.scoreIncrementInRound = new int[] { 1 };
			PointsRecord.gameType.totalRoundCount = 5;
		}
		if ("sand".equals(rule)) {
			PointsRecord.gameType.scoreModeInRound = 15;
			PointsRecord.gameType.scoreForWin = 1;
		} else {
			PointsRecord.gameType.scoreModeInRound = 11;
			PointsRecord.gameType.scoreForWin = 2;
		}
		Round.setGameType(PointsRecord.gameType);
	}

	public void setFirstServePlayerId(int first) {
		firstServePlayerId = first;
		setFirstServeInRound();
	}

	/**
	 * Recomputes the first server of every existing round from the match's first server, through
	 * the subclass's getFirstServePlayerIdInRound.
	 */
	public void setFirstServeInRound() {
		int cnt = roundList.size();
		for (int i = 0; i < cnt; i++) {
			int fs = getFirstServePlayerIdInRound(i, firstServePlayerId);
			roundList.get(i).setFirstServe(fs);
		}
	}

	/** -1: not finish; otherwise: Player Id of winner **/
	public int ifMatchFinish() {
		// With totalRoundCount 5 this is 5 / 2 + 1 = 3 round wins; with 7 it would be 4.
		int winScoreNeed = gameType.totalRoundCount / 2 + 1;
		int[] score = this.getRoundScore();
		int scoreLeft = score[0];
		int scoreRight = score[1];
		if (scoreLeft >= winScoreNeed)
			return leftPlayerId;
		if (scoreRight >= winScoreNeed)
			return rightPlayerId;
		return -1;
	}

	/** @return index of the first unfinished round; -1: cannot find **/
	public int findUnFinishedRound() {
		// Scans from index 0 and returns the index of the first round whose ifRoundFinish gives
		// -1, or -1 when every round is finished.
		int round = -1;
		int[] score = this.getRoundScore();
		int scoreSum = score[0] + score[1];
		int size = roundList.size();
		int checkCount = Math.min(scoreSum, size);

		for (int i = round + 1; i < size; i++) {
			Round round2 = roundList.get(i);
			if (round2.ifRoundFinish() == -1) {
				return i;
			}
		}
		return round;
	}

	public abstract int ifRoundFinish();

	public boolean currentRoundIsLast() {
		// roundNumber starts at 0, so with 5 rounds, round 4 is the last.
		return currentRound.roundNumber >= gameType.totalRoundCount - 1;
	}

	public abstract int ifRoundFinish(int leftScore, int rightScore);

	public boolean ifRoundPickedValid() {
		// Tallies finished rounds over the whole list and lets the subclass rule judge that tally.
		int[] roundScores = getRoundScore();
		return ifRoundPickedValid(roundScores[0], roundScores[1]);
	}

	public abstract int getServePlayerId();

	public boolean ifSelectNextRound(int roundNumber) {
		if (currentRound.roundNumber < roundNumber) {
			return true;
		}
		return false;
	}

	public boolean ifSelectPreviousRound(int roundNumber) {
		if (currentRound.roundNumber > roundNumber) {
			return true;
		}
		return false;
	}

	/**
	 * Selected rounds, up to the one that decides the match.
	 */
	public List<Round> getValidRoundsWhenSubmit() {
		List<Round> roundList = new ArrayList<Round>();
		List<Round> list = this.roundList;
		int countLeftScore = 0, countRightScore = 0;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.ifSelected) {
				int result = round.ifRoundFinish();
				if (result == leftPlayerId) {
					countLeftScore++;
				} else if (result == rightPlayerId) {
					countRightScore++;
				}
				roundList.add(round);
				if (ifMatchFinish(countLeftScore, countRightScore) != -1) {
					break;
				}
			}
		}
		return roundList;
	}

	public boolean ifRoundValid(int roundNumber) {
		// Rebuilds the submit list on every call and looks for a matching roundNumber in it.
		List<Round> list = this.getValidRoundsWhenSubmit();
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.roundNumber == roundNumber) {
				return true;
			}
		}
		return false;
	}

	public int[] getValidRoundScores() {
		// Counts the selected finished rounds won by each side, stopping once ifMatchFinish
		// reports a winner for the running tally.
		int countLeftScore = 0, countRightScore = 0;
		int scoreLeft = 0, scoreRight = 0;
		List<Round> list = this.roundList;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.ifSelected) {
				int result = round.ifRoundFinish();
				if (result == leftPlayerId) {
					countLeftScore++;
				} else if (result == rightPlayerId) {
					countRightScore++;
				}
			}
			if (ifMatchFinish(countLeftScore, countRightScore) != -1) {
				break;
			}
		}
		scoreLeft = countLeftScore;
		scoreRight = countRightScore;
		return new int[] { scoreLeft, scoreRight };
	}

	/**
	 * Returns the first unfinished round. If there is none and the match is undecided, it appends
	 * a fresh round and returns that; if the match is decided, it returns null. currentRound is
	 * left unchanged in every case.
	 */
	public Round getNextUnFinishedRound() {
		Round next = null;
		List<Round> list = this.roundList;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.ifRoundFinish() == -1) {
				next = round;
				break;
			}
		}
		if (next == null) {
			if (ifMatchFinish() == -1) {
				int roundNumber = list.size();
				int firstServe = getFirstServePlayerIdInRound(roundNumber,
						firstServePlayerId);
				next = new Round(leftPlayerId, rightPlayerId, roundNumber,
						firstServe);
				list.add(next);
			}
		}
		return next;
	}

	public boolean ifRoundSelectedValidWhenMatchFinish() {
		// Unlike getValidRoundsWhenSubmit, this counts every selected round without stopping at
		// the decider, and the subclass judges the totals.
		List<Round> list = this.roundList;
		int countLeftScore = 0, countRightScore = 0;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.ifSelected) {
				int result = round.ifRoundFinish();
				if (result == leftPlayerId) {
					countLeftScore++;
				} else if (result == rightPlayerId) {
					countRightScore++;
				}
			}
		}
		return ifRoundPickedValidWhenMatchFinish(countLeftScore, countRightScore);
	}

	/**
	 * Finished rounds in list order, whether selected or not.
	 */
	public List<Round> getFinishedRoundList() {
		List<Round> roundList = new ArrayList<Round>();
		List<Round> list = this.roundList;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			if (round.ifRoundFinish() != -1) {
				roundList.add(round);
			}
		}
		return roundList;
	}

	// 赛制
	// Scoring
	public abstract boolean ifScorePickedValid(int scoreLeft, int scoreRight);

	public abstract boolean ifRoundPickedValid(int scoreM, int scoreN);

	public abstract boolean ifRoundPickedValidWhenMatchFinish(int scoreM,
			int scoreN);

	private void resolveScore(int scoreLeft, int scoreRight) {
	}

	// 2. Score
	public int cancelLatestStep() {
		return currentRound.cancelLastStep();
	}

	public int addScore(int scoreLeft, int scoreRight, String data) {
		return currentRound.addScore(scoreLeft, scoreRight, data);
	}

	/**
	 * result is returned unchanged. The new round takes the next roundNumber and its computed
	 * first server, and becomes current.
	 */
	public int addRound(int result) {
		int roundNumber = roundList.size();
		int firstServeId = getFirstServePlayerIdInRound(roundNumber,
				firstServePlayerId);
		currentRound = new Round(leftPlayerId, rightPlayerId, roundNumber,
				firstServeId);
		roundList.add(currentRound);
		return result;
	}

	public boolean ifRoundExist(int roundNumber) {
		boolean exist = false;
		try {
			// Searches by roundNumber rather than by index; an exception is logged and reported as
			// false.
			for (int i = 0, size = roundList.size(); i < size; i++) {
				Round round = roundList.get(i);
				if (round.roundNumber == roundNumber) {
					exist = true;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("TAG", "exception", e);
		}
		return exist;
	}

	/**
	 * Leaves a single empty round 0 as current, with firstServePlayerId kept.
	 */
	public void clearScore() {
		roundList.clear();
		this.addRound(0);
	}

	public boolean setScore(int scoreLeft, int scoreRight) {
		// The current round is written only when the subclass accepts the pair.
		boolean valid = ifScorePickedValid(scoreLeft, scoreRight);
		if (valid) {
			this.currentRound.setScore(scoreLeft, scoreRight);
			return true;
		}
		return false;
	}

	/**
	 * After validation, all rounds are discarded and rebuilt as finished rounds, with the player
	 * holding fewer wins taking the earliest rounds so that the leader wins last. For a 3:1 tally,
	 * scoreM is 3, so round 0 goes to the right player and rounds 1 to 3 go to the left. On a tie,
	 * the right player's rounds come first.
	 */
	public boolean setRound(int scoreM, int scoreN) {
		boolean roundValid = ifRoundPickedValid(scoreM, scoreN);
		if (roundValid) {
			roundList.clear();
			int i = 0;
			int winnerId = -1;
			int winCount = -1;
			int loseCount = -1;
			if (scoreM >= scoreN) {
				winnerId = rightPlayerId;
				winCount = scoreN;
				loseCount = scoreM;
			} else {
				winnerId = leftPlayerId;
				winCount = scoreM;
				loseCount = scoreN;
			}
			// only winning and losing rounds
			for (; i < winCount; i++) {// win
				int roundNumber = i;
				int firstServeId = getFirstServePlayerIdInRound(roundNumber,
						firstServePlayerId);
				Round r = new Round(leftPlayerId, rightPlayerId, roundNumber,
						firstServeId);
				initFinishedRound(r, winnerId);
				currentRound = r;
				roundList.add(r);
			}
			// Switches to the other player for the remaining loseCount rounds.
			winnerId = winnerId == leftPlayerId ? rightPlayerId : leftPlayerId;
			// lose
			for (; i < winCount + loseCount; i++) {
				int roundNumber = i;
				int firstServeId = getFirstServePlayerIdInRound(roundNumber,
						firstServePlayerId);
				Round r = new Round(leftPlayerId, rightPlayerId, roundNumber,
						firstServeId);
				initFinishedRound(r, winnerId);
				currentRound = r;
				roundList.add(r);
			}
			// next r
			int i_end = ifMatchFinish();
			if (i_end == -1) {
				int roundNumber = i;
				int firstServeId = getFirstServePlayerIdInRound(roundNumber,
						firstServePlayerId);
				Round r = new Round(leftPlayerId, rightPlayerId, i,
						firstServeId);
				currentRound = r;
				roundList.add(r);
			}
			return true;
		}
		return false;
	}

	/**
	 * Gives the winner scoreModeInRound points and the loser 0, then adds one entry per point to
	 * dataList, operationList and scoreIncrementList. At 11:0 that is 11 entries of DATA_WZ, the
	 * scorer's id, and scoreIncrementInRound[0].
	 */
	public void initFinishedRound(Round r, int winner) {
		if (winner == leftPlayerId) {
			r.leftScore = gameType.scoreModeInRound;
			r.rightScore = 0;
		} else if (winner == rightPlayerId) {
			r.leftScore = 0;
			r.rightScore = gameType.scoreModeInRound;
		}
		int allPoints = r.leftScore + r.rightScore;
		// The scorer id is read from currentRound's players, choosing the side of r that has more
		// points.
		int lastPoint = currentRound.leftPlayerId;
		if (r.leftScore < r.rightScore)
			lastPoint = currentRound.rightPlayerId;
		for (int i = 0; i < allPoints; i++) {
			r.dataList.add(PointsRecord.DATA_WZ);
			r.operationList.add(lastPoint);
			r.scoreIncrementList.add(gameType.scoreIncrementInRound[0]);
		}
	}

	public void recordData(String position) {
		this.currentRound.recordData(position);
	}

	public List<String> getDataList(int roundNumber) {
		// Returns null for an index past the end of the list; a negative index reaches
		// ArrayList.get and throws.
		if (roundNumber >= roundList.size()) {
			return null;
		}
		return this.getRound(roundNumber).dataList;
	}

	public List<String> getCurrentRoundDataList(int roundNumber) {
		return currentRound.dataList;
	}

	public Round getRound(int roundNumber) {
		if (roundNumber >= roundList.size()) {
			return null;
		}
		return this.roundList.get(roundNumber);
	}

	public boolean ifStarted() {
		boolean haveStarted = false;
		// The match counts as started once a second round exists or the current round reports that
		// it has started.
		if (roundList.size() > 1 || currentRound.ifRoundStart()) {
			haveStarted = true;
		}
		return haveStarted;
	}

	/**
	 * Clamps the request to the last allowed round, creates any missing rounds up to it, and makes
	 * it current. With 5 rounds, a request for 7 becomes 4; if only 2 rounds exist, rounds 2, 3
	 * and 4 are added.
	 */
	public int setCurrentRound(int roundNumber) {
		if (roundNumber >= gameType.totalRoundCount) {
			roundNumber = gameType.totalRoundCount - 1;
		}
		int size = roundList.size();
		if (roundNumber >= size) {
			for (int i = size; i < roundNumber + 1; i++) {
				int firstServe = getFirstServePlayerIdInRound(i,
						firstServePlayerId);
				Round next = new Round(leftPlayerId, rightPlayerId, i,
						firstServe);
				roundList.add(next);
			}
		}
		Round next = roundList.get(roundNumber);
		currentRound = next;
		return roundNumber;
	}

	public HashMap<String, Integer> computeDataInRound(Round round) {

		return round.computeDataInRound();

	}

	public HashMap<String, Integer> computeDataInRound(Round round, boolean division) {
		return round.computeDataInRound(division);
	}

	public HashMap<String, Integer> computeDataInMatch() {
		return computeDataInMatch(false);
	}

	/**
	 * Sums per-key counts over all rounds, skipping rounds that return null. The first non-null
	 * map is copied with putAll and later maps are merged in, so {a:2} and then {a:1, b:3} give
	 * {a:3, b:3}.
	 */
	public HashMap<String, Integer> computeDataInMatch(boolean division) {
		int size = this.roundList.size();
		HashMap<String, Integer> dataInMatch = new HashMap<String, Integer>();
		for (int i = 0; i < size; i++) {
			Round round = roundList.get(i);
			HashMap<String, Integer> dataInTurn = round.computeDataInRound(division);
			if (dataInTurn == null) {
				continue;
			}
			if (dataInMatch.isEmpty()) {
				dataInMatch.putAll(dataInTurn);
			} else {
				mergeHashMap(dataInMatch, dataInTurn);
			}

		}
		return dataInMatch;
	}

	/**
	 * Adds each count into dataInSum in place; dataInTurn is only read.
	 */
	public void mergeHashMap(HashMap<String, Integer> dataInSum,
			HashMap<String, Integer> dataInTurn) {
		Iterator<String> iterator = dataInTurn.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (dataInSum.containsKey(key)) {
				dataInSum.put(key, dataInSum.get(key) + dataInTurn.get(key));
			} else {
				dataInSum.put(key, dataInTurn.get(key));
			}
		}
	}

	/**
	 * Serializes the players, the round count, the match id, the comma-joined scores of the
	 * submit-list rounds and each round's own JSON. On a JSONException, the object built so far is
	 * returned.
	 */
	public JSONObject toJsonForSubmit() {
		JSONObject match = new JSONObject();
		try {
			match.put(JSON_OPPONENT1_ID, leftPlayerId);
			match.put(JSON_OPPONENT2_ID, rightPlayerId);
			match.put(JSON_TURN, gameType.totalRoundCount);
			match.put(JSON_ID, matchId);

			List<Round> roundList = this.getValidRoundsWhenSubmit();
			StringBuilder scoreA = new StringBuilder();
			StringBuilder scoreB = new StringBuilder();
			JSONArray howScores = new JSONArray();
			// Rounds from getValidRoundsWhenSubmit are already selected, so the ifSelected test
			// passes for each of them.
			for (int i = 0, size = roundList.size(); i < size; i++) {
				Round round = roundList.get(i);
				if (round.ifSelected) {
					scoreA.append(round.leftScore);
					scoreB.append(round.rightScore);
					scoreA.append(PointsRecord.DIVIDER_IN_SCORE);
					scoreB.append(PointsRecord.DIVIDER_IN_SCORE);
					// A round whose JSON comes back null is left out of howScores, but its scores
					// still appear in score_a and score_b.
					JSONObject jsonRound = round.toJsonForSubmitWithData();
					if (jsonRound != null)
						howScores.put(jsonRound);
				}
			}
			// Removes the trailing divider, so rounds of 11:5 and 9:11 give score_a "11,9" and
			// score_b "5,11"; with no rounds, the builder is empty and nothing is removed.
			if (scoreA.length() > 1) {
				scoreA.deleteCharAt(scoreA.length() - 1);
			}
			if (scoreB.length() > 1) {
				scoreB.deleteCharAt(scoreB.length() - 1);
			}
			match.put(JSON_SCORE_A, scoreA);
			match.put(JSON_SCORE_B, scoreB);
			match.put(JSON_HOW_SCORES, howScores);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return match;
	}

	private void fromJson() {
	}

	public void fromJson(JSONObject jsonObject) {
	}

	/**
	 * Serve order per round is left to the subclass; every method that creates a round calls this
	 * with the match's first server.
	 */
	public abstract int getFirstServePlayerIdInRound(int roundNumber,
			int firstServePlayerId);

	public int[] getRoundScore() {
		// Counts every finished round, selected or not, as a win for the player id that
		// ifRoundFinish returns.
		int[] s = { 0, 0 };
		List<Round> list = roundList;
		for (int i = 0, size = list.size(); i < size; i++) {
			Round round = list.get(i);
			int winner = round.ifRoundFinish();
			if (winner == leftPlayerId) {
				s[0]++;
			} else if (winner == rightPlayerId) {
				s[1]++;
			}
		}
		return s;
	}

	/** @return -1: not finish; otherwise: Player Id of winner **/
	public int ifMatchFinish(int scoreLeft, int scoreRight) {
		// Same threshold as ifMatchFinish(), but applied to a tally the caller supplies.
		int winNumber = gameType.totalRoundCount / 2 + 1;
		if (scoreLeft >= winNumber) {
			return leftPlayerId;
		}
		if (scoreRight >= winNumber) {
			return rightPlayerId;
		}
		return -1;
	}
}
