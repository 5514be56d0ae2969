/*
 * Shows a bottom popup that shares a webpage link to a WeChat chat or the WeChat timeline. The
 * constructor inflates the shared popup layout and creates the static API handle once. show
 * records the title text and link and opens the window at the bottom of the parent. onClick checks
 * that WeChat is installed and supports the API, sends, then dismisses.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	
	private Context context;
	private String message = "掀起乒乓新革命，以球会友，关注最新赛事，信息全民及时！ 个性化体验，快速参赛，实时录分，快乐运动，有奖竞猜、分享自我";
	
	private String msg;
	
	private String url;
	
	/**
	 * Public and static, so every instance of this class shares one registered handle, separate
	 * from the handles of the other share classes.
	 */
	public static IWXAPI api ;

	public SharePopupWindow(Context context) {
		this.context = context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.share_popupwindow_view, null);
		v.findViewById(R.id.share_popup_wechat).setOnClickListener(this);
		v.findViewById(R.id.share_popup_wechat_cicle).setOnClickListener(this);
		v.findViewById(R.id.share_popup_cancel_btn).setOnClickListener(this);
		setContentView(v);
		
		// A background drawable is set because outside-touch dismissal needs one.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(Utils.dip2px(context, 250));
		
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	
	public void show(View parent, String msg, String url) {
		this.msg = msg;
		this.url = url;
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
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
		case R.id.share_popup_wechat:
			if (checkWeixin()) {
				shareWeixin(false);
				// The popup is dismissed only after a send; a failed check returns and keeps the
				// popup showing.
				dismiss();
			} else {
				return;
			}
			break;
		case R.id.share_popup_wechat_cicle:
			if (checkWeixin()) {
				shareWeixin(true);
				dismiss();
			} else {
				return;
			}
			break;			

		case R.id.share_popup_cancel_btn:
			dismiss();
		default:
			break;
		}
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void shareWeixin(boolean friendCircle) {
		WXWebpageObject webpage = new WXWebpageObject();	
		// url and msg come from the last show call, and both are null if show has not run.
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		// The title takes msg as passed, while the description falls back to the default message
		// when msg is null.
		msg.title = this.msg;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);	
		msg.setThumbImage(thumb);	
		msg.description = this.msg == null ? message : this.msg;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();	
		// The transaction id is "text" plus the current milliseconds.
		req.transaction = buildTransaction("text");	
		req.message = msg;	
		req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline
		: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
