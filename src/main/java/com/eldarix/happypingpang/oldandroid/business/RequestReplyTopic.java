/*
 * Builds a reply to a topic, with optional attached images.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.graphics.Bitmap;

import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestReplyTopic extends JSONRequest {

	public String userId;
	public String topicId;
	public String liaobaId;
	public String content;
	public String strip_tags;
	public List<Bitmap> images;

	public RequestReplyTopic() {
		super();
		setmRequestPath("/external/talk/replyTopic");
	}

	@Override
	public JSONObject requestData() {

		JSONObject json = new JSONObject();

		try {

			json.put("userId", userId);
			json.put("topicId", topicId);
			json.put("liaobaId", liaobaId);
			json.put("content", content);

			// A null or empty list leaves images out entirely. Otherwise each bitmap is encoded to
			// a Base64 string through Utils, in list order.
			if (images != null && !images.isEmpty()) {
				JSONArray imageArray = new JSONArray();

				for (int i = 0; i < images.size(); i++) {

					String imageStr = Utils.bitmaptoBase64String(images.get(i));
					imageArray.put(imageStr);
				}
				json.put("images", imageArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}
}
