/*
 * Builds the body for /external/talk/addChannel. The caller sets userId and list, then requestData
 * puts userId and a "channel" array with one object per item, each carrying id, description, logo,
 * name and type.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;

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
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userId);
			
			// A null list leaves out the channel key, while an empty list sends an empty array.
			if(list != null){
				JSONArray jsonArray = new JSONArray();
				
				for(int i=0;i<list.size();i++){
					DTOChannelItem item = list.get(i);
					JSONObject obj = new JSONObject();
					
					obj.put("id", item.getId());
					obj.put("description", item.getDescription());
					obj.put("logo", list.get(i).getLogo());
					obj.put("name", list.get(i).getName());
					obj.put("type", list.get(i).getType());
					
					jsonArray.put(obj);
				}
				jsonObj.put("channel", jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
