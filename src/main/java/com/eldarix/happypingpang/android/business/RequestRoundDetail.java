/*
 * Builds the body for the detailed stats of one result detail. resultDetailId is always sent; the
 * match id, the opponent ids and the statistic type are sent only when positive.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRoundDetail extends JSONRequest {
	public int mResultDetailId;
	public int mMatchId;
	public int mOpponent1Id;
	public int mOpponent2Id;
	/**
	 * Defaults to 2, so statisticType is sent unless a caller sets it to 0 or below.
	 */
	public int mStatisticType = 2;

	public RequestRoundDetail() {
		setmRequestPath("/external/score/listDetailStat");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("resultDetailId", mResultDetailId);
			if (mMatchId > 0) {
				jsonObject.put("matchId", mMatchId);
			}
			
			if (mOpponent1Id > 0) {
				jsonObject.put("opponent1_id", mOpponent1Id);
			}
			
			if (mOpponent2Id > 0) {
				jsonObject.put("opponent2_id", mOpponent2Id);
			}
			
			if (mStatisticType > 0) {
				jsonObject.put("statisticType", mStatisticType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
