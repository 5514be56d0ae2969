/*
 * Shows a launch screen that either displays a cached full-screen ad or waits briefly, then opens
 * MainActivity. onCreate reads the ad list from the "SplashAd" preferences as JSON. If the first
 * entry has a path, initViews loads the stored image and schedules a 3 s jump; otherwise a 1 s
 * jump is scheduled. Every jump goes through jump2MainActivityDelay, which checks runtime
 * permissions first and requests any that are missing instead of jumping.
 * onRequestPermissionsResult then either schedules an immediate jump or finishes. The pending jump
 * is kept in delayRunnable on mHandler, and both click paths cancel it with removeRunnable before
 * leaving.
 */
package com.eldarix.happypingpang.android.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.platform.bean.SplashAdBean;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.MainActivity;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏页面
 */
public class SplashActivity extends Activity implements View.OnClickListener {


    private ImageView image;

    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Wait in milliseconds before opening MainActivity when an ad image is shown; DELAYTIME_S
     * (1000 ms) is used when there is no ad or loading it threw.
     */
    private final int DELAYTIME = 3000;
    private final int DELAYTIME_S = 1000;

    private SharedPreferences preferences;
    /**
     * Parsed from preferences; it stays null when nothing is stored or the JSON fails to parse,
     * and onCreate treats that the same as an empty list.
     */
    private ArrayList<SplashAdBean> photos;
    private Handler mHandler;
    /**
     * The jump currently posted to mHandler, kept so that a click can cancel it; it is null after
     * removeRunnable.
     */
    private Runnable delayRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_activity_splash);

        //for test only
        if (getIntent().hasExtra("server_code") && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Only reached in a debuggable build started with a "server_code" extra. A code other
            // than the one for the current server kind (1 when Domains reports inner, 0 otherwise)
            // is stored with Domains.setConfig, a toast is shown and the process ends, so the next
            // start uses the new config.
            int code = getIntent().getIntExtra("server_code", 0);
            //for predict to inner server
            if (Domains.getInstance().isInner()) {
                if (code == 1) {
                    //no need
                } else {
                    Domains.setConfig(String.valueOf(code));
                    Toast.makeText(getApplicationContext(), "Server changed! Restart app PLS", Toast.LENGTH_LONG).show();
                    finish();
                    System.exit(0);
                }
            } else {
                //for predict to outer server
                if (code == 0) {
                    //no need
                } else {
                    Domains.setConfig(String.valueOf(code));
                    Toast.makeText(getApplicationContext(), "Server changed! Restart app PLS", Toast.LENGTH_LONG).show();
                    finish();
                    System.exit(0);
                }
            }
        }


        // Must exist before any jump is scheduled, because jump2MainActivityDelay posts to it on
        // every path below.
        mHandler = new Handler();
        preferences = this.getSharedPreferences("SplashAd", Context.MODE_PRIVATE);
        String str = preferences.getString("photos", "");
        try {
            // The empty string is the default when nothing was ever stored; any parse exception is
            // swallowed, leaving photos null so the 1 s path is taken.
            if (!str.isEmpty()) {
                Gson gson = new Gson();
                photos = gson.fromJson(str, new TypeToken<ArrayList<SplashAdBean>>() {
                }.getType());
            }
        } catch (Exception e) {
        }

        // Only the first entry is ever shown, and an entry with an empty path counts as no ad.
        if (photos != null && photos.size() > 0 && !TextUtils.isEmpty(photos.get(0).path)) {
            initViews(photos.get(0));
        } else {
            jump2MainActivityDelay(DELAYTIME_S);
        }

        // Called on every path, after the cached list for this launch has already been read.
        PlatformIntentService.startActionSplashAd(this);
    }


    @Override
    public void onClick(View view) {
        // Skipping the ad cancels the pending timed jump first; otherwise MainActivity would be
        // started a second time when that jump fires.
        if (view.getId() == R.id.jump) {
            removeRunnable();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    private void initViews(final SplashAdBean photo) {

        image = (ImageView) findViewById(R.id.splash_img);
        try {
            // The file is looked up by the md5 of the ad's path; any exception in this block drops
            // the ad and shortens the wait to DELAYTIME_S.
            Bitmap bitmap = FileUtils.readImage(getApplicationContext(), FileUtils.md5(photo.path));
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRunnable();
                    if (!TextUtils.isEmpty(photo.url) && photo.url.startsWith("eldarix://")) {
                        Intent intent = CommonIntent.url(photo.url);
                        startActivity(intent);
                    } else {
                        HppActivity.LaunchHppActivityUrl(photo.url, SplashActivity.this);
                    }
                    MobclickAgent.onEvent(SplashActivity.this, "3001");
                    // The splash closes without opening MainActivity, so the ad's target becomes
                    // the next screen.
                    finish();
                }
            });

            jump2MainActivityDelay(DELAYTIME);
        } catch (Exception e) {
            jump2MainActivityDelay(DELAYTIME_S);
        }

    }


    /**
     * Runs after the request made by jump2MainActivityDelay. It rechecks every listed permission
     * instead of reading grantResults, so the app only goes on when all of them are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 判断是否还有需要检测的权限
        String permissionsArrays[] = getAllRequirePermission();
        if (null == permissionsArrays || permissionsArrays.length == 0)
        {
                /*
                *  动态申请 WRITE_EXTERNAL_STORAGE的权限，所以需要先创建uuid文件
                * */
                if (permissions != null)
                {
                    // createUUID runs only when storage was among the permissions just requested,
                    // so a launch where it was already granted skips it.
                    for (String permission : permissions)
                    {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                        {
                            //创建uuid文件
                            SportsApp.mAppInstance.createUUID();
                        }
                    }
                }

                //正常执行
                jump2MainActivityDelay(0);
        }
        else
        {
            //有权限没通过，直接finish
            finish();
        }
    }

    /**
     * Returns those of the five permissions that are not yet granted, for example an empty array
     * when all are granted. Below Android M it returns null, which both callers treat the same as
     * empty.
     */
    private String[] getAllRequirePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 需要检测的判断的权限：
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

            List<String> needRequestPermissionList = new ArrayList<String>();
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                    //需要申请
                    needRequestPermissionList.add(perm);
                }
            }

            return needRequestPermissionList.toArray(new String[0]);
        }
        return null;
    }

    /**
     * With nothing missing, this posts a jump to MainActivity after delay ms. Otherwise, on M and
     * later, it requests the missing permissions with request code 1 and schedules nothing,
     * leaving onRequestPermissionsResult to continue. Each call replaces delayRunnable, so
     * removeRunnable can cancel only the latest post.
     */
    private void jump2MainActivityDelay(long delay) {
        // 判断是否还有需要检测的权限
        String permissionsArrays[] = getAllRequirePermission();
        if (null == permissionsArrays || permissionsArrays.length == 0)
        {
            //正常执行
            //delay 执行过程，不受Activity生命周期影响
            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            };
            mHandler.postDelayed(delayRunnable, delay);
        }
        else
        {
            //有权限没通过，需要申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsArrays, 1);
            }
        }
    }

    private void removeRunnable()
    {
        mHandler.removeCallbacks(delayRunnable);
        delayRunnable = null;
    }

}
