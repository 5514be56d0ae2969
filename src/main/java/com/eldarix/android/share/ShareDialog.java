package com.eldarix.android.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sina.weibo.sdk.R;

/**
 * The share panel as a dialog at the bottom of the screen; same targets as SharePopupWindow.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final Activity mActivity;
    private String mUrl;
    private String mTitle;
    private String mDescription;
    private Bitmap mThumb;

    public ShareDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_popup_window);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Null title or description fall back to the app name; a null thumb to the app icon.
     */
    public void show2ShareWebPage(String url, String title, String description, Bitmap thumb) {
        mUrl = url;
        mTitle = title;
        mDescription = description;
        mThumb = thumb;
        show();
    }

    @Override
    public void onClick(View v) {
        ShareTargets.shareWebPage(mActivity, v.getId(), mUrl, mTitle, mDescription, mThumb);
        dismiss();
    }
}
