/*
 * Declares the account, navigation and logging services that library code reaches through an
 * interface rather than a concrete app class.
 */
package com.eldarix.happypingpang.android.libcom;

import android.app.Activity;
import android.content.Context;

public interface AppHelper {
    public boolean isLogined();
    public int getLocalUserId();
    public void refreshAccountInfo();
    public void appLog(Activity activity);
    public void jumpToUserInfo(Context context, String userid);
    public boolean goCompleteInfo(Activity parent, boolean isAutoJump);
    public String getUniqueID();
}
