/*
 * Builds the JSON body for a guess-list request: all guesses or only the current user's, as the
 * constructor's flag picks. Only fields with a meaningful value are put into the body.
 */
package com.eldarix.happypingpang.android.guess;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteListRequest extends JSONRequest{
	int userId;
	String key;
	int page;
	int limit;
	public VoteListRequest(boolean isAll) {
		if(isAll){
			setmRequestPath("/external/guess/guessingList");
		}else{
			setmRequestPath("/external/guess/myGuessing");
		}
	}
	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			if (SportsApp.mAppInstance.getUserId() != 0) {
				data.put("userId", SportsApp.mAppInstance.getUserId());
			}
			// page and limit travel together and only when page is positive, so the default page 0
			// sends neither.
			if (page > 0) {
				data.put("page", page);
				data.put("limit", limit);
			}
			if (!TextUtils.isEmpty(key)) {
				data.put("searchKeyWords", key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
