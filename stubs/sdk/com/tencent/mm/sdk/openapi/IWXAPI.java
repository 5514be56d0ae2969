// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Hands an intent that WeChat sent to the handler; false when it is not from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
