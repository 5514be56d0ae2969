package com.eldarix.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.R;

/**
 * Bottom panel offering to share a web page to WeChat (chat or moments), QQ or Qzone.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private final Activity mActivity;
    private String mUrl;
    private String mTitle;
    private String mDescription;
    private Bitmap mThumb;

    public SharePopupWindow(Activity activity) {
        mActivity = activity;
        View v = LayoutInflater.from(activity).inflate(R.layout.share_popup_window, null);
        v.findViewById(R.id.share_wechat).setOnClickListener(this);
        v.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        v.findViewById(R.id.share_qq).setOnClickListener(this);
        v.findViewById(R.id.share_qzone).setOnClickListener(this);
        v.findViewById(R.id.share_cancel).setOnClickListener(this);
        setContentView(v);
        // A background lets a tap outside dismiss the panel.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Null title or description fall back to the app name; a null thumb to the app icon.
     */
    public void show2ShareWebPage(String url, String title, String description, Bitmap thumb) {
        mUrl = url;
        mTitle = title;
        mDescription = description;
        mThumb = thumb;
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        ShareTargets.shareWebPage(mActivity, v.getId(), mUrl, mTitle, mDescription, mThumb);
        dismiss();
    }
}
