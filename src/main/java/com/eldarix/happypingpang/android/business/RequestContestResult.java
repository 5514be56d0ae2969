/*
 * Builds the body for /external/matchs/result from mContestId and an optional search text.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestContestResult extends JSONRequest {

	public RequestContestResult() {
		setmRequestPath("/external/matchs/result");
	}
	
	public int mContestId;
	public String mSearchKeyWords;

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("contestId", mContestId);
			// A null or empty mSearchKeyWords leaves searchKeyWords out.
			if (mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
				jsonObject.put("searchKeyWords", mSearchKeyWords);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
