/*
 * Builds a paged comment request. contestId, page and limit are all sent as strings under keys of
 * the same names, so callers format the page numbers themselves.
 */
package com.eldarix.happypingpang.android.guess2.net;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsRequest extends JSONRequest {

	/**
	 * 比赛id
	 */
	public String contestId;

	/**
	 * 当前页
	 */
	public String page;

	/**
	 * 每页个数
	 */
	public String limit;

	public GetCommentsRequest() {
		super();
		setmRequestPath("/external/Championships/getComments");
	}

	@Override
	public JSONObject requestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("contestId", contestId);
			obj.put("page", page);
			obj.put("limit", limit);
		} catch (JSONException e) {
			// A JSONException is printed, and the partly filled object is returned.
			e.printStackTrace();
		}
		return obj;
	}
}
