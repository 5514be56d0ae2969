package com.eldarix.happypingpang.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.utils.HttpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * The screen WeChat answers to (it must be <package>.wxapi.WXEntryActivity). A granted login
 * hands its code to the server's third-party login; the server's answer is kept in loginResult
 * for LoginActivity, which takes it on its next resume. Share answers are only told to the user.
 * The screen shows nothing of its own and closes once the answer is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** The server's answer to the last WeChat login, until LoginActivity takes it. */
    public static String loginResult;

    private IWXAPI api;

    /**
     * Asks WeChat for a login; its answer comes back to this screen.
     */
    public static void weixinlogin(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hpp_login";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                new LoginTask().execute(((SendAuth.Resp) resp).code);
                return;
            }
            if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Posts {type: "WEIXIN", code} to the third-party login, as the QQ and Weibo logins post their
     * user data there; the server exchanges the code with WeChat.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... codes) {
            try {
                JSONObject body = new JSONObject();
                body.put("type", "WEIXIN");
                body.put("code", codes[0]);
                return HttpUtils.doPostRequest("/external/feeds/login", body);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty answer is kept too: LoginActivity tells the user the login failed.
            loginResult = result == null ? "" : result;
            finish();
        }
    }
}
