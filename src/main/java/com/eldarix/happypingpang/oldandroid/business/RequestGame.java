/*
 * Builds the query for one game's details, adding each id only when it is set.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGame extends JSONRequest{

	public int mGameId;                 //比赛id
	public int mUserId = 0;
	
	public RequestGame() {
		super();
		setmRequestPath("/external/xmatch/getDetailsByGameId");
	}

	@Override
	public JSONObject requestData() {

		JSONObject jsonobj = new JSONObject();
        // Zero is the "unset" value for both ids, so a default instance yields an empty object
        // rather than ids of 0.
        if(mGameId != 0){
            try{
                jsonobj.put("gameId", mGameId);
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }
        if(mUserId != 0){
            try {
                jsonobj.put("userId", mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonobj;
	}
}
