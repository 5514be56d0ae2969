// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves.
// The API it makes answers as the SDK does when WeChat is not installed: registering fails, WeChat
// is not installed nor supported, no request is sent, and no intent comes
// from WeChat (handleIntent false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
