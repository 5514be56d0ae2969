/*
 * Builds the query for a user's own contests of one type, with optional paging.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMyXX extends JSONRequest {

	//用户id
	public int mUserId;
	//赛事类型（比分，赛况，成绩）
	public String mType;
	/**
	 * These are the allowed values for mType; TYPE_VS sends "schedule".
	 */
	public static final String TYPE_SCORE = "score";
	public static final String TYPE_VS = "schedule";
	public static final String TYPE_RESULT = "result";

    public int mPage;
    public int mLimit;

    public RequestMyXX() {
		super();
		setmRequestPath("/external/contests/myContest");
	}

	@Override
	public JSONObject requestData() {
		JSONObject jsonobj = new JSONObject();		
		try {
			jsonobj.put("userId", mUserId);
			jsonobj.put("type", mType);
            // Paging is all or nothing: page and limit go in together only when mPage is positive,
            // so with mPage 0 any mLimit is ignored.
            if(mPage > 0){
                jsonobj.put("page", mPage);
                jsonobj.put("limit", mLimit);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
}
