/*
 * Builds the JSON body for a paged activity search, with a filter section and a sort section. An
 * anonymous caller sends no userId and a token hashed from the prefix alone. page and size are
 * sent only when positive, and each filter or sort key only when non-null. By default the search
 * asks for page 1 of 10, newest created first.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.sina.weibo.sdk.utils.MD5;

import org.json.JSONObject;

public class SportXSearchRequest extends JSONRequest {
	
	{
		setmRequestPath("/lele/activities/xSearch");
	}
	public String token;
	public Fields fields = new Fields();
	public Sorts sorts = new Sorts();
	public int page = 1, size = 10;

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			// -1 marks a caller with no logged-in user.
			if (SportsApp.mAppInstance.getUserId() == -1) {
				token = MD5.hexdigest("happypingpang");
			} else {
				data.put("userId", SportsApp.mAppInstance.getUserId());
				token = MD5.hexdigest("happypingpang" + SportsApp.mAppInstance.getUserId());
			}
			data.put("token", token);
			if(page > 0)
				data.put("page", page);
			if(size> 0)
				data.put("size", size);
			// An empty "fields" object is still sent when every filter is null; "sorts" behaves
			// the same way.
			if(fields != null){
				JSONObject item = new JSONObject();
				if(fields.title != null)
					item.put("title", fields.title);
				if(fields.region != null)
					item.put("region", fields.region);
				if(fields.sports != null)
					item.put("sports", fields.sports);
				if(fields.start_time != null)
					item.put("start_time",fields.start_time);
				if(fields.end_time != null)
					item.put("end_time",fields.end_time);
				data.put("fields",item);
			}
			if(sorts != null){
				JSONObject item = new JSONObject();
				if(sorts.start_time != null)
					item.put("start_time", sorts.start_time);
				if(sorts.browse_num != null)
					item.put("browse_num", sorts.browse_num);
				if(sorts.created != null)
					item.put("created", sorts.created);
				data.put("sorts",item);
			}
		} catch (Exception e) {
		}
		return data;
	}

	public class Fields{
		public String title;
		public Long region;
		public Integer sports;
		public Double start_time;
		public Double end_time;
	}

	public class Sorts {
		public String start_time;
		public String browse_num;
		/**
		 * Default sort direction; set it to null to drop the created ordering.
		 */
		public String created = "desc";
	}
}
