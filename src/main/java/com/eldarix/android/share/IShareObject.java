package com.eldarix.android.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One share target (an app such as QQ or WeChat). init comes first; fromFriend picks the target's
 * sub-channel where it has one (for WeChat: the chat or the moments timeline).
 */
public interface IShareObject {

    void init(Context context);

    void shareText(String text);

    void shareBitmap(Bitmap bitmap, int fromFriend);

    void shareImageUrl(String imgUrl, int fromFriend);

    void shareVideo(String videoUrl, String title, String description, Bitmap thumb, int fromFriend);

    void shareMusic(String audioUrl, String title, String description, Bitmap thumb, int fromFriend);

    void shareWebPage(String url, String title, String description, Bitmap thumb, int fromFriend);
}
