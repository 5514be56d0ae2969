package com.eldarix.happypingpang.android.libcom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eldarix.happypingpang.android.libcom.net.CheckUpdateParam;
import com.eldarix.happypingpang.android.libcom.net.CheckUpdateResp;
import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the latest version; when it is newer than the running one, a dialog offers
 * the download (the apk url opens in the browser). Says nothing otherwise.
 */
public class UpdateManager {
    private Activity mActivity;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate(final String versionName, String versionCode) {
        CheckUpdateParam param = new CheckUpdateParam();
        param.appversionname = versionName;
        param.versioncode = versionCode;
        CommonAPIFactory.getCommonAPISingleton().checkUpdate(param).enqueue(new Callback<CommonResponse<CheckUpdateResp>>() {
            @Override
            public void onResponse(Call<CommonResponse<CheckUpdateResp>> call, Response<CommonResponse<CheckUpdateResp>> response) {
                CommonResponse<CheckUpdateResp> body = response.body();
                if (body == null || !body.isOk() || body.data == null) {
                    return;
                }
                CheckUpdateResp resp = body.data;
                if (TextUtils.isEmpty(resp.apk_url) || !isNewer(resp.version, versionName)) {
                    return;
                }
                showDialog(resp);
            }

            @Override
            public void onFailure(Call<CommonResponse<CheckUpdateResp>> call, Throwable t) {
            }
        });
    }

    private void showDialog(final CheckUpdateResp resp) {
        if (mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + resp.version)
                .setMessage(resp.describe)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resp.apk_url));
                        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Compares dotted version names part by part as numbers; a part that is not a number counts as 0.
     */
    public static boolean isNewer(String serverVersion, String currentVersion) {
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        String[] serverParts = serverVersion.trim().split("\\.");
        String[] currentParts = currentVersion == null ? new String[0] : currentVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(serverParts.length, currentParts.length); i++) {
            int serverPart = i < serverParts.length ? toInt(serverParts[i]) : 0;
            int currentPart = i < currentParts.length ? toInt(currentParts[i]) : 0;
            if (serverPart != currentPart) {
                return serverPart > currentPart;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
