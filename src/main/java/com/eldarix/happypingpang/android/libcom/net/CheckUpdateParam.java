/*
 * Request body for an update check; type starts as "android", version fields start null.
 */
package com.eldarix.happypingpang.android.libcom.net;

public class CheckUpdateParam {

    public String type="android";
    public String appversionname;
    public String versioncode;
}
