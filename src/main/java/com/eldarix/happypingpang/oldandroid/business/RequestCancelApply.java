/*
 * Builds a contest cancellation body with userId and contestId, plus teamId when a team is given.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCancelApply extends JSONRequest {

    public int mUserId;
    public int mContestId;
    public int mTeamId;     //团体赛中根据队伍报名的队伍id

    public RequestCancelApply() {
    	setmRequestPath("/external/contests/cancel");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            json.put("contestId", mContestId);
            // Added only when positive, so leaving mTeamId at 0 sends a cancellation without a
            // team.
            if(mTeamId > 0) {
                json.put("teamId", mTeamId); //如是取消队伍报名的请求要加上teamId
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
