/*
 * Handles callbacks from the push service library. A successful bind reports the channel and user
 * ids to the app server, and success of that report sets shared application flags marking push as
 * bound and connected. A pass-through message is parsed as one of three JSON shapes, or as plain
 * text, and posted as a notification whose Intent opens either the message screen or the main
 * activity carrying a nested URL Intent. The remaining callbacks mainly log what they receive.
 */
package com.eldarix.happypingpang.android.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.activities.game.PushMessageActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestUpdatePush2;
import com.eldarix.happypingpang.oldandroid.receiver.PostPushInfo;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NotificationUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Runs when PostPushInfo reports back and sets the shared bound and push-connected flags; its
	 * arguments are not read.
	 */
	private ICallback mPushCallback = new ICallback() {

		@Override
		public void callback(boolean issuccess, String error) {

			Utils.setBind(com.eldarix.happypingpang.oldandroid.SportsApp.mApplicatonContext, true);
			com.eldarix.happypingpang.oldandroid.SportsApp.mAppInstance.isPushConnected = true;
			Log.e("ddd", "----------- mPushCallback-------------------------");
		}

	};

	/**
	 * Sends only when both ids are non-empty, otherwise returns quietly. The request carries the
	 * locally stored push user id, the two ids and the app uuid as device token; any exception is
	 * logged and push work is restarted with API_KEY.
	 */
	public void postPushInfo2Server(String chanerlId, String usrId) {

		try {
			if (chanerlId != null && chanerlId.length() > 0) {
				if (usrId != null && usrId.length() > 0) {

					// The stored push user id is handed to the request constructor.
					int localId = com.eldarix.happypingpang.oldandroid.SportsApp.mAppInstance.getPushUserId();
					RequestUpdatePush2 request2Update = new RequestUpdatePush2(
							localId);
					request2Update.mPushChannelId = chanerlId;
					request2Update.mPushUserId = usrId;
					request2Update.deviceToken = com.eldarix.happypingpang.oldandroid.SportsApp.uuid;
					new PostPushInfo().post(request2Update, mPushCallback);
				}
			}
		} catch (Exception e) {
			LocalLog.e(TAG, "exception", e);
			PushManager.startWork(SportsApp.mAppInstance, 0, API_KEY);

		}
	}

	/**
	 * Defaults, swapped in the static block below; API_KEY is read again when postPushInfo2Server
	 * restarts push work.
	 */
	public static String API_KEY = "YOUR_PUSH_API_KEY";
	public static String SECRET_KEY = "YOUR_PUSH_SECRET_KEY";
	static {
		// Runs once when the class loads, so later changes to IS_ININER do not switch the keys.
		if (JSONInterface.IS_ININER == true) {
			API_KEY = "YOUR_INNER_PUSH_API_KEY";
			SECRET_KEY = "YOUR_INNER_PUSH_SECRET_KEY";
		}
	}

	public static final String TAG = "MyPushMessageReceiver";
	public static final String EXTRA_PUSH_INFO = "pushInfo";
	public static int count = 0;

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 onMessage=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

		// Starts as an empty Intent carrying the raw message; the branches below give it a target
		// class or replace it entirely.
		Intent notices = new Intent();
		notices.putExtra("message", message);

		NotificationUtils utils = new NotificationUtils(context);
		NotificationUtils.setNotificationNumber(0);
		Random random = new Random();
		// Each message gets a new random id; Math.abs leaves it non-negative except when nextInt
		// returns Integer.MIN_VALUE.
		int id = Math.abs(random.nextInt());
		LocalLog.i(TAG, "^^^^ notification id = " + id);
		utils.setNotificationId(id);

		// Default title; only the plain-fields branch replaces it.
		String title = context.getString(R.string.hpp_noti_title);
		// The raw message stays the text to show when the payload is not JSON.
		String description = message;
		try {
			// Non-JSON text throws here and lands in the catch, which shows the raw message under
			// the default title.
			JSONObject mJSONObject = new JSONObject(message);

			// Three JSON shapes are checked in this order: a "skip-v1507" object, a "redirect"
			// string, then plain title and description fields.
			if (mJSONObject.has("skip-v1507")) {
				description = onMessageNotificationV1507(notices,
						mJSONObject, context);
			}
			// redirect跳转
			else if (mJSONObject.has("redirect")) {
				description = mJSONObject.optString("message");
				String redirect = mJSONObject.optString("redirect");
				// The credit URL opens PushMessageActivity with the message; any other redirect
				// becomes a URL Intent from CommonIntent.url, wrapped as the EXTRA_PUSH_INFO extra
				// of an HppMainActivity Intent.
				if (!TextUtils.isEmpty(redirect)
						&& redirect.equals("eldarix://credit")) {
					notices.putExtra("message", description);
					notices.setClass(context, PushMessageActivity.class);
				} else {
					notices = CommonIntent.url(redirect);
					Intent i = new Intent(context, HppMainActivity.class);
					i.putExtra(EXTRA_PUSH_INFO, notices);
					notices = i;
				}
			} else {
				// 标题
				title = mJSONObject.optString("title");

				// 描述
				description = mJSONObject.optString("description");
				notices.putExtra("message", description);
				notices.setClass(context, PushMessageActivity.class);
			}
			utils.showNotification(R.drawable.app_icon, title, description,
					notices);
		} catch (Exception e) {
			// Only a null or empty description skips posting; otherwise the current title and
			// description are shown with the Intent retargeted at PushMessageActivity.
			if (description == null || description.isEmpty()) {
				return;
			}
			notices.setClass(context, PushMessageActivity.class);

			utils.showNotification(R.drawable.app_icon, title, description,
					notices);
		}
	}

	/**
	 * Fills notices in place and returns the text to show. The credit URL targets
	 * PushMessageActivity; any other open URL gets msgid and module parameters when id is non-zero
	 * and modules non-empty, then travels as a URL Intent extra of an HppMainActivity Intent.
	 * Example: open "a/newsDetail", id 7, modules "m" becomes
	 * "a/newsDetail?msgid=7&module=m&title=" plus the message plus "&tuis=android".
	 */
	private String onMessageNotificationV1507(Intent notices,
			JSONObject mJSONObject, Context context) {
		String description = "您有一条新消息";
		try {
			// 描述
			description = mJSONObject.optString("message");
			// Throws JSONException when skip-v1507 is not an object; the catch then returns the
			// message with notices still untargeted.
			JSONObject skip = mJSONObject.getJSONObject("skip-v1507");
			// 用于跳转地址
			String openUrl = skip.optString("open");
			if (!TextUtils.isEmpty(openUrl)
					&& openUrl.equals("eldarix://credit")) {
				notices.putExtra("message", description);
				notices.setClass(context, PushMessageActivity.class);
			} else {
				int id = skip.optInt("id");
				String module = skip.optString("modules");
				// id，module有一个不符合要求，则不能统计信息来源
				if (id != 0 && module != null && !"".equals(module)) {
					// Appends with "&" when the URL already has a query, else starts one with "?".
					if (openUrl.contains("?")) {
						openUrl += "&msgid=" + id + "&module=" + module;
					} else {
						openUrl += "?msgid=" + id + "&module=" + module;
					}
					// Only news-detail URLs also receive the message as title and the tuis
					// parameter.
					if (openUrl.contains("newsDetail")) {
						openUrl += "&title=" + description + "&tuis=android";
					}
				}
				// Reached for every non-credit URL, with or without the extra parameters; an empty
				// open value still goes to CommonIntent.url.
				notices.setClass(context, HppMainActivity.class);
				// 根据openUrl跳转
				notices.putExtra(EXTRA_PUSH_INFO, CommonIntent.url(openUrl));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}

	/**
	 * 接收通知到达的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		// Logs the arrival; malformed custom content only prints a JSONException.
		String notifyString = description + "\" customContent="
				+ customContentString;
		Log.d(TAG, "通知到达 onNotificationArrived  title=\"" + title
				+ "\" description=\"" + notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Handled like onNotificationArrived: log, then parse any custom content, printing parse
		// errors.
		String notifyString = description + "\" customContent="
				+ customContentString;
		Log.d(TAG, "通知点击 onNotificationClicked title=\"" + title
				+ "\" description=\"" + notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Logs only; no state changes on success or failure.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Logs only, like onSetTags.
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		// Logs only; tags are not stored.
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
	}

	/**
	 * 解绑的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		// 解绑定成功
		if (errorCode == 0) {
			Log.d(TAG, "解绑成功");
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// 绑定成功，将推送信息上报服务器
		if (errorCode == 0) {
			Log.d(TAG, "绑定成功");
			postPushInfo2Server(channelId, userId);
		}
	}
}
