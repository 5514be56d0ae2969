/*
 * Builds the JSON body for the contest result query: the constructor fixes the request path, and
 * requestData always sends contestId and adds searchKeyWords only when it is non-null and
 * non-empty.
 */
package com.eldarix.happypingpang.oldandroid.game.api;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestContestResult2 extends JSONRequest {

	public int mContestId;
	public String mSearchKeyWords;

	public RequestContestResult2() {
		setmRequestPath("/external/matchs/v2_result");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("contestId", mContestId);
			if (mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
				jobj.put("searchKeyWords", mSearchKeyWords);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

}
