/*
 * Builds the body for publishing a post to a liaoba, with user id, title, content and optional
 * images, each bitmap encoded through Utils in list order.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.graphics.Bitmap;

import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPublishPost extends JSONRequest {
	public String userId;
	public String title;
	public String content;
	public String liaobaId;
	public List<Bitmap> images;
	
	public RequestPublishPost(){
		setmRequestPath("/external/talk/publishPost");
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("title", title);
			jsonObject.put("content", content);
			jsonObject.put("liaobaId", liaobaId);
			
			// images are sent as Base64 strings
			if(images != null && !images.isEmpty()){
				JSONArray array = new JSONArray();
				for(int i = 0; i < images.size(); i++){
					array.put(Utils.bitmaptoBase64String(images.get(i)));
				}
				jsonObject.put("images", array);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
}
