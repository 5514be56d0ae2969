package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.android.wxapi.WXEntryActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.GameNotiLoad;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.business.RequestGameNoti;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.Constant;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.HttpUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.PhoneContactUtil;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    public static Cookie cookie;
    private static final String TAG = "LoginActivity";
    private View mImageView_RetrievePwd;
    private Button mButton_Register;
    private Button mButton_Login;
    private EditText mEditText_UserName;
    private EditText mEditText_Password;
    private ProgressDialog mProgressDialog;
    private NaviHelper mNaviHelper;
    private String mRegisterUserName;
    private String mRegisterPassword;
    private LoginActivity mActivity;

    private static final int QQ = 1;
    private static final int SINA = 2;
    private static final int REQUEST_NEW_LOGIN = 12;

    private static Tencent mTencent;

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private WeiboAuthListener mAuthListener = new AuthListener();

    private LoginStep2Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceUtils.setPrefBoolean(this, "LoginStatuesChanged", true);

        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        progressDialogShow(getString(R.string.logining));
                        break;

                    case 1:
                        new LoginAsyncTask("/external/feeds/login").execute((JSONObject) msg.obj);
                        break;

                    case 2:
                        mProgressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "很抱歉，无法获取到您的信息，无法进行登录", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        MobclickAgent.onEvent(this, "2011");
        setContentView(R.layout.login);
        mActivity = this;

        init();

        initFromIntent(getIntent());

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID" ,getApplicationContext());
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sports-app.example/", "all");
        baseUiListener = new BaseUiListener();
    }

    private void init() {
        findViews();
        setListeners();
        mNaviHelper = new NaviHelper(mActivity, TAG);
        setLoginText();
    }

    private void initFromIntent(Intent intent){
        String nickName = intent.getStringExtra("nickName");
        if(nickName != null){
            contentFragment.setDefaultUserName(nickName);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
    }

    private void findViews() {
        contentFragment = (LoginStep2Fragment) getSupportFragmentManager().findFragmentById(R.id.loginStep2);
    	mEditText_UserName = (EditText) findViewById(R.id.edit_user_name);
        mEditText_Password = (EditText) findViewById(R.id.edit_pwd);
        mButton_Login = (Button) findViewById(R.id.btn_login);
        mButton_Register = (Button) findViewById(R.id.btn_register);
        mImageView_RetrievePwd = findViewById(R.id.iv_retrieve_pwd);

        findViewById(R.id.weixin_login).setOnClickListener(this);

        TitleBarView title = (TitleBarView) findViewById(R.id.titlebar);
        title.setTitle("");
        title.setBackground(R.color.white);
        title.setSubmit("注册", this);
        title.setSubmit(0XFF3999D5);
        title.setCancel("随便看看", this);
        title.setCancel(0XFF979797);

        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.sina_login).setOnClickListener(this);

        mEditText_UserName.addTextChangedListener(new MyTextWatcher(mEditText_UserName));
        mEditText_Password.addTextChangedListener(new MyTextWatcher(mEditText_Password));

        mEditText_Password.setTag(Constant.INPUT_PASSWD_ICON);
        mEditText_UserName.setTag(Constant.INPUT_USERNAME_ICON);
    }



    /**
     * Clears the input error and swaps the field icon depending on whether it is empty.
     */
    class MyTextWatcher implements TextWatcher{
        private EditText edit;
        public MyTextWatcher(EditText edit){
            this.edit = edit;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (edit.getError() != null) {
                edit.setError(null);
            } else {
                edit.setTextColor(0XFF228ECE);
            }

            Object tag = edit.getTag();
            if (tag != null) {
                int[] ints = (int[]) tag;
                edit.setCompoundDrawablesWithIntrinsicBounds(ints[edit.getText().toString().length() == 0 ? 0 : 2], 0, 0, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private BaseUiListener baseUiListener;

    private void setListeners() {
    	 findViewById(R.id.btn_sms_login).setOnClickListener(this);
    	 findViewById(R.id.btn_pw_login).setOnClickListener(this);
    }


    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject response = (JSONObject) o;
            initOpenidAndToken(response);
            getQQUserInfo();
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            Toast.makeText(LoginActivity.this, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    private int thirdType = -1;

    private void thirdLoginFailed() {
        handler.obtainMessage(2).sendToTarget();
    }

    private Handler handler ;

    /**
     * 获取qq信息
     */
    private void getQQUserInfo() {
        handler.sendEmptyMessage(0);
        //获取信息
        UserInfo info = new UserInfo(LoginActivity.this, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onError(UiError uiError) {
                thirdLoginFailed();
            }

            @Override
            public void onComplete(Object o) {

                JSONObject user = (JSONObject)o;
                try {
                    user.put("type", "QQ");
                    user.put("openid", mTencent.getOpenId());
                    user.put("access_token", mTencent.getAccessToken());
                    handler.obtainMessage(1, user).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                thirdLoginFailed();
            }
        });
    }

    private void onLogin() {
        String loginName = mEditText_UserName.getText().toString();
        if (loginName == null || loginName.length() <= 0) {
            Toast.makeText(mActivity, R.string.message_username_empty, Toast.LENGTH_SHORT).show();
            mEditText_UserName.requestFocus();
            return;
        }

        String password = mEditText_Password.getText().toString();
        if (password == null || password.length() <= 0) {
            Toast.makeText(mActivity, R.string.message_password_empty, Toast.LENGTH_SHORT).show();
            mEditText_Password.requestFocus();
            return;
        }

        if (mRegisterUserName != null && mRegisterPassword != null) {
            if (mRegisterUserName.equals(loginName)) {
                if (!mRegisterPassword.equals(password)) {
                    Toast.makeText(mActivity, R.string.message_username_pwd_unmatch, Toast.LENGTH_SHORT).show();
                    mEditText_UserName.requestFocus();
                    return;
                }
            }
        }
        MobclickAgent.onEvent(mActivity, "2011", "登录页登录");
        try {
            JSONObject object = new JSONObject();
            object.put("username", loginName );
            object.put("password", password);

            new LoginAsyncTask("/external/users/login").execute(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginFinish(String result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        try {
            JSONObject jobject = new JSONObject(result);
            JSONResult jresult = new JSONResult();
            jresult.parseResult(jobject);
            if (jresult.isError()) {
                String title = mActivity.getString(R.string.alert);
                DialogHelper.showAlertPositive(mActivity, title, jresult.errorMessage, null);
            }
        } catch (Exception e) {
            LocalLog.e(TAG, "exception", e);
        }

        ((AppHelper)getApplicationContext()).refreshAccountInfo();

        if (SportsApp.mAppInstance.isLogined()) {
            doWhenLoginSuccess();
        } else {
            // login failed
            mEditText_UserName.requestFocus();
        }
    }

    public void doWhenLoginSuccess() {

        if(GlobalBataUtil.getContactsPermission(this) == 1){
            new Thread(){
                public void run() {
                    JSONInterface jsoni = new JSONInterface();
                    ContactRequest r = new ContactRequest();
                    r.phones = PhoneContactUtil.getContacts(mActivity);
                    jsoni.sendRequest(r, new JSONInterface.OnResultReceivedListener(){

                        @Override
                        public void onResultReceived(String result) {
                            GlobalBataUtil.saveRecommends(getApplicationContext(), result);
                        }

                    });
                };
            };
        }


        Toast.makeText(mActivity, mActivity.getString(R.string.welcome, SportsApp.mAppInstance.mAccount.mUser.profile.nickname), Toast.LENGTH_SHORT).show();
        AccountHelper accountHelper = SportsApp.mAppInstance.mAccount;
        Intent intent = getIntent();
        if (intent.getBooleanExtra("will_back", false) && intent.getIntExtra("action_login", -1) == 1000) {
            setResult(100, intent);
            finish();
            return;
        }

        String value = accountHelper.getFromPreference("if_new_user");
        boolean isNewUser = false;
        if (value != null && value.length() > 0) {
            isNewUser = Boolean.parseBoolean(value);
        }

        if (isNewUser) {

            String userName = accountHelper.getFromPreference("register_user_name");
            if (!userName.equals(accountHelper.mUser.username)) {
                isNewUser = false;
                Map<String, String> map = new HashMap<String, String>();
                map.put("if_new_user", String.valueOf(isNewUser));
                accountHelper.save(map);
            }
        }

        if (isNewUser) {
            intent.setClass(mActivity, UserInfoCompleteActivity.class);
        } else {
            intent = CommonIntent.url("eldarix://hpp/");
        }
        if (getIntent().getBooleanExtra("if_logout", false)) {
            intent = CommonIntent.url("eldarix://hpp/");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        ((AppHelper)getApplicationContext()).refreshAccountInfo();
        startActivity(intent);
        finish();
    }

    private void progressDialogShow(String title) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new CustomProgressDialog(mActivity);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(title);
        mProgressDialog.show();
    }

    private void onRegister() {
        MobclickAgent.onEvent(this, "2012", "登录页注册");
        Intent intent = new Intent(mActivity, MobileRegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (SportsApp.mAppInstance.isLogined()) {
            doWhenLoginSuccess();
        }
        // 微信登录

      if(WXEntryActivity.loginResult !=null){
          new LoginAsyncTask(null).onPostExecute(WXEntryActivity.loginResult);
          WXEntryActivity. loginResult=null;
      }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void onStroll() {
        MobclickAgent.onEvent(mActivity, "2013", "登录页");
        SportsApp.mAppInstance.mAccount.clearUserRam();
        Intent intent = CommonIntent.url("eldarix://hpp/");
        intent.putExtra("if_stroll", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        hideKeyboard();
        super.onStart();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText_UserName.getWindowToken(),0);
    }

    @Override
    public void onClick(View v) {

        thirdType = -1;

        if (v == mButton_Login) {
            onLogin();
        } else if (v == mButton_Register) {
        } else if (v == mImageView_RetrievePwd) {
            Intent intent = new Intent(mActivity, RetrievePasswordActivity.class);
            intent.putExtra("EXTRA_USERNAME", mEditText_UserName.getText().toString());
            startActivity(intent);
        }

        switch (v.getId()) {
            case R.id.weixin_login:
                WXEntryActivity.weixinlogin(this);
                MobclickAgent.onEvent(this, "2011", "登录页微信登录");
                break;
            case R.id.qq_login:
                thirdType = QQ;

                mTencent.login(LoginActivity.this, "all", baseUiListener);
                MobclickAgent.onEvent(this, "2011", "登录页QQ登录");
                break;
            case R.id.sina_login:
                thirdType = SINA;

                mSsoHandler = new SsoHandler(this, mAuthInfo);
                mSsoHandler.authorize(new AuthListener());
                MobclickAgent.onEvent(this, "2011", "登录页微博登录");
                break;
            case R.id.submit:
                onRegister();
                break;
            case R.id.cancel:
                onStroll();
                break;
            case R.id.btn_pw_login:
            	break;
            case R.id.btn_sms_login:
            	String mobile = mEditText_UserName.getText().toString();
                String num = "^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
                Pattern pattern = Pattern.compile(num);
                Matcher matcher = pattern.matcher(mobile);
                if (!matcher.matches()) {
                	Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    private void getSinaInfo(final Oauth2AccessToken accessToken) {
        handler.sendEmptyMessage(0);
        UsersAPI usersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
        usersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {
            @Override
            public void onComplete(String s) {
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.i(TAG, s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        jsonObject.put("type", "SINA");
                        handler.obtainMessage(1, jsonObject).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        });
    }

    private void setLoginText() {
        AccountHelper helper = SportsApp.mAppInstance.mAccount;
        String userName = helper.getFromPreference("user_name");
        String password = helper.getFromPreference("password");

        mEditText_UserName.setText(userName);
        mEditText_Password.setText(password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            if (resultCode == 100) {
                if (data != null) {
                    String userName = data.getStringExtra("user_name");
                    mEditText_UserName.setText(userName);
                    mRegisterUserName = userName;
                    mRegisterPassword = data.getStringExtra("password");
                    mEditText_Password.setText("");
                }
            }
        } else if (requestCode == REQUEST_NEW_LOGIN && resultCode == RESULT_OK) {
            AppHelper appHelper = (AppHelper)getApplicationContext();
            appHelper.refreshAccountInfo();
            finish();
        }

        if (thirdType == QQ) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        } else if(thirdType == SINA) {
            if (mSsoHandler != null)
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("if_logout", false)) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("if_logout", String.valueOf(true));
            SportsApp.mAppInstance.mAccount.save(m);
            Intent intent = new Intent();
            intent = CommonIntent.url("eldarix://hpp/");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    private void requestGameNoti() {
        AccountHelper accountHelper = SportsApp.mAppInstance.mAccount;
        RequestGameNoti requestObj = new RequestGameNoti();
        requestObj.mUserId = accountHelper.mUser.id;
        GameNotiLoad manager = new GameNotiLoad(mActivity);
        manager.requestNotification(requestObj);
    }



    @Override
    protected void onStop() {
        hideKeyboard();
        super.onStop();
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                getSinaInfo(mAccessToken);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消认证", Toast.LENGTH_SHORT).show();
        }
    }

    class LoginRequest extends JSONRequest {

        public String mType;
        JSONObject object;

        public LoginRequest(String type, JSONObject o) {
            setmRequestPath("/external/feeds/login");
            mType = type;
            object = o;
        }

        @Override
        public JSONObject requestData() {
            try {
                object.put("type", mType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

    }

    class LoginAsyncTask extends AsyncTask<JSONObject, Void, String> {

        private String url;

        LoginAsyncTask(String url){
            this.url = url;
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            try {
                return HttpUtils.doPostRequest(url, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogShow(getString(R.string.logining));
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }catch (Exception e){

            }


            if (cookie != null) {
                SharedPreferences sp = getSharedPreferences("app_web",
                        Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putString("cookieString",
                        cookie.getName() + "=" + cookie.getValue() + "; domain="
                                + cookie.getDomain()).putString("getDomain", cookie.getDomain());
                editor.commit();
            }
            Log.d(TAG,""+result);

            if (result == null || result.equals("")) {
                Toast.makeText(LoginActivity.this, "很抱歉，登录失败", Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject object = null;
            try {
                object = new JSONObject(result);
                JSONResult jsonResult = new JSONResult();
                boolean success = jsonResult.parseResult(object);
                if (success) {
                    JSONObject jobject = object.optJSONObject("user");
                    if (jobject == null) {
                        return;
                    }
                    User user = User.createFromJson(jobject);
                    SportsApp.mAppInstance.mAccount.updateLogin(user);
                    PreferenceUtils.setPrefBoolean(LoginActivity.this, "LoginStatuesChanged", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loginFinish(result);
        }

    }

    class ContactRequest extends JSONRequest {
        List<PhoneContactUtil> phones;


        ContactRequest() {
            setmRequestPath("/external/buddies/recommendFriends");
        }

        @Override
        public JSONObject requestData() {
            JSONObject object = new JSONObject();
            try {
                object.put("userId", SportsApp.mAppInstance.mAccount.mUser.id);
                object.put("type", "android");

                if (phones != null ) {
                    JSONArray array = new JSONArray();
                    for(PhoneContactUtil p : phones) {
                        JSONArray numbersArray = new JSONArray();
                        for(String n : p.numbers) {
                            byte[] bytes = n.getBytes("utf-8");
                            numbersArray.put(new String(bytes, "utf-8"));
                        }
                        JSONObject pO = new JSONObject();
                        byte[] bytes = p.name.getBytes("utf-8");
                        pO.put(new String(bytes, "utf-8"), numbersArray);
                        array.put(pO);
                    }
                    object.put("phones", array);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }
    }
}
