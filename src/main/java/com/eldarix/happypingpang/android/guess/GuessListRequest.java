/*
 * Builds the request body for a paged, searchable guess list sent to the listGuessV2 path.
 */
package com.eldarix.happypingpang.android.guess;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessListRequest extends JSONRequest {

	/**
	 * The two type values defined here; mType is sent exactly as set.
	 */
	public static final String TYPE_ALL = "all";
	public static final String TYPE_UNFINISH = "notOver";
	public int userId;
	public String key;
	public String mType;
	public int mPage;
	public int mLimit;
	public GuessListRequest() {
		setmRequestPath("/external/matchs/listGuessV2");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jData = new JSONObject();
		try {
			// A userId of 0 and an empty or null key are left out, so neither field is sent.
			if(userId != 0){
				jData.put("userId", userId);
			}
			if(!TextUtils.isEmpty(key)){
				jData.put("searchKeyWords", key);
			}
			jData.put("type", mType);
			// Page and limit go together and only for a page above 0; page 0 sends neither, and
			// limit is sent even when it is 0.
			if(mPage > 0) {
				jData.put("page", mPage);
				jData.put("limit", mLimit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jData;
	}

}
