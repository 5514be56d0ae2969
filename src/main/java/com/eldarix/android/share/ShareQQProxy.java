/*
 * Shares bitmaps, music links and web pages to QQ through the Tencent SDK, and web pages to Qzone
 * when the static isQzone flag is set. init must run before any share call: it creates the Tencent
 * instance and stores the Context, which the share methods cast to Activity and use for resources
 * and toasts. Each share method fills in a default title, summary and app-icon bitmap where they
 * are null. It writes the bitmap as a timestamp-named PNG under an "hpp" folder on external
 * storage through saveImageToSDcard, and puts that absolute path into the request Bundle. SDK
 * results come back through BaseUiListener.
 */
package com.eldarix.android.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareQQProxy implements IShareObject {

    /**
     * Static, so one setIsQzone call affects every instance; shareBitmap and shareMusic build a
     * request only while it is false.
     */
    private static boolean isQzone = false;
    private Tencent mTencent;
    private Context mContext;
    /**
     * Both defaults stand in for a null description or title in shareMusic and shareWebPage; an
     * empty string is kept as given.
     */
    private String msgDefault = "快乐乒乓";
    private String titleDefault = "快乐乒乓";
    public static void setIsQzone(boolean qzone) {
        isQzone = qzone;
    }

    @Override
    public void init(Context context) {
        // The SDK gets the application context, while mContext keeps the caller's context because
        // the share methods cast it to Activity.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mContext = context;
    }

    @Override
    public void shareText(String text) {
    }

    @Override
    public void shareBitmap(Bitmap bitmap, int fromFriend) {

        // A null bitmap is replaced by the decoded app icon, so saveImageToSDcard always gets an
        // image here.
        if (bitmap == null) {//默认一个logo
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hppshare_app_icon);
        }
        // The name is the current millisecond count plus ".png", so each call writes a new file
        // unless two calls fall in the same millisecond, in which case saveImage overwrites the
        // existing file.
        final String current = System.currentTimeMillis() + ".png";
        // img is null when storage is not mounted or the write fails, and it is put into the
        // Bundle as it is.
        final String img = saveImageToSDcard(mContext, bitmap, current);

        Bundle params = new Bundle();
        if (!isQzone) {
            params.putString("imageLocalUrl", img);
            params.putInt("req_type", 5);
            params.putInt("cflag", 1);
            // Called on the calling thread, unlike shareMusic and the Qzone branch of
            // shareWebPage, which post their SDK call with runOnUiThread.
            mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
        }
    }

    @Override
    public void shareImageUrl(String imgUrl, int fromFriend) {
    }

    @Override
    public void shareVideo(String videoUrl, String title, String description, Bitmap thumb, int fromFriend) {
    }

    @Override
    public void shareMusic(String audioUrl, String title, String description, Bitmap thumb, int fromFriend) {

        // A null or empty link returns before any default is applied or any file is written.
        if (audioUrl == null || audioUrl.isEmpty()) {
            return;
        }
        if (null == title) {
            title = titleDefault;
        }
        if (null == description) {
            description = msgDefault;
        }
        if (thumb == null) {//默认一个logo
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hppshare_app_icon);
        }
        final String current = System.currentTimeMillis() + ".png";
        final String img = saveImageToSDcard(mContext, thumb, current);

        final Bundle params = new Bundle();
        if (!isQzone) {
            params.putInt("req_type", 2);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", audioUrl);
            // The local PNG path goes under "imageUrl", and audioUrl is sent both as the target
            // link and as the audio link.
            params.putString("imageUrl", img);
            params.putString("audio_url", audioUrl);
            params.putInt("cflag", 1);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
                }
            });
        }
    }

    @Override
    public void shareWebPage(String url, String title, String description, Bitmap thumb, int fromFriend) {

        if (url == null || url.isEmpty()) {
            return;
        }
        if (null == title) {
            title = titleDefault;
        }
        if (null == description) {
            description = msgDefault;
        }
        if (thumb == null) {//默认一个logo
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hppshare_app_icon);
        }

        final String current = System.currentTimeMillis() + ".png";
        final String img = saveImageToSDcard(mContext, thumb, current);

        final Bundle params = new Bundle();
        if (isQzone) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            // The Qzone request takes its images as a string list, here with one element that may
            // be null, while the QQ branch below sends a single string under the same key.
            ArrayList<String> imgUlr = new ArrayList<>();
            imgUlr.add(img);
            params.putStringArrayList("imageUrl", imgUlr);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQzone((Activity) mContext, params, new BaseUiListener());
                }
            });
        } else {
            // The QQ branch uses the same keys and values except for the single-string "imageUrl",
            // and calls the SDK without posting to the UI thread.
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            params.putString("imageUrl", img);
            mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
        }
    }

    /**
     * 保存图片到本地,返回本地的绝对地址
     */
    public static String saveImageToSDcard(Context context, Bitmap bitmap, String name) {
        // Returns null when external storage is not mounted or the folder cannot be created;
        // otherwise it returns whatever saveImage gives for <external storage>/hpp/<name>.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            return null;
        }

        File hpp = new File(sdDir, "hpp");
        // The folder is created once; a false result from mkdirs aborts with null.
        if (!hpp.exists()) {
            boolean result = hpp.mkdirs();
            if (!result) {
                return null;
            }
        }

        File file = new File(hpp, name);
        return saveImage(context, bitmap, file);
    }


    /**
     * Compresses the bitmap to PNG in memory, then copies those bytes one at a time into the file,
     * returning its absolute path or null on any failure.
     */
    private static String saveImage(Context context, Bitmap image, File file) {
        BufferedOutputStream os = null;
        BufferedInputStream isr = null;
        try {
            // An existing file is not recreated; FileOutputStream then truncates and overwrites
            // it.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return null;
                }
            }
            os = new BufferedOutputStream(new FileOutputStream(file));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; a null image throws here
            // and ends up in the catch block, giving null.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            isr = new BufferedInputStream(new ByteArrayInputStream(baos.toByteArray()));
            int read;
            while ((read = isr.read()) != -1) {
                os.write(read);
            }
            os.close();
            isr.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any exception, whether from file creation, compression or writing, is logged with
            // the package name as tag and falls through to return null.
            Log.i(context.getPackageName(), "the local storage is not available");
        } finally {
            // Closes whichever streams were opened when an exception skipped the closes in the try
            // block.
            try {
                if (os != null)
                    os.close();
                if (isr != null)
                    isr.close();
            } catch (IOException e) {
                Log.i(context.getPackageName(), "the local storage is not available");
            }
        }
        return null;
    }


    /**
     * Receives the SDK result of every share call in this class and reports it to the user through
     * mContext.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            // The error code, message and detail from UiError are logged before the failure toast.
            Log.e("ddd", "onError:code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
            Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT).show();

        }

        /**
         * A cancelled share gives no feedback.
         */
        @Override
        public void onCancel() {

        }
    }

}
