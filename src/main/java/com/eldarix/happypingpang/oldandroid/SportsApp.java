/*
 * Process-wide holder created once from a Context. The constructor stores itself and the context
 * in static fields, restores the saved session and city, and sets up the image loader, account
 * helper, map SDK and device id. Login state and credentials are handled by AccountHelper. The
 * class itself keeps a stack of live activities, a device UUID persisted to files, and a push user
 * id in SharedPreferences. mAppInstance and mApplicatonContext are null until the constructor has
 * run.
 */
package com.eldarix.happypingpang.oldandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import com.baidu.mapapi.SDKInitializer;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.EmoticonUtils;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONObject;

public class SportsApp {
    /**
     * Mirrors the "session" entry of the "config" preferences; it is loaded in the constructor and
     * replaced by saveSession.
     */
    public static String SessionId = null;
    /**
     * Stays null until createUUID runs, which the constructor calls only when external-storage
     * write permission is already granted.
     */
    public static String uuid;
    public static String mac = null;
    public static Context mApplicatonContext;
    public static SportsApp mAppInstance = null;
    /**
     * getShowActivity is only as accurate as the pushActivity and removeActivity calls that
     * activities make.
     */
    private Stack<Activity> activities = new Stack<Activity>();
    public boolean isPushConnected = false;

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching entry wherever it sits, not only the top, so activities that
        // close out of order are handled.
        activities.remove(activity);
    }

    public Activity getShowActivity() {
        // Returns null on an empty stack, because Stack.peek would throw EmptyStackException.
        return activities.size() == 0 ? null : activities.peek();
    }

    static {
        // Runs once when the class loads and turns off persistent connections for
        // URLConnection-based HTTP in the whole process.
        System.setProperty("http.keepAlive", "false");
    }

    public AccountHelper mAccount;

    public void saveSession(String session) {
        SessionId = session;
        // commit writes synchronously on the calling thread. The constructor reads the same key
        // back.
        mApplicatonContext.getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("session", session).commit();
    }

    @SuppressLint("NewApi")
    public SportsApp(Context context) {
        // These two statics are set first because later steps read them, including createUUID and
        // the map SDK initializer.
        mApplicatonContext = context;
        mAppInstance = this;
        Thread.setDefaultUncaughtExceptionHandler(new MythouCrashHandler());
        initImageLoader(mApplicatonContext.getApplicationContext());

        SessionId = mApplicatonContext
                .getSharedPreferences("config", Context.MODE_PRIVATE).getString(
                        "session", null);
        CitySelectActivity.select = GlobalBataUtil.getSelectCity(context);

        EmoticonUtils.parse(mApplicatonContext);
        EmoticonUtils.parseExpress(mApplicatonContext);

        // With no stored city, a nationwide default with region and state "0" is installed, so
        // CitySelectActivity.select is non-null once the constructor ends.
        if (CitySelectActivity.select == null) {
            CitySelectActivity.City city = new CitySelectActivity.City();
            city.name = "全国";
            city.section = "热门城市";
            city.region = "0";
            city.state = "0";
            CitySelectActivity.select = city;
        }

        LocalLog.setEnabled(true);
        // This field must exist before isLogined, getUserId or any other delegating method runs,
        // since they dereference it.
        mAccount = new AccountHelper(mApplicatonContext);

        if (ContextCompat.checkSelfPermission(mApplicatonContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            createUUID();
        }
        SDKInitializer.initialize(SportsApp.mApplicatonContext);
        // WebView remote debugging is turned on only for debuggable builds on KitKat or later,
        // where that API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mApplicatonContext.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Builds one global ImageLoader configuration from the application context. The memory cache
     * is an LRU of 5 * 1024 * 1024 = 5,242,880 bytes, and the disc cache is capped at 100 MB and
     * 1000 files with MD5-named entries. LIFO order loads the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024)).memoryCacheSize(5 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(1000)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void createUUID() {

        String localPath = mApplicatonContext.getFilesDir().getAbsolutePath();

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String uuid1 = readLocalUUID(localPath + "/.SUUID");
            String uuid2 = readLocalUUID(sdcard + "/.SUUID");
            // Neither file has content, so a new random UUID is written to both. uuid takes the
            // result of the internal write, which is "" if that write failed.
            if ((uuid2 == null || uuid2.isEmpty())
                    && (uuid1 == null || uuid1.isEmpty())) {
                uuid = UUID.randomUUID().toString();
                uuid = writeUUID2Local(localPath + "/.SUUID", uuid);
                writeUUID2Local(sdcard + "/.SUUID", uuid);
            } else if (uuid2 != null && !uuid2.isEmpty()) {
                if (uuid1 == null || uuid1.isEmpty()) {
                    uuid = writeUUID2Local(localPath + "/.SUUID", uuid2);
                } else {
                    uuid = uuid1;
                }
            } else {
                // Only the internal file has an id, so it is copied out to external storage.
                writeUUID2Local(sdcard + "/.SUUID", uuid1);
                uuid = uuid1;
            }
        } else {
            // Without mounted external storage only the internal file is used, and a new id is
            // created there when it is empty.
            uuid = readLocalUUID(localPath + "/.SUUID");
            if (uuid == null || uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString();
                uuid = writeUUID2Local(localPath + "/.SUUID", uuid);
            }
        }
    }

    public void appLog(Activity ctx) {
        // Sends the log only for logged-in users, with no progress dialog, and ignores the result.
        if (mAppInstance.isLogined()) {
            Load load = new Load(ctx);
            AppLogRequest request = new AppLogRequest();
            request.unique = uuid;
            load.setProgressDialogVisiility(false);
            load.ifNoCheck(true);
            load.load(request, new ICallback() {
                @Override
                public void callback(boolean success, String content) {
                }
            });
        }
    }

    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Request for the create-app-log path. Its body carries the user id, the device, the unique id
     * and a fixed route of "login".
     */
    class AppLogRequest extends JSONRequest {

        String unique;

        AppLogRequest() {
            setmRequestPath("/external/contests/createAppLog");
        }

        @Override
        public JSONObject requestData() {
            JSONObject object = new JSONObject();
            // A failing put is swallowed, so the returned object may lack the keys after it.
            try {
                object.put("userId", mAppInstance.getUserId());
                object.put("device", "Android");
                object.put("unique", unique);
                object.put("route", "login");
            } catch (Exception e) {
            }
            return object;
        }

    }


    /**
     * Digests only the constant "happypingpang", with no user id, so every logged-in user gets the
     * same 32-character lowercase hex string. It returns null when logged out or when MD5 is
     * unavailable.
     */
    public String getToken() {
        if (isLogined()) {
            try {
                byte[] btInput = new String("happypingpang").getBytes();
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                mdInst.update(btInput);
                byte[] md = mdInst.digest();
                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // byte0 is sign-extended to an int and & 0xf keeps one nibble. For byte 0xA3
                    // (-93), (-93 >>> 4) & 0xf = 0xA gives 'A' and -93 & 0xf = 3 gives '3', which
                    // become "a3" after toLowerCase.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str).toLowerCase();

            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Returns "" when the file is missing or reading fails. Otherwise it returns the whole file as
     * a String in the platform charset.
     */
    private String readLocalUUID(String localPath) {
        File uuidFile = new File(localPath);
        if (!uuidFile.exists()) {
            return "";
        }
        String u = "";
        try {
            FileInputStream fis = new FileInputStream(localPath);
            // The buffer is sized from available(), the count of bytes not yet read from the file.
            byte[] buf = new byte[fis.available()];

            fis.read(buf);
            u = new String(buf);

            fis.close();
        } catch (FileNotFoundException e) {
            LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(), e);
        } catch (IOException e) {
            LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(), e);
        }

        return u;
    }

    /**
     * Overwrites the file and returns uuid on success, or "" if opening or writing fails.
     * createUUID stores that return value as the id.
     */
    private String writeUUID2Local(String localPath, String uuid) {
        String u = "";
        try {

            FileOutputStream fos = new FileOutputStream(localPath);
            byte[] buf = uuid.getBytes();
            fos.write(buf, 0, buf.length);
            fos.flush();
            fos.close();
            u = uuid;

        } catch (FileNotFoundException e) {
            LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(), e);
        } catch (IOException e) {
            LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(), e);
        }

        return u;
    }

    public int getPushUserId() {
        // When logged in, this is the account's id. Otherwise it is the last value stored by
        // savePushUseId, or -1 if none was ever saved.
        if (isLogined()) {
            return mAccount.mUser.id;
        } else {
            return mApplicatonContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE).getInt("PushUseId", -1);
        }
    }

    public void savePushUseId(int id) {
        mApplicatonContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE).edit().putInt("PushUseId", id).commit();
    }

    public int getUserId() {
        // -1 marks a logged-out user, and AppLogRequest sends it as is.
        if (isLogined()) {
            return mAccount.mUser.id;
        }
        return -1;
    }

    /**
     * This and the methods below delegate straight to AccountHelper. login passes false as its
     * fourth argument.
     */
    public boolean isLogined() {
        return mAccount.isLogined();
    }

    public void saveLogin(User user) {
        mAccount.updateLogin(user);
    }

    public void autoLogin(AccountHelper.ILoginBack callback) {
        mAccount.autoLogin(callback);
    }

    public void save(Map<String, String> map) {
        mAccount.save(map);
    }

    public String getFromPreference(String key) {
        return mAccount.getFromPreference(key);
    }

    public File getCacheFile() {
        return mApplicatonContext.getCacheDir();
    }

    public void login(String mobile, String pwd, AccountHelper.ILoginBack callback) {
        mAccount.login(mobile, pwd, callback, false);
    }

    public void logout() {
        mAccount.logout();
    }
}
