/*
 * Second login step, offering sign-in either by user name and password or by phone number and SMS
 * code. updateUI switches which input group is visible, and mUIMode decides what the shared
 * handlers read. Clicks route through onClick. The code button validates the phone and requests a
 * code, after which a Handler counts down 60 seconds before the button works again. Both login
 * buttons go through login, whose LoginTask builds its body from the current mode, while one
 * TextWatcher on all four fields swaps the icons and enables the active login button.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.User;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginStep2Fragment extends Fragment implements View.OnClickListener{
    private View layoutPw,layoutSms;
    private ImageView imgUserName,imgUserPW,imgUserPhone,imgUserSms;
    private EditText edtUserName,edtUserPW,edtUserPhone,edtUserSms;
    private Button btnGetPw,btnPwLogin,btnSmsLogin;
    private Load mLoad;
    /**
     * The what value of the Handler message that drives the resend countdown.
     */
    private static final int MSG_SMS_YZM = 1;

    private static final int UI_MODE_CODE = 0;
    private static final int UI_MODE_SMS = 1;
    /**
     * Current input mode, read by login, LoginTask, the TextWatcher and the error display.
     * updateUI changes it together with the visible layout.
     */
    private int mUIMode = UI_MODE_CODE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_step_2,container,false);
        layoutPw = root.findViewById(R.id.input_pw);
        layoutSms = root.findViewById(R.id.input_sms);
        imgUserName = (ImageView) root.findViewById(R.id.imgUserName);
        edtUserName = (EditText) root.findViewById(R.id.edtUserName);
        imgUserPW = (ImageView) root.findViewById(R.id.imgUserPW);
        edtUserPW = (EditText) root.findViewById(R.id.edtUserPW);
        imgUserPhone = (ImageView) root.findViewById(R.id.imgUserPhone);
        edtUserPhone = (EditText) root.findViewById(R.id.edtUserPhone);
        imgUserSms = (ImageView) root.findViewById(R.id.imgUserSms);
        edtUserSms = (EditText) root.findViewById(R.id.edtUserSms);
        btnGetPw = (Button) root.findViewById(R.id.btnGetPw);
        btnPwLogin = (Button) root.findViewById(R.id.btnPwLogin);
        btnSmsLogin = (Button) root.findViewById(R.id.btnSmsLogin);
        edtUserPhone.addTextChangedListener(watcher);
        edtUserName.addTextChangedListener(watcher);
        edtUserPW.addTextChangedListener(watcher);
        edtUserSms.addTextChangedListener(watcher);

        // Shows a progress dialog for each request with Load's own toasts turned off; the
        // callbacks below show their own messages and field errors.
        mLoad = new Load(getActivity());
        mLoad.setProgressDialogVisiility(true);
        mLoad.setHttpMethod("POST");
        mLoad.ifShowToast(false);

        root.findViewById(R.id.btnPwLogin).setOnClickListener(this);
        root.findViewById(R.id.btnFrogetPW).setOnClickListener(this);
        root.findViewById(R.id.btnLoginPhone).setOnClickListener(this);
        root.findViewById(R.id.btnSmsLogin).setOnClickListener(this);
        root.findViewById(R.id.btnGetPw).setOnClickListener(this);
        root.findViewById(R.id.btnLoginName).setOnClickListener(this);
        return root;
    }

    /**
     * Each message carries the seconds left in arg1. It updates the button label and reposts
     * itself one second later with one less, and at zero it resets the label and re-enables the
     * button. Starting from 60, the button stays disabled through the labels 60 down to 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SMS_YZM) {
                int time = msg.arg1;
                if (time > 0) {
                    btnGetPw.setText(String.format("重新发送(%s)", time));
                    time--;
                    sendMessageDelayed(obtainMessage(MSG_SMS_YZM, time, 0), 1000);
                    btnGetPw.setEnabled(false);
                }else{
                    btnGetPw.setText("获取验证码");
                    btnGetPw.setEnabled(true);
                }
            }
        }
    };

    /**
     * Only the two mode constants are handled; any other value updates mUIMode but leaves
     * visibility as it was.
     */
    private void updateUI(int mode) {
        mUIMode = mode;
        switch (mUIMode) {
            case UI_MODE_CODE:
                layoutSms.setVisibility(View.GONE);
                layoutPw.setVisibility(View.VISIBLE);
                break;
            case UI_MODE_SMS:
                layoutPw.setVisibility(View.GONE);
                layoutSms.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes into edtUserName, so it works only after onCreateView has created the views.
     */
    public void setDefaultUserName(String username) {
        edtUserName.setText(username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPwLogin:
                login();
                break;
            case R.id.btnFrogetPW:
                Intent intent = new Intent(getActivity(), RetrievePasswordActivity.class);
                // Passes the typed user name as the EXTRA_USERNAME extra.
                intent.putExtra("EXTRA_USERNAME", edtUserName.getText().toString());
                startActivity(intent);
                break;
            case R.id.btnLoginPhone:
                updateUI(UI_MODE_SMS);
                break;
            case R.id.btnGetPw:
                if (edtUserPhone.length() == 0) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                String phone = edtUserPhone.getText().toString();
                // Accepts exactly 11 digits starting with 1, such as 13812345678. Twelve digits,
                // or a leading 2, is rejected.
                if (!Pattern.compile("^1\\d{10}$").matcher(phone).matches()) {
                    Toast.makeText(getActivity(), "手机号码格式错误", Toast.LENGTH_LONG).show();
                    return;
                }
                mLoad.load(new GetYZMTask(edtUserPhone.getText().toString()), new ICallback() {
                    @Override
                    public void callback(boolean status, String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            // Only this code starts the 60-second countdown. Any other code shows
                            // the response's msg field, and a parse error or missing key shows a
                            // generic failure toast.
                            if ("00001".equals(ret.get("code"))) {
                                mHandler.obtainMessage(MSG_SMS_YZM, 60, 0).sendToTarget();
                            } else {
                                Toast.makeText(getActivity(), ret.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.btnSmsLogin:
                login();
                break;
            case R.id.btnLoginName:
                updateUI(UI_MODE_CODE);
                break;
        }
    }

    /**登陆*/
    private void login() {
        // The login key is the user name in password mode and the phone number in SMS mode;
        // LoginTask adds the password or code.
        mLoad.load(new LoginTask((mUIMode == UI_MODE_CODE ? edtUserName : edtUserPhone).getText().toString()), new ICallback() {
            @Override
            public void callback(boolean status, String response, Object extra) {
                try {
                    JSONObject ret = new JSONObject(response);
                    // optBoolean yields false when result is absent, so such a body is handled as
                    // a failed login.
                    if (ret.optBoolean("result")) {
                        User user = User.createFromJson(ret);
                        // Stores the logged-in user and sets the LoginStatuesChanged preference
                        // flag before leaving the screen.
                        SportsApp.mAppInstance.mAccount.updateLogin(user);
                        PreferenceUtils.setPrefBoolean(getActivity(), "LoginStatuesChanged", true);
                        Activity act = getActivity();
                        // When hosted in LoginActivity, success is passed to doWhenLoginSuccess;
                        // any other host activity is simply finished.
                        if (act instanceof LoginActivity) {
                            ((LoginActivity) act).doWhenLoginSuccess();
                        } else {
                            act.finish();
                        }
                    } else {
                        // A non-empty server message is shown as an error on the password or SMS
                        // code field of the current mode; otherwise a fixed message for that mode
                        // is used.
                        String errmsg = ret.optString("message");
                        if (!TextUtils.isEmpty(errmsg)) {
                            if (mUIMode == UI_MODE_CODE) {
                                edtUserPW.setError(errmsg);
                            } else {
                                edtUserSms.setError(errmsg);
                            }
                        } else {
                            if (mUIMode == UI_MODE_CODE) {
                                edtUserPW.setError("用户名/密码错误");
                            } else {
                                edtUserSms.setError("请输入正确的验证码");
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void callback(boolean status, String response) {
            }
        });
    }

    /**获取验证码*/
    class GetYZMTask extends JSONRequest{
        /**
         * Phone number posted as mobile to request a login code.
         */
        String loginKey;
        GetYZMTask(String loginKey) {
            setmRequestPath("/external/users/phoneLoginCaptcha");
            this.loginKey = loginKey;
        }
        @Override
        public JSONObject requestData() {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("mobile",loginKey);
            }catch (Exception e) {

            }
            return parameters;
        }
    }

    /**登陆*/
    class LoginTask extends JSONRequest{
        /**
         * Captured at construction, whereas the password or code is read from its field when
         * requestData runs.
         */
        String loginKey;
        LoginTask(String loginKey) {
            setmRequestPath("/external/users/login");
            this.loginKey = loginKey;
        }
        @Override
        public JSONObject requestData() {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("username",loginKey);
                // Sends password in password mode and code in SMS mode, never both.
                if (mUIMode == UI_MODE_CODE) {
                    parameters.put("password",edtUserPW.getText().toString());
                } else {
                    parameters.put("code",edtUserSms.getText().toString());
                }
            }catch (Exception e) {

            }
            return parameters;
        }
    }

    /**
     * Shared by all four inputs; whichever field changed, it re-checks only the current mode's two
     * fields and enables that mode's login button only when both hold text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mUIMode == UI_MODE_CODE) {
                imgUserName.setImageResource(edtUserName.length() == 0 ? R.drawable.icon_user : R.drawable.icon_user_name_input);
                imgUserPW.setImageResource(edtUserPW.length() == 0 ? R.drawable.icon_passwrod : R.drawable.icon_password_input);
                btnPwLogin.setEnabled(edtUserName.length() > 0 && edtUserPW.length() > 0);
            } else {
                imgUserPhone.setImageResource(edtUserPhone.length() == 0 ? R.drawable.icon_phone_n : R.drawable.icon_phone_h);
                imgUserSms.setImageResource(edtUserSms.length() == 0 ? R.drawable.icon_passwrod : R.drawable.icon_password_input);
                btnSmsLogin.setEnabled(edtUserPhone.length() > 0 && edtUserSms.length() > 0);
            }
        }
    };
}
