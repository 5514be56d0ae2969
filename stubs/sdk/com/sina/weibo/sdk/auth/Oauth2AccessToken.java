// Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth), which no registry serves.
// Reads the sign-in answer's "uid", "access_token" and "expires_in" (seconds from now) values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mUid;
    private String mToken;
    private long mExpiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = values.getString("uid");
        token.mToken = values.getString("access_token");
        try {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
        } catch (NumberFormatException e) {
            token.mExpiresTime = 0;
        }
        return token;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }
}
