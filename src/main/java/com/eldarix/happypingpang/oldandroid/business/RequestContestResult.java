/*
 * Requests contest results for mContestId, with optional search keywords.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestContestResult extends JSONRequest {

    public int mContestId;
    public String mSearchKeyWords;

    public RequestContestResult() {
        setmRequestPath("/external/matchs/result");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("contestId", mContestId);
            // Sent only when non-empty, so both null and "" leave the searchKeyWords key out.
            if(mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
                json.put("searchKeyWords", mSearchKeyWords);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
