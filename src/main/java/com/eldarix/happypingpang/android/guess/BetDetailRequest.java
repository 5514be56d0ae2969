/*
 * Builds the JSON body for the bet-detail request. userId is left out when it is 0, and page and
 * limit are sent together only when page is positive.
 */
package com.eldarix.happypingpang.android.guess;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BetDetailRequest extends JSONRequest {
	public int userId;
	public int mLimit;
	public int mPage;

	public BetDetailRequest() {
		setmRequestPath("/external/matchs/betsDetailV2");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			if (userId != 0) {
				data.put("userId", userId);
			}
			if (mPage > 0) {
				data.put("page", mPage);
				data.put("limit", mLimit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
