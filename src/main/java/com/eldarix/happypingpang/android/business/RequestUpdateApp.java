/*
 * Reports the client type and the installed version name to the users version path.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateApp extends JSONRequest {
    // 客户端
    public String mMobile = ANDROID_VERSION;
    // 版本信息，客户端提交自己的版本信息
    public String mVersionName = Utils.getAppVersionName(SportsApp.mAppInstance);

    /**
     * A compile-time constant, so mMobile can use it even though it is declared below.
     */
    private static final String ANDROID_VERSION = "android";

    /**
     * Field initialisers run before this body, so mVersionName is looked up from
     * SportsApp.mAppInstance each time a request is constructed, and that instance must exist by
     * then.
     */
    public RequestUpdateApp() {
        this.setmRequestPath("/external/users/version");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mMobile);
            json.put("versionName", mVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
