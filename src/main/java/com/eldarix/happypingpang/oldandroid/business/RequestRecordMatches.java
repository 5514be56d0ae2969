/*
 * Builds the query for matches a user can record in a contest.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordMatches extends JSONRequest {

    public int mContestId;
    public int mUserId;
    public String mSearchKeyWords;
    public int mPage;
    public int mLimit;

    public RequestRecordMatches() {

        super();
        setmRequestPath("/external/matchs/canRecordMatch");

    }


    @Override
    public JSONObject requestData() {

        JSONObject jsonobj = new JSONObject();
        try {

            // userId and contestId are always sent, even when 0.
            jsonobj.put("userId", mUserId);
            jsonobj.put("contestId", mContestId);
            if (mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
                jsonobj.put("searchKeyWords", mSearchKeyWords);
            }
            // page and limit go in together only for a positive mPage, so mLimit alone has no
            // effect.
            if(mPage > 0) {
                jsonobj.put("page", mPage);
                jsonobj.put("limit", mLimit);
            }

        } catch (JSONException e) {
            // On failure the object is still returned, holding whatever keys were put before the
            // exception.
            LocalLog.e("RequestRecordMatches", "requestData() exception", e);
        }
        return jsonobj;
    }
}
