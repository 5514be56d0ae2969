/*
 * Shows a bottom popup that sends a ready-made bitmap to a WeChat chat or the WeChat timeline.
 * show stores the bitmap and opens the window, and onClick checks WeChat, sends and dismisses. The
 * static API handle is created by the first instance and kept.
 */
package com.eldarix.happypingpang.android.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareImagePopupWindow extends PopupWindow implements View.OnClickListener {
	
	private Context context;
	
	public static IWXAPI api ;
    
    private Bitmap bitmap;

	public ShareImagePopupWindow(Context context) {
		this.context = context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.share_popupwindow_view, null);
		v.findViewById(R.id.share_popup_wechat).setOnClickListener(this);
		v.findViewById(R.id.share_popup_wechat_cicle).setOnClickListener(this);
		v.findViewById(R.id.share_popup_cancel_btn).setOnClickListener(this);
		// The shared layout's textView1 is hidden in this image variant.
		v.findViewById(R.id.textView1).setVisibility(View.GONE);
		setContentView(v);
		
		// A non-null background is needed for setOutsideTouchable to dismiss the window on a tap
		// outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is fixed at 250 dp, converted to pixels by Utils.dip2px.
		setHeight(Utils.dip2px(context, 250));
		
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	
	/**
	 * The bitmap must be set here before a share button is tapped, because shareWeixin reads it
	 * from the field.
	 */
	public void show(View parent,Bitmap bitmap) {
		this.bitmap = bitmap;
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
				shareWeixin(false,bitmap);
				dismiss();
			} else {
				// If the check fails, the popup stays open behind the toast.
				return;
			}
			break;
		case R.id.share_popup_wechat_cicle:
			if (checkWeixin()) {
				shareWeixin(true,bitmap);
				dismiss();
			} else {
				return;
			}
			break;			

		case R.id.share_popup_cancel_btn:
			// Cancel falls through to default, which only breaks.
			dismiss();
		default:
			break;
		}
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void shareWeixin(boolean friendCircle, Bitmap bitmap) {
		
		// The full bitmap becomes the image payload. No thumbnail is set, and the transaction id
		// is just the millisecond count.
		WXImageObject imgObj = new WXImageObject(bitmap);  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = imgObj;  
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();	
		req.transaction = buildTransaction(null);	
		req.message = msg;	
		req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline
		: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
}
