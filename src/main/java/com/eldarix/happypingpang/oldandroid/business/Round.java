/*
 * Scores one round between two players and keeps its history in three parallel lists, where index
 * i holds who scored, the scoring tag and the points added at step i. addScore appends one step,
 * and setScore jumps to a picked score by rebuilding the history. Before each change the state is
 * saved to lastState with toJson, which lets cancelLastStep undo one step through fromJson. The
 * finish and validity checks all read the static gameType, so setGameType must run before any
 * scoring.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Round {
	private static final String TAG = "Round";
	public int leftScore;			// 左边的分数
	public int rightScore;			// 右边的分数
	public int leftPlayerId;		// 左边选手的id
	public int rightPlayerId;		// 右边选手的id
	public int firstServePlayerId;	// 首发选手的id
	/**
	 * dataList, scoreIncrementList and operationList must keep equal length; clearCurrentRound and
	 * the submit methods index them together.
	 */
	public List<String> dataList; // 报点
	/**
	 * Static, so one game type is shared by every Round instance.
	 */
	public static GameType gameType; // 得分模式
	public int roundNumber; 		// 轮次
	public List<Integer> scoreIncrementList; // 每次加分
	public List<Integer> operationList; 	 // 每次操作的id

	/**
	 * Set to true by cancelLastStep and setScore, and back to false by addScore.
	 */
	public boolean hasCanceled = false;	// 是否进行了撤销
	/**
	 * Only one snapshot is kept, so a second cancel restores the same state again.
	 */
	public JSONObject lastState; // 最近一次的状态
	public boolean ifSelected = true;
	public Round(int leftPlayerId, int rightPlayerId, int roundNumber, int firstServePlayerId) {
		this.roundNumber = roundNumber;
		this.leftPlayerId = leftPlayerId;
		this.rightPlayerId = rightPlayerId;

		dataList = new ArrayList<String>();
		scoreIncrementList = new ArrayList<Integer>();
		operationList = new ArrayList<Integer>();
		this.firstServePlayerId = firstServePlayerId;
	}

	public void setFirstServe(int firstServeId) {
		firstServePlayerId = firstServeId;
	}

	public static void setGameType(GameType gameType) {
		Round.gameType = gameType;
	}

	/**
	 * 撤销，返回撤销步骤的id
	 * 
	 * @return
	 */
	public int cancelLastStep() {
		int operateId = -1;
		
		// Nothing is undone at 0-0; the method then returns -1.
		if(ifRoundStart()){
			operateId = operationList.get(operationList.size() - 1);
			if (operateId != -1) { // 不是最初的状态，最初的状态lastState为null，此时cancel为还原初始状态
				// Example: at 2-2 left scores, making 3-2; the snapshot holds 2-2, so cancel
				// returns leftPlayerId and the score is back to 2-2.
				fromJson(lastState);
			}
			
			hasCanceled = true;
		}
		
		return operateId;
	}
	
	/**
	 * 本轮是否已经开始
	 * @return
	 */
	public boolean ifRoundStart(){
		return leftScore > 0 || rightScore > 0;
	}

	/**
	 * 获取最后一步操作
	 * 
	 * @return
	 */
	public int getLastOperation() {
		return operationList.isEmpty() ? -1 : operationList.get(operationList
				.size() - 1);
	}

	/**
	 * 记录得分
	 * 
	 * @param scoreIncrement
	 * @param id
	 */
	public int addScore(int scoreIncrement, int id, String data) {
		if (ifRoundFinish() != -1) { // 如果本轮已经结束不再记录任何操作，直接返回
			return -1;
		}

		// Saved before the lists change, so an undo restores the state from before this step.
		lastState = toJson();
		operationList.add(id);
		dataList.add(data);
		scoreIncrementList.add(scoreIncrement);

		// An id matching neither player is still recorded, but no score changes.
		if (id == leftPlayerId) {
			leftScore += scoreIncrement;
		} else if (id == rightPlayerId) {
			rightScore += scoreIncrement;
		}

		hasCanceled = false;
		return id;
	}
	
	/**
	 * 设置比分
	 * @param left
	 * @param right
	 * @return
	 */
	public boolean setScore(int left, int right){
		if(ifScorePickedValid(left, right)){
			hasCanceled = true;
			// Saved before resolveScore, so cancel restores the score from before the pick.
			lastState = toJson();
			
			resolveScore(left, right);
			return true;
		}
		return false;
	}
	
	/**
	 * 解析出超出两个的得分，仅记录超出的部分
	 */
	private void resolveScore(int oldLeft, int oldRight){
		// 取得差值
		int incrementLeft = oldLeft - leftScore;
		int incrementRight = oldRight - rightScore;
		
		// 构建各个参数
		List<Integer> operationList = new ArrayList<Integer>();
		List<String> dataList = new ArrayList<String>();
		List<Integer> scoreIncrementlist = new ArrayList<Integer>();
		
		// 差值小于0，代表报名了更少的得分，本步骤先把之前的操作记录清空，然后重新记录当前分数
		if(incrementLeft < 0 || incrementRight < 0 ){
			// Example with an increment of 1: going from 5-3 to 4-6 clears back to 0-0, and then 4
			// left steps and 6 right steps are added.
			clearCurrentRound();
			// Recomputed after the clear, so each increment now equals the full target score.
			incrementLeft = oldLeft - leftScore;
			incrementRight = oldRight - rightScore;
		}
		
		//左侧大于0，代表填写了本轮中的更高分数，计算出该选手得分次数，根据比分增量，填入操作，数据和增量
		if(incrementLeft > 0 ){
			// Integer division: a gap that is not a multiple of the increment records fewer steps
			// than the gap.
			int count = incrementLeft/gameType.scoreIncrementInRound[0];
			for(int i = 0 ; i < count ; i ++){
				operationList.add(leftPlayerId);
				dataList.add("wz");
				scoreIncrementlist.add(gameType.scoreIncrementInRound[0]);
			}
		}
		
		//同理，右侧
		if(incrementRight > 0 ){
			int count = incrementRight/gameType.scoreIncrementInRound[0];
			for(int i = 0 ; i < count ; i ++){
				operationList.add(rightPlayerId);
				dataList.add("wz");
				scoreIncrementlist.add(gameType.scoreIncrementInRound[0]);
			}
		}
		
		//把计算出的操作记录集合，数据集合和增量集合一起塞入
		this.operationList.addAll(operationList);
		this.dataList.addAll(dataList);
		this.scoreIncrementList.addAll(scoreIncrementlist);
		
		// The scores are set to the targets directly, even when the recorded steps add up to less.
		leftScore = oldLeft;
		rightScore = oldRight;
		
	}

	/**
	 * 把当前一轮所有的得分撤销掉
	 */
	private void clearCurrentRound(){
		int removedIncrement = 0;
		int sumScore = leftScore + rightScore;
		
		// Pops steps from the end until the popped increments add up to the total score, trimming
		// all three lists in lockstep.
		while(sumScore > 0 ){
			removedIncrement = scoreIncrementList.remove(scoreIncrementList.size() - 1);
			dataList.remove(dataList.size() - 1);
			operationList.remove(operationList.size() - 1);
			
			sumScore -= removedIncrement;
		}
		
		leftScore = 0;
		rightScore = 0;
	}
	
	/**
	 * 是否打完了一局
	 * 
	 * @return
	 */
	public int ifRoundFinish() {
		// A positive scoreMaxInRound is a hard cap: reaching it exactly ends the round whatever
		// the lead.
		if (gameType.scoreMaxInRound > 0) {
			if (leftScore == gameType.scoreMaxInRound) {
				return leftPlayerId;
			} else if (rightScore == gameType.scoreMaxInRound) {
				return rightPlayerId;
			}
		}

		// Example with scoreModeInRound 11 and scoreForWin 2: 11-9 returns leftPlayerId, 11-10
		// returns -1, and 12-10 returns leftPlayerId.
		if(leftScore >= gameType.scoreModeInRound || rightScore >= gameType.scoreModeInRound ){
			if (leftScore - rightScore >= gameType.scoreForWin) {
				return leftPlayerId;
			} else if (leftScore - rightScore <= -gameType.scoreForWin) {
				return rightPlayerId;
			}
		}
		
		return -1;
	}
	
	/**
	 * 是否打完了一局
	 * @param left
	 * @param right
	 * @return
	 */
	public int ifRoundFinish(int left , int right){
		// Applies the same rule to the given scores without reading or changing the round's state.
		if (gameType.scoreMaxInRound > 0) {
			if (left == gameType.scoreMaxInRound) {
				return leftPlayerId;
			} else if (right == gameType.scoreMaxInRound) {
				return rightPlayerId;
			}
		}

		if(left >= gameType.scoreModeInRound || right >= gameType.scoreModeInRound ){
			int difference = left - right;
			
			if (difference >= gameType.scoreForWin) {
				return leftPlayerId;
			} else if (difference <= -gameType.scoreForWin) {
				return rightPlayerId;
			}
		}
		
		return -1;
	}


	/**
	 * 保存最新状态到json
	 * 
	 * @return
	 */
	public JSONObject toJson() {
		// Writes players, first server, scores and the three lists, which is the shape fromJson
		// reads back.
		JSONObject object = new JSONObject();

		try {
			object.put("opponent1_id", leftPlayerId);
			object.put("opponent2_id", rightPlayerId);
			object.put("firstServePlayerId", firstServePlayerId);
			object.put("score_a", leftScore);
			object.put("score_b", rightScore);

			int count = dataList.size();
			JSONArray array = new JSONArray();
			for (int i = 0; i < count; i++) {
				array.put(dataList.get(i).toString());
			}
			object.put("howScores", array);

			count = operationList.size();
			array = new JSONArray();
			for (int i = 0; i < count; i++) {
				array.put(operationList.get(i).intValue());
			}
			object.put("operation", array);

			count = scoreIncrementList.size();
			array = new JSONArray();
			for (int i = 0; i < count; i++) {
				array.put(scoreIncrementList.get(i).intValue());
			}
			object.put("increment", array);

		} catch (Exception e) {
			LocalLog.e(TAG, "exception when save lastState to json", e);
		}

		return object;
	}

	/**
	 * 从最近一次的状态恢复
	 * 
	 * @param object
	 * @return
	 */
	public void fromJson(JSONObject object) {
		// The player ids are restored too, not just the scores and lists.
		firstServePlayerId = object.optInt("firstServePlayerId");
		leftPlayerId = object.optInt("opponent1_id");
		rightPlayerId = object.optInt("opponent2_id");
		leftScore = object.optInt("score_a");
		rightScore = object.optInt("score_b");
		
		dataList.clear();

		// Expects the howScores, operation and increment arrays as toJson writes them.
		JSONArray array = object.optJSONArray("howScores");
		int count = array.length();
		for (int i = 0; i < count; i++) {
			dataList.add(array.optString(i));
		}
		
		operationList.clear();

		array = object.optJSONArray("operation");
		count = array.length();
		for (int i = 0; i < count; i++) {
			operationList.add(array.optInt(i));
		}
		
		scoreIncrementList.clear();

		array = object.optJSONArray("increment");
		count = array.length();
		for (int i = 0; i < count; i++) {
			scoreIncrementList.add(array.optInt(i));
		}
	}

	/**
	 * 判断选中的比分是否合法
	 * @param scoreA
	 * @param scoreB
	 * @return
	 */
	public boolean ifScorePickedValid(int scoreA,int scoreB){
		// Example with 11 and 2: both at 10 or more needs a gap of at most 2, so 12-10 is valid
		// and 13-10 is not; otherwise both must be at most 11, so 11-5 is valid and 12-5 is not.
		if (scoreA >= gameType.scoreModeInRound - 1 && scoreB >= gameType.scoreModeInRound - 1) {
			if (Math.abs(scoreA - scoreB) <= gameType.scoreForWin ) {
				return true;
			}else{
				return false;
			}
		} else {
			if (scoreA <= gameType.scoreModeInRound && scoreB <= gameType.scoreModeInRound) {
				return true;
			}else{
				return false;
			}
		}
	}
	
	public void recordData(String data){
		// Replaces the tag of the latest step, so at least one step must exist.
		int count = dataList.size() ;
		dataList.set(count - 1, data);
	}

	/**
	 * 统计对当前轮中双方的数据统计
	 * 
	 * @return
	 */
	public HashMap<String, Integer> computeDataInRound() {
		return computeDataInRound(false);
	}

	/**
	 * 单轮数据统计
	 * 
	 * @param onlyFinished
	 *            是否只统计结束的轮
	 * @return
	 */
	public HashMap<String, Integer> computeDataInRound(boolean onlyFinished) {
		// With onlyFinished set, an unfinished round gives null instead of a map.
		if(onlyFinished && ifRoundFinish() == -1){
			return null;
		}
		
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		// Counts each tag over both players together, e.g. tags a, b, a give {a=2, b=1}.
		int count = dataList.size();
		String data;
		for (int i = 0; i < count; i++) {
			data = dataList.get(i);
			if(map.containsKey(data)){
				map.put(data, map.get(data) + 1);
			}else{
				map.put(data, 1);
			}
		}

		return map;
	}

	/**
	 * 
	 * @param onlyFinished
	 *            是否只统计结束的轮
	 * @return
	 */
	public JSONObject toJsonForSubmitWithData(boolean onlyFinished) {
		// With onlyFinished set, an unfinished round gives null.
		if(onlyFinished && ifRoundFinish() == -1){
			return null;
		}
		
		JSONObject object = new JSONObject();

		try {
			JSONObject j1, j2;
			j1 = new JSONObject();
			j2 = new JSONObject();

			int scoreCount = dataList.size();
			String data;
			for (int i = 0; i < scoreCount; i++) {
				data = dataList.get(i);
				// Steps are split by who scored; a step whose id matches neither player is
				// skipped.
				if (leftPlayerId == operationList.get(i)) {
					// isNull is true for an absent key, so the first occurrence of a tag starts at
					// 1.
					if (j1.isNull(data)) {
						j1.put(data, 1);
					} else {
						j1.put(data, j1.optInt(data) + 1);
					}
				} else if (rightPlayerId == operationList.get(i)) {
					if (j2.isNull(data)) {
						j2.put(data, 1);
					} else {
						j2.put(data, j2.optInt(data) + 1);
					}
				}
			}

			// Keyed by the player id as a string, e.g. {"7": {...}, "9": {...}}.
			object.put(String.valueOf(leftPlayerId), j1);
			object.put(String.valueOf(rightPlayerId), j2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Counts every step, whether or not the round has finished.
	 */
	public JSONObject toJsonForSubmitWithData() {
		return toJsonForSubmitWithData(false);
	}

}
