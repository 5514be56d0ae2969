/*
 * The application object sets up process-wide services at startup and answers account queries
 * through AppHelper. onCreate stores itself in a static field and builds the older-package
 * SportsApp. It then installs LeakCanary, configures the shared ImageLoader and loads the account,
 * in that order. mAccount and mOldApp are the shared state later calls read, and
 * refreshAccountInfo rebuilds both. isLogined triggers that rebuild whenever the cached user is
 * missing or has a non-positive id, so getLocalUserId may reload the account before it answers.
 */
package com.eldarix.happypingpang.android.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.CompleteInfoDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;

public class SportsApp extends Application implements AppHelper {
    public static SportsApp mAppInstance;
    private AccountHelper mAccount;
    private com.eldarix.happypingpang.oldandroid.SportsApp mOldApp;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P, WebView data directories cannot be shared across processes of one
            // app, so each process gets a suffix made from its own name.
            WebView.setDataDirectorySuffix(getProcessName(this));
        }
        mAppInstance = this;
        mOldApp = new com.eldarix.happypingpang.oldandroid.SportsApp(this);
        LeakCanary.install(this);
        initImageLoader(this);
        mAccount = new AccountHelper(this);
    }

    /**
     * Finds the current process by matching its own pid against the running app processes. Returns
     * null for a null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static void initImageLoader(Context context) {
        // Memory LRU of 5 * 1024 * 1024 = 5,242,880 bytes. Disc cache capped at 100 * 1024 * 1024
        // = 104,857,600 bytes and 1000 files, with names from an MD5 of the image URI. LIFO loads
        // the most recently queued images first.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context.getApplicationContext()).
                        denyCacheImageMultipleSizesInMemory().
                        memoryCache(new LruMemoryCache(5 * 1024 * 1024)).
                        memoryCacheSize(5 * 1024 * 1024).
                        discCacheSize(100 * 1024 * 1024).
                        denyCacheImageMultipleSizesInMemory().
                        discCacheFileNameGenerator(new Md5FileNameGenerator()).
                        tasksProcessingOrder(QueueProcessingType.LIFO).
                        discCacheFileCount(1000).
                        writeDebugLogs().
                        build();
        // Must run before any image is loaded through ImageLoader; doing it in onCreate makes it
        // ready before activities start.
        ImageLoader.getInstance().init(config);
    }

    public AccountHelper getmAccount() {
        return mAccount;
    }

    @Override
    public int getLocalUserId() {
        // -1 means no logged-in user. isLogined may reload the account before this id is read.
        if (isLogined()) {
            return mAccount.mUser.id;
        } else {
            return -1;
        }
    }

    @Override
    public boolean isLogined() {
        // A missing user or a non-positive id triggers refreshAccountInfo on the application
        // context, and the reloaded AccountHelper then decides.
        if (mAccount.mUser == null || mAccount.mUser.id <= 0) {
            ((AppHelper) getApplicationContext()).refreshAccountInfo();
        }
        return mAccount.isLogined();
    }

    @Override
    public void refreshAccountInfo() {
        // Replaces both objects. A caller still holding an earlier getmAccount() result keeps the
        // old helper.
        mOldApp = new com.eldarix.happypingpang.oldandroid.SportsApp(this);
        mAccount = new AccountHelper(this);
    }

    @Override
    public boolean goCompleteInfo(Activity activity, boolean isNeedcardId) {
        User user = mAccount.mUser;
        // Example: mobile and fullname set, zhengjianNumber empty, isNeedcardId false: returns
        // false and shows no dialog. With isNeedcardId true, it shows the dialog and returns true
        // so the caller can halt.
        if (TextUtils.isEmpty(user.profile.mobile)
                || TextUtils.isEmpty(user.profile.fullname)
                || (isNeedcardId && TextUtils.isEmpty(user.profile.zhengjianNumber))) {
            new CompleteInfoDialogHelper().getAlertDialog(activity, isNeedcardId).show();
            return true;
        }
        return false;
    }

    @Override
    public String getUniqueID() {
        // Reads a static field on the older-package SportsApp rather than state held here.
        return com.eldarix.happypingpang.oldandroid.SportsApp.uuid;
    }

    @Override
    public void appLog(Activity activity) {
        mOldApp.appLog(activity);
    }

    @Override
    public void jumpToUserInfo(Context context, String userId) {
        Utils.jump2UserInfo(context, userId);
    }

}
