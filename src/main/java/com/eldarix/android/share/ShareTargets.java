package com.eldarix.android.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.R;

/**
 * Hands a web page share on to the target whose button (in layout share_popup_window) was tapped.
 */
class ShareTargets {

    /** Ids that are not share buttons (e.g. cancel) do nothing. */
    static void shareWebPage(Activity activity, int buttonId, String url, String title,
                                String description, Bitmap thumb) {
        if (buttonId == R.id.share_wechat || buttonId == R.id.share_wechat_circle) {
            IShareObject wechat = new ShareWeChatProxy();
            wechat.init(activity);
            wechat.shareWebPage(url, title, description, thumb, buttonId == R.id.share_wechat_circle
                    ? ShareWeChatProxy.SCENE_TIMELINE : ShareWeChatProxy.SCENE_SESSION);
            return;
        }
        if (buttonId == R.id.share_qq || buttonId == R.id.share_qzone) {
            ShareQQProxy.setIsQzone(buttonId == R.id.share_qzone);
            IShareObject qq = new ShareQQProxy();
            qq.init(activity);
            qq.shareWebPage(url, title, description, thumb, 0);
        }
    }
}
