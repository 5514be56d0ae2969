/*
 * Builds the body for one kind of the user's contest data, chosen by setting mType to one of the
 * three TYPE constants.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息中的我的日程、赛果、得分 request
 */
public class RequestMyXX extends JSONRequest {
	
	public static final String TYPE_VS     = "schedule";  // 对阵表
	public static final String TYPE_SCORE  = "score";     // 个人比分
	public static final String TYPE_RESULT = "result";    // 我的赛果
	
	public int mUserId;
	public String mType;
	public int mPage;
	public int mLimit;

	public RequestMyXX() {
		setmRequestPath("/external/contests/myContest");//UserId  type(schedule score result)
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonobj = new JSONObject();

		try {
			jsonobj.put("userId", mUserId);
			jsonobj.put("type", mType);
			
			// Paging is optional: page and limit are sent together only when mPage is positive, so
			// the default 0 leaves both out even if mLimit is set.
			if (mPage > 0) {
				jsonobj.put("page", mPage);
				jsonobj.put("limit", mLimit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonobj;
	}
}
