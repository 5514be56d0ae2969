/*
 * Static helpers shared across the app. They store and read the last location and the selected
 * city, build a directions intent for a map app, and scale bitmaps or encode them as Base64. They
 * also convert between dp, sp and pixels, do page arithmetic for adapters, check URLs, e-mail
 * addresses and phone numbers, format relative times, size and identify views, open a user's
 * profile, and post a popularity request. The location helpers share one SharedPreferences file
 * named location: saveLocaiton writes lat and lon as strings, and getLat and getLon parse them
 * back. generateViewId keeps its own atomic counter for devices below API 17.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.eldarix.happypingpang.android.guess2.net.AddUpRequest;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Holds the next ID to hand out on devices below API 17; it starts at 1 and is only changed by
     * compare-and-set.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static boolean ifUrlValid(String url) {
        return url != null && url.length() > 0 && !url.endsWith("/");
    }

    /**
     * 读取图片EXIF中的旋转角度
     */
    public static int getExifOrientation(String filepath) {
        // Stays 0 when the file cannot be read or carries no orientation tag.
        int degree = 0;
        ExifInterface exif = null;
        try {
            // An IOException is swallowed, which leaves exif null and the result 0.
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // Only the three plain rotation values map to an angle; mirrored or transposed
                // orientations fall to the default and give 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;

                    case ExifInterface.ORIENTATION_UNDEFINED:
                        degree = 0;
                        break;

                    default:
                        degree = 0;
                        break;
                }

            }
        }
        return degree;
    }

    public static void saveLocaiton(Context context, double lat, double lon) {
        if (context != null) {
            final SharedPreferences sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
            // The doubles are stored as strings by concatenation, for example 31.25 becomes
            // "31.25". commit writes synchronously, and its boolean result is not read.
            sp.edit().putString("lat", "" + lat).putString("lon", "" + lon).commit();
        }

    }

    public static double getLat(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
        // With nothing saved, the default "-1" parses to -1.0.
        return Double.parseDouble(sp.getString("lat", "-1"));
    }

    public static double getLon(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("location", Context.MODE_PRIVATE);
        return Double.parseDouble(sp.getString("lon", "-1"));
    }

    /**
     * The saved location as a LatLng; (-1, -1) until a location has been saved.
     */
    public static LatLng getLatLng(Context context) {
        return new LatLng(getLat(context), getLon(context));
    }

    /**
     * Keeps the located city's code (e.g. 320100) beside the saved coordinates.
     */
    public static void saveCityCode(Context context, long cityCode) {
        if (context != null) {
            context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putLong("cityCode", cityCode).commit();
        }
    }

    /**
     * The code of the city chosen through locationlib (LocationHelper.saveSelectCity); -1 until one
     * has been chosen, like getLat/getLon.
     */
    public static long getCityCode(Context context) {
        City city = LocationHelper.getSelectCity(context);
        // Long.parseLong throws NumberFormatException when the city's code is not a plain integer.
        return city == null ? -1 : Long.parseLong(city.code);
    }

    /**
     * Opens directions to "to" in the Baidu Map app, from "from" or, when it is null, from the
     * user's position. Without the app a toast says so.
     */
    public static void jump2NaviMap(Activity activity, LatLng from, LatLng to, String title, String address) {
        // The origin segment ends with "&" so the destination parameter can follow it directly.
        // When from is null the segment is empty and the app starts from its own current position.
        String origin = from == null ? "" : "origin=latlng:" + from.latitude + "," + from.longitude + "|name:" + title + "&";
        String uri = "intent://map/direction?" + origin + "destination=latlng:" + to.latitude + "," + to.longitude
                + "|name:" + Uri.encode(address) + "&mode=driving&src=eldarix|happypingpang"
                + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        try {
            // parseUri reads the intent: URI form, including the package that pins the target app.
            // resolveActivity returns null when no installed activity can handle it. The catch
            // shows the same toast when parsing or starting fails.
            Intent intent = Intent.parseUri(uri, 0);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                Toast.makeText(activity, "请先安装百度地图", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "请先安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records whether the push service has bound this device.
     */
    public static void setBind(Context context, boolean bind) {
        // Uses its own SharedPreferences file, push, apart from the location file.
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("bind", bind).commit();
    }

    /**
     * A copy of the picture scaled to fit within 800 x 800 pixels (the picture itself when it
     * already fits). With recycleSource the original is recycled once a copy was made.
     */
    public static Bitmap comp(Bitmap image, boolean recycleSource) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // The smaller ratio makes both sides fit. For example, 1600x1200 gives min(0.5, 0.667) =
        // 0.5, which scales to 800x600.
        float scale = Math.min(800f / w, 800f / h);
        // A picture already within bounds comes back as the same object and is never recycled,
        // whatever recycleSource says.
        if (scale >= 1f) {
            return image;
        }
        // Math.max keeps each side at least 1 pixel for extreme shapes. For example, 4000x2 scales
        // by 0.2, so the height of 0.4 truncates to 0 and is raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        // createScaledBitmap may hand back the source itself, so the original is recycled only
        // when a distinct copy came back.
        if (recycleSource && scaled != image) {
            image.recycle();
        }
        return scaled;
    }

    /**
     * Ceiling division: size 25 with 10 per page has remainder 5, giving 2 + 1 = 3 pages. Size 0
     * gives 0 pages, and a countPerPage of 0 throws ArithmeticException.
     */
    public static int getPageNumber(int size, int countPerPage) {
        int page = 0;
        if (size % countPerPage == 0) {
            page = size / countPerPage;
        } else {
            page = size / countPerPage + 1;
        }
        return page;
    }

    public static int dip2px(Context context, float dpValue) {
        if (null == context) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 is 4.5, which becomes 5.0 and so 5. Only this converter returns 0 for
        // a null context.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so sp conversions follow it while
        // the dip ones do not.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The same ceiling division as the int overload, applied to the adapter's current item count.
     */
    public static int getPageNumber(Adapter adapter, int countPerPage) {
        int page = 0;
        int size = adapter.getCount();
        if (size % countPerPage == 0) {
            page = size / countPerPage;
        } else {
            page = size / countPerPage + 1;
        }
        return page;
    }

    /**
     * True when the adapter already holds at least countPerPage * page items, meaning every page
     * so far came back full. For example, 20 items at 10 per page on page 2 gives 20 >= 20, so
     * true, while 15 items gives false. An empty adapter always gives false.
     */
    public static boolean ifCanLoad(Adapter adapter, int countPerPage, int page) {
        boolean result = false;
        int size = adapter.getCount();
        if (size > 0) {
            int pageCount = countPerPage * page;
            if (size >= pageCount) {
                result = true;
            }

        }
        return result;
    }

    public static boolean ifCanLoad(int size, int countPerPage, int page) {
        // Unlike the adapter overload there is no emptiness check, so size 0 with page 0 returns
        // true.
        int pageCount = countPerPage * page;
        if (size >= pageCount) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSection(Context context, Match match) {

        final Resources resources = context.getResources();
        final String space = resources.getString(R.string.space);
        final StringBuilder builder = new StringBuilder();
        // stage + 1 goes into the R.string.stage format, so a stored stage of 0 shows as one. The
        // result ends with the space string after the group.
        builder.append(resources.getString(R.string.stage, match.stage + 1)).append(space).append(match.label).append(space)
                .append(resources.getString(R.string.group, match.group)).append(space);
        return builder.toString();
    }

    /**
     * Returns "" when the package has no version name or the lookup throws; any exception is
     * logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取手机系统版本号。
     */
    public static String getOSVersion(Context context) {
        // context is not read; the value is the OS release string.
        return android.os.Build.VERSION.RELEASE;
    }

    public static boolean ifEmailValid(String email) {
        boolean result = false;

        if (email != null && email.length() > 0) {
            // Only the first '@' is checked: it must be neither the first nor the last character.
            // "a@b" passes, while "@b" and "a@" fail.
            int index = email.indexOf('@');
            if (index > 0 && index < (email.length() - 1)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isPhoneNumber(String str) {
        boolean result = false;
        if (str != null && str.length() > 0) {
            // Eleven digits: one of the two-digit prefixes 13, 14, 15, 17 or 18, then nine more
            // digits. The ^ and $ anchors make find() match the whole string, so "13812345678"
            // passes and "138123456789" fails.
            String com = "^((13)|(15)|(18)|(14)|(17))\\d{9}$";
            Pattern p = Pattern.compile(com);
            Matcher m = p.matcher(str);
            result = m.find();
        }
        return result;
    }

    public static boolean isEmail(String str) {
        boolean result = false;
        if (str != null && str.length() > 0) {
            String com = "^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";
            Pattern p = Pattern.compile(com);
            Matcher m = p.matcher(str);
            result = m.find();
        }
        return result;
    }

    public static String getDateString(Date d) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date now = new Date();
        // l is the elapsed milliseconds since d. A gap of 24 hours or more shows the full date; a
        // gap under an hour shows whole minutes; anything between shows whole hours. For example,
        // 90 minutes is 5,400,000 / 3,600,000, which gives "1小时前", and 59 seconds gives "0分钟前".
        long l = now.getTime() - d.getTime();
        long one_hour = 60 * 60 * 1000;
        long one_day = 24 * one_hour;
        long one_min = 60 * 1000;
        if (l >= one_day) {
            return df.format(d);
        } else {
            if (l < one_hour) {
                return l / one_min + "分钟前";
            } else {
                return l / one_hour + "小时前";
            }
        }
    }

    public static String getDateStringNoYear(Date d) {
        // Same thresholds as getDateString; only the fallback format drops the year.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        Date now = new Date();
        long l = now.getTime() - d.getTime();
        long one_hour = 60 * 60 * 1000;
        long one_day = 24 * one_hour;
        long one_min = 60 * 1000;
        if (l >= one_day) {
            return df.format(d);
        } else {
            if (l < one_hour) {
                return l / one_min + "分钟前";
            } else {
                return l / one_hour + "小时前";
            }
        }
    }

    public static void hideSystemKeyBoard(Context mcontext, View v) {
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the token of the window that v is attached to.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // 获取指定Activity的截屏
    private Bitmap captureScreen(Activity context) {
        View cv = context.getWindow().getDecorView();
        // The bitmap takes the decor view's current size. Before layout that size is 0, and
        // createBitmap throws IllegalArgumentException for a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        cv.draw(canvas);
        return bmp;
    }

    /**
     * 获取WIFI设备的MAC
     *
     * @return MAC地址，取不到时为null
     */
    public static String getWifiMacStr(Context context) {
        String macAddress = null;
        // Returns null when the Wi-Fi service or its connection info is unavailable.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED, with size 0, for both axes, so each
            // row reports the height it wants.
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count - 1 of them. For example, 3 rows of
        // 40px with 2px dividers gives 120 + 4 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 将bitmap转换成base64编码的字符串
     */
    public static String bitmaptoBase64String(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 is ignored. Base64.DEFAULT breaks the
        // output into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}. This value
     * will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        // View.generateViewId exists only from API 17, so older devices use this compare-and-set
        // loop on the shared counter. When another thread changed the counter between get and
        // compareAndSet, the loop retries. For example, a counter at 0x00FFFFFF returns that value
        // and stores 1.
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static void jump2UserInfo(Context context, String userId) {
        User u = new User();
        // Integer.parseInt throws NumberFormatException when userId is not a whole number.
        u.id = Integer.parseInt(userId);
        // 跳转到用户信息界面
        final Intent intent = new Intent(context, UserInfoActivity.class);
        final Bundle bundle = new Bundle();
        // Only a logged-in user opening their own id gets no "user" extra; every other case passes
        // the bundle under that key.
        if (SportsApp.mAppInstance.isLogined()) {
            // 登陆状态下
            User self = SportsApp.mAppInstance.mAccount.mUser;
            if (self.id != u.id) {
                // 不是登陆用户
                u.toBundle(bundle, "user");
                intent.putExtras(bundle);
            }
        } else {
            // 非登陆状态
            u.toBundle(bundle, "user");
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 添加人气 (the older copy's guess2 screens call it)
     */
    public static void addUp2Server(Activity activity, String type) {
        // The request is sent by POST, with no progress dialog, no toast and the ifNoCheck setting
        // on. The user id goes in as a string.
        Load load = new Load(activity);
        load.ifNoCheck(true);
        load.setHttpMethod("POST");
        load.setProgressDialogVisiility(false);
        load.ifShowToast(false);
        final AddUpRequest request = new AddUpRequest();
        request.userId = SportsApp.mAppInstance.getUserId() + "";
        request.type = type;
        load.load(request, new ICallback() {
            @Override
            public void callback(boolean ifSuccess, String result) {
                Gson gson = new Gson();
                DTOBase dto = gson.fromJson(result, new TypeToken<DTOBase>() {
                }.getType());
                dto.isOk();
            }
        });
    }
}
