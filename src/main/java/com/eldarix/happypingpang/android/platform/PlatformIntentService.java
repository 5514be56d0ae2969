/*
 * Downloads and caches the splash advertisement in the background. startActionSplashAd sends the
 * LOAD_SPLASH_AD action to this IntentService, onHandleIntent dispatches it on the worker thread,
 * and handleActionSplashAD enqueues the ad request. When the first photo has a path, that image is
 * fetched and saved under the MD5 of the path, and the full photo list is written as JSON to the
 * SplashAd preferences; otherwise those preferences are cleared.
 */
package com.eldarix.happypingpang.android.platform;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.platform.api.PlatformAPIFactory;
import com.eldarix.happypingpang.android.platform.api.SplashAdResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 平台启动后异步处理的后台任务
 */
public class PlatformIntentService extends IntentService {

    private static final String ACTION_LOAD_SPLASH_AD = "com.eldarix.happypingpang.android.action.LOAD_SPLASH_AD";

    private static final String EXTRA_LOAD_SPLASH_AD = "com.eldarix.happypingpang.android.action.params.LOAD_SPLASH_AD";

    public PlatformIntentService() {
        super("PlatformIntentService");
    }

    /**
     * No extra is added, so onHandleIntent reads a null parameter.
     */
    public static void startActionSplashAd(Context context) {
        Intent intent = new Intent(context, PlatformIntentService.class);
        intent.setAction(ACTION_LOAD_SPLASH_AD);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_LOAD_SPLASH_AD.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_LOAD_SPLASH_AD);
                handleActionSplashAD(param1);
            }
        }
    }

    private void handleActionSplashAD(String param1) {
        // The call is enqueued, so its callback arrives after onHandleIntent has returned.
        Call<SplashAdResult> callback = PlatformAPIFactory.getPlatformAPISingleton().getFullScreenAd("");
        callback.enqueue(new Callback<SplashAdResult>() {
            @Override
            public void onResponse(Call<SplashAdResult> call, final Response<SplashAdResult> response) {
                if (response.isSuccessful()) {
                    // Each step of the chain is checked, so an empty body, missing data, an empty
                    // list or an empty first path falls to the clearing branch.
                    if (response.body() != null && response.body().data != null &&
                            response.body().data.photos != null && response.body().data.photos.size() > 0
                            && response.body().data.photos.get(0) != null && !TextUtils.isEmpty(response.body().data.photos.get(0).path)) {
                        // Only the first photo's image is downloaded, although the whole list is
                        // stored later.
                        final String photoPath = response.body().data.photos.get(0).path;
                        ImageLoader.getInstance().loadImage(photoPath, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The list is recorded only after the image file is saved, so it
                                // is never written for a first image that failed to save; commit
                                // writes synchronously.
                                if (FileUtils.saveImage(getApplicationContext(), loadedImage, FileUtils.md5(photoPath))) {
                                    getApplicationContext().getSharedPreferences("SplashAd", MODE_PRIVATE)
                                            .edit().putString("photos", new Gson().toJson(response.body().data.photos)).commit();
                                }
                                // Recycled after the save attempt, whether or not it succeeded.
                                loadedImage.recycle();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    } else {
                        // With no usable photo the cached ad data is wiped; a response that is not
                        // successful skips both branches and leaves it untouched.
                        getApplicationContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE).edit().clear().commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<SplashAdResult> call, Throwable t) {
                // A network failure also clears the cached ad data.
                getApplicationContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE).edit().clear().commit();
            }
        });
    }
}
