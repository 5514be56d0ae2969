/*
 * Requests a contest's team list from the xmatch getTeamList path, with contestId and userId as
 * the only keys requestData writes.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTeams extends JSONRequest {
    /**
     * Values a caller can choose for mType, which starts as TYPE_ENROLL.
     */
    public static final String TYPE_ENROLL = "enroll";
    public static final String TYPE_CANCEL = "cancel";

    public int mUserId;
    public int mContestId;

    public int mPage = 0;
    public int mLimit = 0;

    public String mType = TYPE_ENROLL;

    public RequestTeams() {
        this.setmRequestPath("/external/xmatch/getTeamList");
    }

    @Override
    public JSONObject requestData() {
        JSONObject data = new JSONObject();
        try {
            data.put("contestId", mContestId);
            data.put("userId", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
