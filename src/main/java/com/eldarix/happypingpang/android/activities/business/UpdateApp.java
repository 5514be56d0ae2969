/*
 * Checks the server for a newer app version and offers to download and install it. checkVersion
 * sends a RequestUpdateApp through Load, and its callback reads version and url from the JSON
 * reply. onVersion then compares that version with the installed one. It either shows the update
 * dialog, shows a no-new-version dialog, or broadcasts ACTION_NO_UPDATE. Accepting the update
 * downloads the APK with Load and installs it only if its package name and signatures match the
 * installed app.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.IProgressCallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.RequestUpdateApp;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.utils.VersionCompareUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApp {
    /**
     * Broadcast when the user ignores an update, or when no newer version exists and no dialog is
     * wanted.
     */
    public static final String ACTION_NO_UPDATE = "com.eldarix.happy.action.noupdate";
    private static final String TAG = UpdateApp.class.getSimpleName();

    public static final boolean ifNewVersion(Context context, String versionName) {
        String currentVersion = Utils.getAppVersionName(context);
        // Passes the server's version first and the installed version name second.
        return VersionCompareUtil.ifNewVersion(versionName, currentVersion);
    }

    public static void showNoNewVersion(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_has_new_version);
        builder.setMessage(R.string.message_no_new_version);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void showNewVersion(final Context context, String versionName, final String url) {
        // Only an Activity can host the dialog; for any other context, nothing is shown and
        // nothing is broadcast.
        if (context instanceof Activity) {
            Dialog dialog = new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本:" + versionName).
                    setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadAndInstallApk((Activity) context, url);
                        }
                    }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Ignoring an update is reported the same way as having no update.
                            Intent intent = new Intent(ACTION_NO_UPDATE);
                            context.sendBroadcast(intent);
                        }
                    }).create();
            dialog.show();
        }
        else {
            LocalLog.e(TAG, "context is not Acitivity!!!!!!!!!");
        }
    }

    private static void downloadAndInstallApk(final Activity context, String url) {
        // A missing context or an empty URL ends the update silently.
        if (context == null || url == null || url.isEmpty()) {
            return;
        }

        Load mLoad = new Load(context);
        mLoad.setHttpMethod("GET");
        mLoad.setProgressDialogVisiility(true);
        mLoad.setProgressMessage("更新中。。。");
        mLoad.setProgressTitle("版本更新");
        JSONRequest request = new JSONRequest();
        // Strips the server prefix to get a request path; for example, mServer + "/apk/a.apk"
        // becomes "/apk/a.apk". replaceAll treats mServer as a regular expression.
        request.setmRequestPath(url.replaceAll(JSONInterface.mServer, ""));

        mLoad.load(request, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String arg1) {
                // On success, arg1 is the path of the downloaded file; a failed download is
                // dropped without a message.
                if (ifSuccess) {
                    if (hasSameSignature(context, arg1)) {
                        installApk(context, arg1);
                    }
                    else {
                        LocalLog.e(TAG, "downloaded apk is not signed with the app's certificate");
                    }
                }
            }
        }, new IProgressCallback() {

            @Override
            public void progressCallback(int arg0) {
            }
        }, true);

    }

    /**
     * Three outcomes: an update dialog, a no-update dialog for manual checks, or a broadcast for
     * silent checks.
     */
    public static void onVersion(Context context, String versionName, String url, boolean willShowNoVersion) {
        if (ifNewVersion(context, versionName)) {
            showNewVersion(context, versionName, url);
        }
        else {
            if (willShowNoVersion) {
                showNoNewVersion(context);
            }
            else {
                Intent intent = new Intent(ACTION_NO_UPDATE);
                context.sendBroadcast(intent);
            }
        }
    }

    public static void autoCheckVersion(Activity context) {
        // Silent check with no progress dialog, no toast, not cancelable, and no dialog when the
        // app is up to date.
        checkVersion(context, false, false, false, true, false);
    }

    public static void clickCheckVersion(Activity context) {
        // Manual check with a cancelable progress dialog and a no-update dialog when nothing
        // newer, or nothing usable, comes back.
        checkVersion(context, true, true, false, true, true);
    }

    public static void checkVersion(final Activity context, boolean ifProgressShow, boolean ifCanCancel,
            boolean ifShowToast, boolean ifNoCheck, final boolean willShowNoNewVersion) {
        RequestUpdateApp request = new RequestUpdateApp();
        Load load = new Load(context);
        load.setProgressDialogVisiility(ifProgressShow);
        load.setCancelable(ifCanCancel);
        load.ifShowToast(ifShowToast);
        load.ifNoCheck(ifNoCheck);
        load.setProgressMessage(context.getString(R.string.message_updating_app));
        load.load(request, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                boolean isRightData = false;
                try {
                    // The reply is parsed whatever ifSuccess is; text that is not JSON throws, is
                    // logged, and leaves isRightData false.
                    JSONObject json = new JSONObject(result);
                    String versionName = json.optString("version");
                    String url = json.optString("url");
                    if (!(versionName == null || versionName.length() <= 0) && !(url == null || url.length() <= 0)) {
                        // isRightData is set even when the activity is finishing, so the fallback
                        // dialog below is not shown in that case either.
                        if (!context.isFinishing()) {
                            onVersion(context, versionName, url, willShowNoNewVersion);
                        }
                        isRightData = true;
                    }
                }
                catch (JSONException e) {
                    LocalLog.e("UpdateApp.checkVersion", "exception", e);
                }
                // A failed request, a bad reply or a missing field falls back to the no-update
                // dialog, but only for manual checks.
                if (!context.isFinishing() && !isRightData && willShowNoNewVersion) {
                    showNoNewVersion(context);
                }
            }

        });
    }

    /**
     * Returns false for a null path, an unreadable archive, missing signatures, a different
     * package name or a lookup failure. Otherwise it compares the signatures as sets, so order and
     * duplicates do not matter.
     */
    private static boolean hasSameSignature(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive with no signatures is rejected outright rather than compared.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Even when the signatures match, the APK must be this same package.
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archive.signatures));
            Set<Signature> installedSet = new HashSet<Signature>(Arrays.asList(installed.signatures));
            return archiveSet.equals(installedSet);
        }
        catch (PackageManager.NameNotFoundException e) {
            LocalLog.e(TAG, "exception when reading signatures", e);
            return false;
        }
    }

    private static void installApk(Context context, String arg1) {
        File file = new File(arg1);
        Intent intent = new Intent();
        // NEW_TASK lets the install screen start from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }

}
