/*
 * Decides whether a server version string is newer than the installed one. Equal strings are ruled
 * out first. Next, formatVersionName checks that each string has at least three dot-separated
 * parts whose digits join into a positive number. Only then is the ordering itself left to
 * UpdateManager.isNewer.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.android.libcom.utils.UpdateManager;

import java.math.BigInteger;

/**
 * 版本号比较，版本号形式如 1.7.1
 */
public class VersionCompareUtil {
    private static final String TAG = VersionCompareUtil.class.getSimpleName();

    /**
     * True only when both versions parse and the server's version is greater, part by part. Equal
     * strings return false without logging. Unparsable input or fewer than three parts logs an
     * error and returns false. currentVersion must be non-null.
     */
    public static final boolean ifNewVersion(String serverVersion, String currentVersion) {
        if (currentVersion.equals(serverVersion)) {
            return false;
        }
        // formatVersionName joins the parts: "1.7.1" becomes "171", which gives 171. "1.7" has too
        // few parts and "1.a.1" does not parse, so both give -1. "0.0.0" gives 0, which the > 0
        // test also rejects.
        int cVersion = formatVersionName(currentVersion);
        int sVersion = formatVersionName(serverVersion);
        if (cVersion > 0 && sVersion > 0) {
            // Every path that does not return true here reaches the log line and returns false.
            if (UpdateManager.isNewer(serverVersion, currentVersion)) {
                return true;
            }
        }
        LocalLog.e(TAG, "\u7248\u672c\u683c\u5f0f\u9519\u8bef\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
        return false;

    }

    private static int formatVersionName(String version) {
        int result = -1;
        String[] srcArray = version.split("\\.");
        if (srcArray.length > 2) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < srcArray.length; i++) {
                builder.append(srcArray[i]);
            }
            String tmp = builder.toString();
            try {
                // BigInteger takes digit runs of any length, but intValue keeps only the low 32
                // bits, so a very long join can wrap. A leading minus sign gives a negative
                // result, which the caller's > 0 test rejects.
                BigInteger temp = new BigInteger(tmp);
                return temp.intValue();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 参数格式必须是x.y.z
     */
    private static String formatString(String src) {
        String[] srcArray = src.split("\\.");
        // Keeps a dot only after the first part, so "1.7.1" becomes "1.71". Input with fewer than
        // three parts is returned unchanged.
        if (srcArray.length > 2) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < srcArray.length; i++) {
                builder.append(srcArray[i]);
                if (i == 0) {
                    builder.append(".");
                }
            }
            src = builder.toString();
            return src;
        } else {
            return src;
        }
    }

}
