/*
 * Builds a token by passing "happypingpang" followed by a user id to MD5.hexdigest. This only
 * happens while SportsApp.mAppInstance reports a login; otherwise both overloads return an empty
 * String.
 */
package com.eldarix.happypingpang.android.util;

import com.eldarix.happypingpang.android.main.SportsApp;
import com.sina.weibo.sdk.utils.MD5;

public class Util {
    public static String getToken(){
        if(SportsApp.mAppInstance.isLogined()){
            return MD5.hexdigest("happypingpang" + SportsApp.mAppInstance.getLocalUserId());
        }

        return "";
    }

    /**
     * The login state, not the passed userId, decides whether a digest is made.
     */
    public static String getToken(String userId){
        if(SportsApp.mAppInstance.isLogined()){
            return MD5.hexdigest("happypingpang" + userId);
        }
        return "";
    }
}
