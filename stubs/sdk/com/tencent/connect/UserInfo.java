// Stand-in for the QQ SDK's UserInfo (com.tencent.connect), which no registry serves.
// No one is ever signed in to QQ here, so asking for the user's info answers with an error
// (UiError, errorCode -1) on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "not signed in to QQ", null));
            }
        });
    }
}
