/*
 * Builds the query for detailed statistics of one result.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRoundDetail extends JSONRequest {

	public int mResultDetailId;
	public int mMatchId;
    public int mOpponent1Id;
    public int mOpponent2Id;
	/**
	 * The default of 2 means statisticType is sent unless it is set to 0 or below.
	 */
	public int mStatisticType = 2;
	
	public RequestRoundDetail() {
		super();
		setmRequestPath("/external/score/listDetailStat");
	}

	@Override
	public JSONObject requestData() {

		JSONObject jsonobj = new JSONObject();
		try {
			// resultDetailId is always sent, even as 0.
			jsonobj.put("resultDetailId", mResultDetailId);
			// The match and opponent ids are optional and are added only when positive.
			if (mMatchId > 0) {
				jsonobj.put("matchId", mMatchId);
			}
            if (mOpponent1Id > 0){
                jsonobj.put("opponent1_id", mOpponent1Id);
            }
            if (mOpponent2Id > 0){
                jsonobj.put("opponent2_id", mOpponent2Id);
            }
			if(mStatisticType > 0) {
				jsonobj.put("statisticType", mStatisticType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

}
