/*
 * Builds a contest enrollment request whose path and body depend on mode: "team" and "double" use
 * their own paths and camelCase keys, and any other mode, null included, uses the plain enroll
 * path with user_id and contest_id.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestApply extends JSONRequest {

    public int mContestId;
    public int mUserId;
    public String unique;
    public String mode; // 用于模式判断，如团体赛或双打的不同请求地址
    public int mTeamId;     //团体赛中根据队伍报名的队伍id
    public String mMembers; //团体赛中根据队伍报名的队员ids
    public int doublePlayerId;

    /**
     * The path is fixed here from mode, while requestData reads mode again, so changing the field
     * later changes the body keys but not the path.
     */
    public RequestApply(String mode) {
        this.mode = mode;
        if(TextUtils.equals(mode, "team")) {
            setmRequestPath("/external/contests/teamEnroll");
        } else if(TextUtils.equals(mode, "double")) {
            setmRequestPath("/external/contests/saveDouble");
        } else {
            setmRequestPath("/external/contests/enroll");
        }
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("unique", unique);
            if(TextUtils.equals(mode, "team")) {
                json.put("members", mMembers);
                json.put("userId", mUserId);
                json.put("contestId", mContestId);
                // teamId is sent only when positive, so the default 0 leaves it out.
                if(mTeamId > 0) {
                    json.put("teamId", mTeamId); //如是选择队伍的请求要加上teamId
                }
            } else if(TextUtils.equals(mode, "double")) {
                // 双打需要 doublePlayerId
                json.put("doublePlayerId", doublePlayerId);
                json.put("userId", mUserId);
                json.put("contestId", mContestId);
            } else {
                json.put("user_id", mUserId);
                json.put("contest_id", mContestId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
