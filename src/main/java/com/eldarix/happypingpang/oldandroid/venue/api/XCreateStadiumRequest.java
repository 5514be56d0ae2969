package com.eldarix.happypingpang.oldandroid.venue.api;

import android.graphics.Bitmap;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Proposes a new venue for review. Like the other /lele requests the body holds userId, token and
 * params; the pictures go as Base64 strings.
 */
public class XCreateStadiumRequest extends JSONRequest {
	public String userId;
	public String name;
	public String address;
	/**
	 * "longitude,latitude" as the map screen returns it.
	 */
	public String location;
	public String region;
	public String shop_hours;
	public String table_num;
	public String telephone;
	public List<Bitmap> images;

	public XCreateStadiumRequest() {
		super();
		setmRequestPath("/lele/stadiums/xCreate");
	}

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("token", MD5.hexdigest("happypingpang" + userId));
			JSONObject params = new JSONObject();
			params.put("name", name);
			params.put("address", address);
			params.put("location", location);
			params.put("region", region);
			params.put("shop_hours", shop_hours);
			params.put("table_num", table_num);
			params.put("telephone", telephone);
			if (images != null && !images.isEmpty()) {
				JSONArray array = new JSONArray();
				for (Bitmap bitmap : images) {
					array.put(Utils.bitmaptoBase64String(bitmap));
				}
				params.put("images", array);
			}
			data.put("params", params);
		} catch (Exception e) {
		}
		return data;
	}
}
