/*
 * Builds the body for a contest's enrolled members. contestId, page, limit and sign are always
 * put, the ints even at 0; userId and searchKeyWords are added only when they hold a usable value.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOpponents extends JSONRequest {
	public int    mUserId;
	public int    mContestId;
	public int    mPageNumber;
	public int    mCountPerpage;
	public String mSearchKeyWords;
	public String sign;
	public RequestOpponents() { 
		setmRequestPath("/external/xmatch/getEnrolledMembers"); // searchKeyWords(option)
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("contestId", mContestId);
			jsonObject.put("page", mPageNumber);
			jsonObject.put("limit", mCountPerpage);
			jsonObject.put("sign", sign);
			
			// A userId of 0 or below counts as unset and is left out, while a null sign is dropped
			// by put.
			if (mUserId > 0) {
				jsonObject.put("userId", mUserId);
			}
			
			if (null != mSearchKeyWords && mSearchKeyWords.length() > 0) {
				jsonObject.put("searchKeyWords", mSearchKeyWords);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
