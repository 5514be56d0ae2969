/*
 * Builds the body for listing the matches a user can record in a contest. userId and contestId are
 * always sent; search words and paging are sent only when set.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordMatches extends JSONRequest {
	public int mContestId;
	public int mUserId;
	public String mSearchKeyWords;
	public int mPage;
    public int mLimit;
	
	public RequestRecordMatches() {
		setmRequestPath("/external/matchs/canRecordMatch");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", mUserId);
            jsonObject.put("contestId", mContestId);
            
			if (null != mSearchKeyWords && mSearchKeyWords.length() > 0) {
				jsonObject.put("searchKeyWords", mSearchKeyWords);
			}
			
			// page and limit are sent as a pair, gated on mPage alone: mPage 2 with mLimit 0 still
			// sends limit 0.
			if (mPage > 0) {
				jsonObject.put("page", mPage);
				jsonObject.put("limit", mLimit);
			}
		} catch (JSONException e) {
            LocalLog.e("RequestRecordMatches", "requestData() exception", e);
		}
		
		return jsonObject;
	}
}
