package com.eldarix.happypingpang.android.message;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.message.api.GameReadRequest;
import com.eldarix.happypingpang.android.message.api.MessageChannelsRequest;
import com.eldarix.happypingpang.android.message.api.NewsReadRequest;
import com.eldarix.happypingpang.android.message.api.TribuneReadRequest;
import com.eldarix.happypingpang.android.message.bean.MessageChannelBean;
import com.eldarix.happypingpang.android.message.bean.MessageChannelsResponse;

import org.json.JSONObject;

public class ReadMessageUtil {
	public static void readMsg(Activity act, String module, String msgid) {
		if ("game".equals(module)) {
			readGame(act, msgid);
		} else if ("news".equals(module)) {
			readNews(act, msgid);
		} else if ("talk".equals(module)) {
			readTribune(act, msgid);
		}
	}

	public static void readNews(Activity act, String newsmsgid) {
		Load mLoad = new Load(act);
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(true);
		NewsReadRequest request = new NewsReadRequest();
		request.id = newsmsgid;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {

			}
		});
	}

	public static void readGame(Activity act, String msgid) {

		Load mLoad = new Load(act);
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(true);
		GameReadRequest request = new GameReadRequest();
		request.id = msgid;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {

			}
		});
	}

	public static void readTribune(Activity act, String msgid) {
		Load mLoad = new Load(act);
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(true);
		TribuneReadRequest request = new TribuneReadRequest();
		request.id = msgid;
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {

			}
		});
	}

	public static void readMsg(Activity act, Uri uri) {
		try {
			String msgid = uri.getQueryParameter("msgid");
			String type = uri.getQueryParameter("module");
			
			if (null == msgid || "".equals(msgid))
				return;
			if (null == type || "".equals(type))
				return;
			readMsg(act, type, msgid);
		} catch (Exception e) {
		}
	}
	public static void requestUnRead(HppActivity act){
		if (act instanceof HppActivity) {
			Load mLoad = new Load(act);
			mLoad.setProgressDialogVisiility(false);
			mLoad.setCancelable(true);
			MessageChannelsRequest request = new MessageChannelsRequest();
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String result) {
					try {
						if(TextUtils.isEmpty(result))return;
						JSONObject resjson = new JSONObject(result);
						String code = resjson.optString("code");
						if(TextUtils.equals(code, "00001")){
							Gson gson = new Gson();
							MessageChannelsResponse response = gson.fromJson(result, new TypeToken<MessageChannelsResponse>(){}.getType());
							int unreadcount = 0;
							for(String key:response.getData().keySet()){
								MessageChannelBean bean = response.getData().get(key);
								unreadcount+=bean.getUnread();
							}
							
							act.leftMenuFragment.refreshMessageHint(unreadcount);
							
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}
}
