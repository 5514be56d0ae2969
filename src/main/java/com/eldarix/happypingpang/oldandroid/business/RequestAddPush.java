/*
 * Builds the JSON body for one pushed item: userId plus an "info" array holding a single object
 * with the item's id, description, logo, name and type.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddPush extends JSONRequest{
    public String userId;
    public DTOChannelItem item;

    public RequestAddPush() {
    	setmRequestPath("/external/talk/addPush");
	}
    @Override
    public JSONObject requestData() {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            // item must be set before requestData runs; a null item throws a NullPointerException,
            // which the JSONException handler does not catch.
            jsonItem.put("id", item.getId());
            jsonItem.put("description", item.getDescription());
            jsonItem.put("logo", item.getLogo());
            jsonItem.put("name", item.getName());
            jsonItem.put("type", item.getType());
            jsonArray.put(jsonItem);
            json.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
