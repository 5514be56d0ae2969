/*
 * Shows an alert dialog that offers to share a link to a WeChat chat, to the WeChat timeline, or
 * by SMS. The WeChat API handle is static and is built once by the first instance. show stores the
 * text and link and builds the dialog, onClick routes the tapped button, and shareWeixin turns the
 * stored values into a webpage request. show must run before any click, since onClick dismisses
 * the dialog that show creates.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareDialog implements View.OnClickListener {
	
	private Context context;
	private String message = "掀起乒乓新革命，以球会友，关注最新赛事，信息全民及时！ 个性化体验，快速参赛，实时录分，快乐运动，有奖竞猜、分享自我";
	
	private String msg;
	
	private String url;
	
	private AlertDialog dialog;
	
	private static IWXAPI api ;
	
	/**
	 * Constructs an instance only for its side effect of initialising the shared handle, then
	 * returns that handle.
	 */
	public static IWXAPI getIWXAPI(Context context){
		new ShareDialog(context);
		return api;
	}

	public ShareDialog(Context context) {
		this.context = context;
		if (api == null) {
			// The handle is created and registered once per process, and later instances reuse it.
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	public void show(String msg, String url) {
		this.msg = msg;
		this.url = url;
		View v = View.inflate(context, R.layout.share_dialoog, null);
		
		v.findViewById(R.id.share_weixin).setOnClickListener(this);
		v.findViewById(R.id.share_weixin_group).setOnClickListener(this);
		v.findViewById(R.id.share_msg).setOnClickListener(this);
		
		dialog = new AlertDialog.Builder(context)
		.setTitle("我要分享")
		.setView(v)
		.setPositiveButton(android.R.string.cancel, null)
		.show();
		
	}
	
	private boolean checkWeixin() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请安装微信", Toast.LENGTH_LONG).show();
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(context, "请安装最新版本的微信", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_weixin:
			if (checkWeixin()) {
				shareWeixin(false);
			} else {
				// Returning here skips the dismissal, so the dialog stays open after the toast.
				return;
			}
			break;
		case R.id.share_weixin_group:
			if (checkWeixin()) {
				shareWeixin(true);
			} else {
				return;
			}
			break;
			
		case R.id.share_msg:
			Uri smsToUri = Uri.parse("smsto:");  
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
			// The SMS body is always the fixed promotional message; the msg and url passed to show
			// are not used here.
			mIntent.putExtra("sms_body", message);  
			context.startActivity(mIntent);  
			break;

		default:
			break;
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private String buildTransaction(final String type) {
		// Produces "text" followed by the current millisecond count, so requests sent in different
		// milliseconds get distinct ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void shareWeixin(boolean friendCircle) {
		WXWebpageObject webpage = new WXWebpageObject();	
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		
		// A null msg falls back to the default message. For the timeline the title repeats the
		// description, while a chat gets the fixed app title.
		msg.description = this.msg == null ? message : this.msg;
		if (friendCircle) {
			msg.title = msg.description;
		}else {
			msg.title = "快乐乒乓";
		}
		
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);	
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();	
		req.transaction = buildTransaction("text");	
		req.message = msg;	
		req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
