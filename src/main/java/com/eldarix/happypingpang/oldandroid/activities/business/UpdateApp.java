/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkVersion sends a RequestUpdateApp through Load, reads version and url from the reply and
 * passes them to onVersion. onVersion compares them against the installed version name and either
 * offers the update, shows a no-update dialog or broadcasts ACTION_NO_UPDATE. Accepting the offer
 * downloads the file with a GET Load. installApk then opens the system installer only if the file
 * has this app's package name and set of signers.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.IProgressCallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.RequestUpdateApp;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.utils.VersionCompareUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApp {

    /**
     * Broadcast when a check ends without an update being taken: either nothing is newer and no
     * dialog was asked for, or the user chose to ignore the offer.
     */
    public static final String ACTION_NO_UPDATE = "com.eldarix.happy.action.noupdate";

    private static final String TAG = "UpdateApp";

    /**
     * Passes the server version first and the installed version name second to VersionCompareUtil.
     */
    public static final boolean ifNewVersion(Context context, String version) {
        return VersionCompareUtil.ifNewVersion(version, Utils.getAppVersionName(context));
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

    public static void showNewVersion(final Context context, String version, final String url) {
        // An Activity is required to host the dialog and the download; any other context gets only
        // a log entry.
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("版本更新")
            .setMessage("发现新版本:" + version)
            .setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadAndInstallApk((Activity)context, url);
                }
            } )
            .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ACTION_NO_UPDATE);
                    context.sendBroadcast(intent);
                    
                }
            } ).create().show();
        } else {
            LocalLog.e(TAG, "context is not Acitivity!!!!!!!!!");
        }
        
    }

    private static void downloadAndInstallApk(final Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        // The download uses GET with a progress dialog; on success the result string is treated as
        // the path of the saved file and passed to installApk.
        Load downLoad = new Load(activity);
        downLoad.setHttpMethod("GET");
        downLoad.setProgressDialogVisiility(true);
        downLoad.setProgressMessage("更新中。。。");
        downLoad.setProgressTitle("版本更新");
        JSONRequest request = new JSONRequest();
        // The request path is the url with the JSONInterface server prefix removed; replaceAll
        // treats mServer as a regular expression.
        request.setmRequestPath(url.replaceAll(JSONInterface.mServer, ""));
        downLoad.load(request, new ICallback() {
            
            @Override
            public void callback(boolean result, String resultString) {
                if (result) {
                    installApk(activity, resultString);
                }
            }
            
        }, new IProgressCallback() {
            
            @Override
            public void progressCallback(int progress) {
                
            }
        }, true);
        
    }

    public static void onVersion(Context context, String version, String url,
            boolean willShowNoNewVersion) {
        // For example, with no newer version, willShowNoNewVersion true shows the dialog, while
        // false sends the broadcast instead so listeners still learn that the check finished.
        if (ifNewVersion(context, version)) {
            showNewVersion(context, version, url);
        } else {
            if (willShowNoNewVersion) {
                showNoNewVersion(context);
            } else {
                Intent intent = new Intent(ACTION_NO_UPDATE);
                context.sendBroadcast(intent);
            }
        }
    }
    
    /**
     * Quiet check: no progress dialog, not cancelable, no toast, noCheck set, and no dialog when
     * the app is already up to date.
     */
    public static void autoCheckVersion(Activity activity) {
        checkVersion(activity, false, false, false, true, false);
    }
    
    /**
     * Check started by the user: shows a cancelable progress dialog and reports when there is no
     * newer version.
     */
    public static void clickCheckVersion(Activity activity) {
        checkVersion(activity, true, true, false, true, true);
    }
    
    /**
     * check app version
     * @param activity
     * @param ifShowProgressDialog
     * @param ifCancel
     * @param ifShowToast
     * @param noCheck
     * @param willShowNoNewVersion
     */
    public static void checkVersion(final Activity activity, boolean ifShowProgressDialog,
            boolean ifCancel, boolean ifShowToast, boolean noCheck,
            final boolean willShowNoNewVersion) {

        final RequestUpdateApp request = new RequestUpdateApp();
        Load load = new Load(activity);
        load.setProgressDialogVisiility(ifShowProgressDialog);
        load.setCancelable(ifCancel);
        load.ifShowToast(ifShowToast);
        load.ifNoCheck(noCheck);
        load.setProgressMessage(activity.getString(R.string.message_updating_app));
        load.load(request, new ICallback() {

            @Override
            public void callback(boolean result, String resultString) {
                // Marks that the reply carried a non-empty version and url; the reply is parsed
                // whatever the result flag says.
                boolean jsoned = false;
                try {
                    JSONObject json = new JSONObject(resultString);
                    String version = json.optString("version");
                    String url = json.optString("url");
                    if (version != null && version.length() > 0 && url != null && url.length() > 0) {
                        // Skips dialogs for an activity that is finishing; jsoned is still set, so
                        // no fallback dialog follows.
                        if (!activity.isFinishing()) {
                            onVersion(activity, version, url, willShowNoNewVersion);
                        }
                        jsoned = true;
                    }
                } catch (JSONException e) {
                    LocalLog.e(TAG + ".checkVersion", "exception", e);
                }
                if (!activity.isFinishing()) {
                    // A reply that is not JSON, or that lacks either field, counts as no new
                    // version, but only shows that dialog when willShowNoNewVersion is set.
                    if (!jsoned && willShowNoNewVersion) {
                        showNoNewVersion(activity);
                    }
                }
            }
        });
    }
    
    /**
     * Returns true only when the archive parses, has this app's package name and at least one
     * signature, and its signature set equals the installed app's; any exception yields false.
     */
    private static boolean matchesInstalledApp(Context ctx, String path) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !ctx.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Sets ignore order and duplicates, so signers listed in a different order still
            // match.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            LocalLog.e(TAG, "exception matchesInstalledApp", e);
            return false;
        }
    }

    private static void installApk(Context ctx, String path) {
        if (path == null || !matchesInstalledApp(ctx, path)) {
            LocalLog.e(TAG, "downloaded apk does not match the installed app");
            return;
        }
        File apkfile = new File(path);
        Intent i = new Intent();  
        // ctx is typed as a plain Context, and starting an activity from a context that is not an
        // Activity requires NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);  
        // Opening the file with the package-archive MIME type passes it to the system package
        // installer.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");  
        ctx.startActivity(i);
    }

}
