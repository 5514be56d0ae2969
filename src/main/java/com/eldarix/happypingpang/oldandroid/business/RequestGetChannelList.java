/*
 * Builds the channel list query for one user, whose id is also placed in the request path.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetChannelList extends JSONRequest{
    public String user_id;

    public String getUser_id() {
        return user_id;
    }

    /**
     * The constructor sets no path, so this setter must run before the request is used. It appends
     * user_id as the last segment; "42" gives /v1/talk/getChannels/42.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
        setmRequestPath("/v1/talk/getChannels"+"/"+user_id);
    }

    public RequestGetChannelList() {
        super();

    }


    @Override
    public JSONObject requestData() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", user_id);
            // The token is the MD5 hex digest of a fixed prefix followed by user_id, so it changes
            // with user_id.
            jsonObject.put("token", MD5.hexdigest("happypingpang"+user_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
