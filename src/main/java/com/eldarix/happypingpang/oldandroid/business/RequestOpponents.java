/*
 * Builds the paged query for members enrolled in a contest.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOpponents extends JSONRequest{
	
	public int mContestId;             //比赛id
	public int mUserId;				   //登录id
	public String mSearchKeyWords;     //搜索内容
	public int mCountPerpage;       //一页的数据量
	public int mPageNumber;         //页数
	public String sign;
	
	public RequestOpponents() {
		super();
		setmRequestPath("/external/xmatch/getEnrolledMembers");
	}

	@Override
	public JSONObject requestData() {	
		JSONObject jsonobj = new JSONObject();	
		try {
			// contestId, page, limit and sign are always sent, so an unset page or limit goes out
			// as 0.
			jsonobj.put("contestId", mContestId);	
			jsonobj.put("page", mPageNumber);
			jsonobj.put("limit", mCountPerpage);
			jsonobj.put("sign", sign);
			// userId is added only for a positive id, and searchKeyWords only when it is
			// non-empty.
			if (mUserId > 0){
				jsonobj.put("userId", mUserId);				
			}
			if (mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
				jsonobj.put("searchKeyWords", mSearchKeyWords);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}		
}
