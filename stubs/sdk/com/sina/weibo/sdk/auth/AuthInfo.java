// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), which no registry serves.
// Holds the app's Weibo settings; the stand-in never signs in, so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
