/*
 * Handles push service broadcasts by intent action. Payload messages become notifications whose
 * tap target depends on the JSON shape; bind replies either schedule a rebind after an error or
 * mark the app bound and forward the channel and user ids through postPushInfo2Server;
 * notification clicks open MainActivity with the title and content.
 */
package com.eldarix.happypingpang.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.Utils;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.MainActivity;
import com.eldarix.happypingpang.android.activities.game.PushMessageActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestUpdatePush;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NotificationUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Extra key under which a nested Intent from CommonIntent.url reaches HppActivity.
	 */
	public final static String EXTRA_PUSH_INFO = "pushInfo";
	public final static String TAG = "ddd";

	public static String API_KEY = "YOUR_BAIDU_API_KEY";
	public static String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
	/**
	 * Static, so shared by all receiver instances; a successful bind resets it to 0.
	 */
	public static int count = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalLog.d(TAG, ">>> Receive intent: \r\n" + intent);

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			// 获取消息内容
			String message = intent.getExtras().getString("message_string");

			LocalLog.i(TAG, "onMessage: " + message);

			Intent mIntent = new Intent();
			mIntent.putExtra("message", message);
			NotificationUtils notiUtils = new NotificationUtils(context);
			notiUtils.setNotificationNumber(0);
			int id;
			Random re=new Random();
			id=Math.abs(re.nextInt());
			LocalLog.i(TAG, "^^^^ notification id = "+id);
			notiUtils.setNotificationId(id);

			// Default title, kept by the skip-v1507 and redirect branches and the plain-text
			// fallback.
			String title = context.getString(R.string.hpp_noti_title);
			try {					
				JSONObject json = new JSONObject(message);
				boolean tt = json.has("skip-v1507");
				if (tt) {
					// Returns the payload's message text as the notification body; mIntent is
					// retargeted inside.
					message = onMessageNotificationV1507(mIntent, json,context);
				} else if (json.has("redirect")) {
					message = json.optString("message");
					String link = json.optString("redirect");
					// Only the exact credit link opens PushMessageActivity; any other link, empty
					// included, goes through CommonIntent.url.
					if (!TextUtils.isEmpty(link)
							&& link.equals("eldarix://credit")) {
						mIntent.putExtra("message", message);
						mIntent.setClass(context, PushMessageActivity.class);
					} else {
						Intent tIntent = CommonIntent.url(link);
						Intent exIntent = new Intent(context, HppActivity.class);						
						exIntent.putExtra(
								PushMessageReceiver.EXTRA_PUSH_INFO, tIntent);
						// The new intent replaces mIntent, so the message extra set earlier is not
						// carried.
						mIntent = exIntent;
					}
				} else {					
					title = json.optString("title");
					message = json.optString("description");
					mIntent.setClass(context, PushMessageActivity.class);										
				}
				notiUtils.showNotification(R.drawable.app_icon, title,
						message, mIntent);
			} catch (Exception e) {
				// Reached when the payload is not JSON or showing fails; non-empty text is shown
				// as is with the default title, empty text shows nothing.
				if (message == null || message.isEmpty()) {
					
				} else {					
					mIntent.setClass(context, PushMessageActivity.class);						
					notiUtils.showNotification(R.drawable.app_icon, title,
							message, mIntent);
				}
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			// 处理绑定等方法的返回数据

			// 获取方法
			final String method = intent
					.getStringExtra("method");
			// 方法返回错误码。若绑定返回错误（非0），则应用将不能正常接收消息。
			final int errorCode = intent.getIntExtra(
					"error_msg",
					0);
			// 返回内容
			String content = new String(
					intent.getByteArrayExtra("content"));

			LocalLog.d(TAG, "onMessage: method : " + method);
			LocalLog.d(TAG, "onMessage: result : " + errorCode);
			LocalLog.d(TAG, "onMessage: content : " + content);
			// errorCode comes from the error_msg extra, defaulting to 0; a positive code starts a
			// thread that waits 10 * 60 * 1000 ms, ten minutes, then rebinds, so the receiver
			// returns at once.
			if (errorCode > 0) {

				new Thread() {
					public void run() {
						// 百度push出错，10分钟再次绑定
						try {
							Thread.sleep(10 * 60 * 1000);

							SportsApp.mAppInstance.startBaiduPush();
						} catch (InterruptedException e) {
							e.printStackTrace();

						}
					};
				}.start();

			} else {

				if (errorCode == 0) {
					Utils.setBind(context, true);
				}

				if (errorCode > 0) {
					new Thread() {
						public void run() {
							// 百度push出错，1秒后再次绑定，最多重试约10次
							try {
								if (count <= 10){
									Thread.sleep(1000);
									count++;
									SportsApp.mAppInstance.startBaiduPush();
								}
									
							} catch (InterruptedException e) {
								e.printStackTrace();

							}
						};
					}.start();
				} else {
					// Only an exact 0 resets count and flags the push connection as up; a negative
					// code skips that but still parses the content.
					if (errorCode == 0) {
						count = 0;
						Utils.setBind(context, true);
						SportsApp.mAppInstance.isPushConnected = true;
					}
					try {
						// The bind reply's response_params supplies channel_id and user_id; a
						// missing object or bad JSON sends nothing.
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent
								.optJSONObject("response_params");
						if (params != null) {
							final String pushChannelId = params
									.optString("channel_id");
							final String pushUserId = params
									.optString("user_id");
							postPushInfo2Server(pushChannelId, pushUserId);
						}

					} catch (Exception e) {

					}

				}

			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			LocalLog.d(TAG, "intent=" + intent.toUri(0));

			Intent aIntent = new Intent();
			// A receiver context has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, MainActivity.class);
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			context.startActivity(aIntent);
		}

	}

	/**
	 * 向服务器提交百度push的channelId，userId等信息
	 * 
	 * @param pushChannelId
	 * @param pushUserId
	 */
	public void postPushInfo2Server(final String pushChannelId,
			final String pushUserId) {
		try {

			// Posts only when both ids are non-empty; otherwise nothing happens.
			if (pushChannelId != null && pushChannelId.length() > 0) {
				if (pushUserId != null && pushUserId.length() > 0) {
					int userId = SportsApp.mAppInstance.getPushUserId();
					RequestUpdatePush request = new RequestUpdatePush();
					request.mUserId = userId;
					request.mPushChannelId = pushChannelId;
					request.mPushUserId = pushUserId;

					PostPushInfo post = new PostPushInfo();
					post.post(request, mPushCallback);
				}
			}
		} catch (Exception e) {
			// Any exception while building or sending restarts push binding.
			LocalLog.e(TAG, "exception", e);
			SportsApp.mAppInstance.startBaiduPush();
		}
	}

	private ICallback mPushCallback = new ICallback() {
		@Override
		public void callback(boolean ifSuccess, String result) {

		}

	};

	/**
	 * For skip-v1507 payloads, returns the message text and points intent at PushMessageActivity
	 * for the credit link, or at HppActivity with a built URL intent otherwise.
	 */
	private String onMessageNotificationV1507(Intent intent, JSONObject json,
			Context context) {
		String title="您有一条新消息";
		try {
			title = json.optString("message");
			// getJSONObject throws if skip-v1507 is not an object; the catch then returns the
			// message text with intent untargeted.
			JSONObject v1507 = json.getJSONObject("skip-v1507");
			String open = v1507.optString("open");
			if (!TextUtils.isEmpty(open)
					&& open.equals("eldarix://credit")) {
				intent.putExtra("message", title);
				intent.setClass(context, PushMessageActivity.class);
			} else {
				int id = v1507.optInt("id");
				String module = v1507.optString("modules");
				// Query parameters are added only for a non-zero id and non-empty modules.
				// Example: open x/newsDetail, id 5, modules news, message Hi gives
				// x/newsDetail?msgid=5&module=news&title=Hi; an open already holding ? gets &msgid
				// instead.
				if (id != 0 && module != null && !"".equals(module)) {
					if (open.contains("?")) {
						open += "&msgid=" + id + "&module=" + module;
					} else {
						open += ("?msgid=" + id + "&module=" + module);
					}
					if (open.contains("newsDetail")) {
						open += "&title=" + title;
					}
				}
				// Any non-credit open, empty included, is wrapped by CommonIntent.url and passed
				// under EXTRA_PUSH_INFO.
				intent.setClass(context, HppActivity.class);
				intent.putExtra(PushMessageReceiver.EXTRA_PUSH_INFO,
						CommonIntent.url(open));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}
}
