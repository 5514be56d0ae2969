package com.eldarix.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sina.weibo.sdk.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat. fromFriend SCENE_TIMELINE posts to the moments timeline, anything
 * else to a chat. Only web pages are offered by the share panels; the other kinds do nothing.
 */
public class ShareWeChatProxy implements IShareObject {
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI mApi;
    private Context mContext;
    private String titleDefault = "快乐乒乓";

    @Override
    public void init(Context context) {
        mContext = context;
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        mApi.registerApp(APP_ID);
    }

    /** Tells the user when WeChat is missing or too old to share. */
    private boolean checkWeixin() {
        if (!mApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请安装微信", Toast.LENGTH_LONG).show();
        } else if (!mApi.isWXAppSupportAPI()) {
            Toast.makeText(mContext, "请安装最新版本的微信", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void shareText(String text) {
    }

    @Override
    public void shareBitmap(Bitmap bitmap, int fromFriend) {
    }

    @Override
    public void shareImageUrl(String imgUrl, int fromFriend) {
    }

    @Override
    public void shareVideo(String videoUrl, String title, String description, Bitmap thumb, int fromFriend) {
    }

    @Override
    public void shareMusic(String audioUrl, String title, String description, Bitmap thumb, int fromFriend) {
    }

    @Override
    public void shareWebPage(String url, String title, String description, Bitmap thumb, int fromFriend) {
        if (url == null || url.isEmpty() || !checkWeixin()) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title == null ? titleDefault : title;
        msg.description = description == null ? msg.title : description;
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hppshare_app_icon);
        }
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = fromFriend == SCENE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }
}
