/*
 * Shows a full-screen splash image, then moves on to MainActivity after a delay. On create it
 * restores the last advertisement photo, saved as JSON in this activity's private preferences. If
 * the network is up, it posts a RequestFullScreenAd through Load; when the response is ok, the
 * first returned photo replaces the cached one and is saved. The current photo is then loaded with
 * ImageLoader. Failure, cancellation, completion or a missing path each schedule the same 3-second
 * jump through mHandler. A successful load also makes the image open its URL in HppActivity, which
 * first cancels the pending jump held in delayRunnable.
 */
package com.eldarix.happypingpang.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestFullScreenAd;
import com.eldarix.happypingpang.android.business.dto.DTOPhoto;
import com.eldarix.happypingpang.android.business.dto.ResultFullScreenAd;
import com.eldarix.happypingpang.android.guess2.dto.DTOBase;
import com.eldarix.happypingpang.android.utils.NetworkHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 
 * 单张闪屏页
 * 
 *
 */
public class SplashActivity extends Activity {
	
	private Handler mHandler;
	private Load mLoad;
	private DTOPhoto photo;
	private SharedPreferences preferences;
	/**
	 * Caches in memory and on disc, so the same advertisement image shown on a later start need
	 * not be downloaded again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private ImageLoader loader;
	private ImageView image;
	/**
	 * Holds the most recently scheduled jump so removeRunnable can cancel it; each
	 * jump2MainActivityDelay call overwrites it.
	 */
	private Runnable delayRunnable;
	/**
	 * Delay in milliseconds before MainActivity is started.
	 */
	private final int DELAYTIME = 3000; //闪屏页显示时间3秒
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		mHandler = new Handler();
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(false);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		loader = ImageLoader.getInstance();
		// getPreferences gives a file private to this activity class, so the "photo" key is only
		// read and written here.
		preferences = getPreferences(MODE_PRIVATE);

		// 从本地读取json
		String json = preferences.getString("photo", "");
		// The empty default means no photo was saved yet; photo stays null, and loadImageFromUrl
		// then only schedules the plain delayed jump.
		if (!json.isEmpty()) {
			photo = new Gson().fromJson(json, new TypeToken<DTOPhoto>() {
			}.getType());
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		image = (ImageView) findViewById(R.id.splash_img);
		// Offline, only the cached photo (possibly null) is shown.
		if (NetworkHelper.isNetworkConnected(this)) {
			//请求网络获取全屏广告
			RequestFullScreenAd request = new RequestFullScreenAd();
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String str) {
					// The same response is parsed twice: first as DTOBase to check its status,
					// then as ResultFullScreenAd for the payload.
					DTOBase base = new Gson().fromJson(str,
							new TypeToken<DTOBase>() {
							}.getType());
					if (base.isOk()) {
						ResultFullScreenAd data = new Gson().fromJson(str,
								new TypeToken<ResultFullScreenAd>() {
								}.getType());
						if (data != null && data.getData() != null
								&& data.getData().getPhotos() != null) {
							if (data.getData().getPhotos().size() > 0) {
								// Only the first photo is used, and it is saved so a later start
								// without network can still show it.
								photo = data.getData().getPhotos().get(0);
								if(photo != null) {
									//将获取到的信息保存在本地
									preferences.edit().putString("photo", new Gson().toJson(photo)).commit();
								}
								
							}
						}
					}
					// Runs whether or not the request succeeded, so on failure the previously
					// cached photo is shown instead.
					loadImageFromUrl(photo);
				}
			});
		} else {
			//没有网络
			loadImageFromUrl(photo);
		}
	}

	private void initListeners() {
	}
	
	/**
	 * 设置显示广告的图片
	 * @param photo 图片信息
	 */
	private void loadImageFromUrl(final DTOPhoto photo) {
		// A photo needs a non-empty path to be loaded; otherwise the splash just waits and jumps.
		if (photo != null && photo.getPath() != null && !photo.getPath().isEmpty()) {
			//成功获得网络广告url
			loader.displayImage(photo.getPath(), image, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					//广告显示失败
					jump2MainActivityDelay(DELAYTIME);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					//加载成功启动定时跳转,设置跳转地址
					jump2MainActivityDelay(DELAYTIME);
					// The tap handler is attached only after the image has loaded, so tapping
					// earlier does nothing.
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels the pending jump so MainActivity is not started on top of
							// the advertisement page.
							removeRunnable();
							// 点击进入广告页
							HppActivity.LaunchHppActivityUrl(photo.getUrl(),SplashActivity.this);
							finish();
						}
					});
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					jump2MainActivityDelay(DELAYTIME);
				}
			});
		} else {
			jump2MainActivityDelay(DELAYTIME);
		}
	}
	
	/**
	 * The runnable runs on the Handler made in onCreate on the main thread; finishing the splash
	 * keeps back from returning to it.
	 */
	private void jump2MainActivityDelay(long delayMillis) {
		delayRunnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();				
			}
		};
		mHandler.postDelayed(delayRunnable, delayMillis);
	}
	private void removeRunnable(){
		mHandler.removeCallbacks(delayRunnable);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}
}
