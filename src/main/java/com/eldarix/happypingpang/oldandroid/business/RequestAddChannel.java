/*
 * Builds the JSON body that adds channels for a user: userId plus, when list is set, a "channel"
 * array with one object per DTOChannelItem carrying its id, description, logo, name and type.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddChannel extends JSONRequest {

    public String userId;
    public List<DTOChannelItem> list;

    public RequestAddChannel() {
        setmRequestPath("/external/talk/addChannel");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // A null list leaves the channel key out entirely, while an empty list sends an empty
            // array.
            if(list != null) {
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < list.size(); i++) {
                    // Each element must be non-null, because its getters are called directly.
                    DTOChannelItem item = list.get(i);
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("id", item.getId());
                    jsonItem.put("description", item.getDescription());
                    jsonItem.put("logo", list.get(i).getLogo());
                    jsonItem.put("name", list.get(i).getName());
                    jsonItem.put("type", list.get(i).getType());
                    jsonArray.put(jsonItem);
                }
                json.put("channel", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
