/*
 * Runs a two-step password recovery screen. Step one finds the account, either from a username
 * passed in the intent or from a phone number typed in, by sending a FindPasswd request. The reply
 * either shows a panel to confirm the bound phone or opens PWSystemHintActivity so the user can
 * pick among the matching accounts, and the pick comes back through onActivityResult. Step two
 * shows one of two panels. On the captcha panel a slide check triggers SendCaptcha with a
 * 60-second countdown driven by mHandler, and submit sends ConfirmReset for the account held in
 * current. The fields current, userBeans, hasBindPhone and name are shared across these callbacks,
 * and four panel views are switched on and off to show the active step.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.SlideVerifyLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity implements OnClickListener {
    /**
     * What value for the countdown messages; arg1 carries the seconds value from the previous
     * tick.
     */
    private static final int MSG_CODE = 1;
    /** * 接受一个String类型的用户名 */
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    /**
     * Phone number prefilled into the phone field, read only when no username extra is given.
     */
    public static final String EXTRA_PHONE = "EXTRA_PHONE";

    /**
     * Used for every launch of PWSystemHintActivity, so onActivityResult treats all of them the
     * same way.
     */
    private static final int REQUESTCODE_USER = 1;
    private TextView phone_no, get_code;
    private EditText phone_no1, code, new_pw, new_re_pw;
    private Button step1_next, submit;
    private TextView step1_des;
    private Load mLoad;

    /**
     * Account being reset. It is set from a "find" reply or from the picker result and cleared
     * when the picker is backed out of. confirmReset does nothing while it is null, and its mobile
     * can fill the phone label.
     */
    private UserBean current;
    /**
     * step1_1 asks about the bound phone, step1_2 takes a phone number, step2_1 holds captcha and
     * new password, and step2_2 is shown on the cancel path of showStep2.
     */
    private View step1_1, step1_2, step2_1, step2_2;
    private String name;
    /**
     * Set only when a username lookup returns "find"; the back button uses it to return to the
     * bound-phone panel.
     */
    private boolean hasBindPhone = false;

    /**
     * Accounts from the latest lookup. The whole list is passed to the picker, and the back button
     * reuses it to reopen the picker.
     */
    private ArrayList<UserBean> userBeans = new ArrayList<RetrievePasswordActivity.UserBean>();

    private ImageTitleBarView titleBar;
    private SlideVerifyLayout mSlideLayout;

    /**
     * Drives the resend countdown on the main thread by reposting itself each second until the
     * count hits zero.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE:
                    // Each message's arg1 is one higher than the value shown. With a start of 60
                    // the label shows 59 first, then 58, and so on. The message carrying 1 yields
                    // 0, which restores the resend text and selects the label.
                    int time = msg.arg1 - 1;
                    if (time == 0) {
                        get_code.setText("重新发送");
                        get_code.setSelected(true);
                    } else {
                        get_code.setText("已发" + time + "秒");
                        get_code.setSelected(false);
                        // While this repost is pending, mHandler.hasMessages(MSG_CODE) is true,
                        // which stops the slide listener from asking for another captcha.
                        sendMessageDelayed(obtainMessage(MSG_CODE, time, 0), 1000);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "Button_RetrievePassword");
        setContentView(R.layout.retrieve_pwd);
        mLoad = new Load(this);
        // Every request made through mLoad shows a progress dialog.
        mLoad.setProgressDialogVisiility(true);
        // Views must be bound before the intent extras are applied or findPasswd reads phone_no1.
        init();
        name = getIntent().getStringExtra(EXTRA_USERNAME);
        // Without a username the user types a phone number in step1_2; with one, the lookup starts
        // at once.
        if (TextUtils.isEmpty(name)) {
            step1_2.setVisibility(View.VISIBLE);
            String no = getIntent().getStringExtra(EXTRA_PHONE);
            phone_no1.setText(no);
        } else {
            findPasswd();
        }
    }

    /**
     * optString returns an empty string for missing keys, so a parsed user may hold empty fields.
     * A null object gives null, and that null is still added to the list by callers.
     */
    private UserBean parseUserBean(JSONObject obj) {
        if(obj == null) {
            return null;
        }
        UserBean user = new UserBean();
        user.id = obj.optString("id");
        user.name = obj.optString("username");
        user.mobile = obj.optString("mobile");
        return user;
    }

    /**
     * Sends the lookup with the stored username and the typed phone, and returns silently when
     * both are empty. The callback chooses the next screen from which fields were sent and which
     * key ("find", "unique", "many") the reply's data holds.
     */
    private void findPasswd() {
        String no = phone_no1.getText().toString();
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(no)) {
            return;
        }
        FindPasswd r = new FindPasswd();
        r.username = name;
        r.mobile = no;
        mLoad.load(r, new ICallback() {
            @Override
            public void callback(boolean succeed, String data) {
                Log.i("ddd", "  " + data);
                // Clears the accounts of any earlier lookup before this reply is parsed.
                userBeans.clear();
                // Default toast text. It is replaced by the server's msg when code is not 1 and
                // kept when the reply fails to parse as JSON.
                String msg = getString(R.string.server_error);
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        JSONObject json_data = obj.optJSONObject("data");
                        // Exactly one of username or mobile was sent. When both were sent, the
                        // else branch further down handles the reply.
                        if (TextUtils.isEmpty(r.username) || TextUtils.isEmpty(r.mobile)) {
                            if (!TextUtils.isEmpty(r.username)) {
                                // A success code with null data shows the server message and falls
                                // back to phone entry.
                                if(obj.isNull("data")) {
                                    Toast.makeText(RetrievePasswordActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                                    step1_2.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // "find" means the account has a bound phone: show the confirm
                                // panel with that number highlighted in the question text.
                                if (json_data.has("find")) {
                                    hasBindPhone = true;
                                    step1_1.setVisibility(View.VISIBLE);
                                    current = parseUserBean(json_data.getJSONObject("find"));
                                    step1_des.setText(Html
                                            .fromHtml("您绑定的手机号<font color='#228ece'>" + current.mobile + "</font>目前能不能接收短信"));
                                } else {
                                    step1_2.setVisibility(View.VISIBLE);
                                }
                            } else if (!TextUtils.isEmpty(r.mobile)) {
                                if(obj.isNull("data")) {
                                    Toast.makeText(RetrievePasswordActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (json_data.has("unique")) {
                                    userBeans.add(parseUserBean(json_data.getJSONObject("unique")));
                                } else if (json_data.has("many")) {
                                    JSONArray arr = json_data.getJSONArray("many");
                                    for (int i = 0; i < arr.length(); i++) {
                                        userBeans.add(parseUserBean(arr.getJSONObject(i)));
                                    }
                                }
                                // The list travels as a Serializable extra; the chosen account
                                // returns as EXTRA_RESULT.
                                Intent intent = new Intent(RetrievePasswordActivity.this, PWSystemHintActivity.class);
                                intent.putExtra("EXTRA_USERBEAN", userBeans);
                                startActivityForResult(intent, REQUESTCODE_USER);
                            }
                        } else {
                            // Username and phone were both sent; this happens when an intent
                            // username is combined with a typed number.
                            if(obj.isNull("data")) {
                                Toast.makeText(RetrievePasswordActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (json_data.has("find")) {
                                current = parseUserBean(json_data.getJSONObject("find"));
                                // A direct match skips the picker and starts the 60-second
                                // countdown immediately.
                                showStep2(false, true);
                            } else if (userBeans.size() == 0) {
                                if (json_data.has("unique")) {
                                    userBeans.add(parseUserBean(json_data.getJSONObject("unique")));
                                } else if (json_data.has("many")) {
                                    JSONArray arr = json_data.getJSONArray("many");
                                    for (int i = 0; i < arr.length(); i++) {
                                        userBeans.add(parseUserBean(arr.getJSONObject(i)));
                                    }
                                }
                            }
                            // Unlike the phone-only branch, the picker opens here only when at
                            // least one account was found, and it also gets the username.
                            if (userBeans.size() > 0) {
                                Intent intent = new Intent(RetrievePasswordActivity.this, PWSystemHintActivity.class);
                                intent.putExtra("EXTRA_USERBEAN", userBeans);
                                intent.putExtra(EXTRA_USERNAME, name);
                                startActivityForResult(intent, REQUESTCODE_USER);
                            }
                        }
                        // Returning here skips the error toast for every success-code reply.
                        return;
                    } else {
                        msg = obj.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(RetrievePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK with data moves to step two for the picked account, without a countdown. OK with no
        // data shows the cancel panel. Any other result resets to phone entry in step one.
        if (requestCode == REQUESTCODE_USER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    current = (UserBean) data.getSerializableExtra("EXTRA_RESULT");
                    if (current != null) {
                        showStep2(false, false);
                    }
                } else {
                    showStep2(true, false);
                }
            } else {
                // With current cleared, submit sends nothing until a new account is chosen.
                current = null;
                step2_1.setVisibility(View.GONE);
                step2_2.setVisibility(View.GONE);
                step1_2.setVisibility(View.VISIBLE);
                titleBar.setTitle("找回密码(1/2)");
            }
        }
    }

    /**
     * Hides all four panels first so only one is visible afterwards. When cancel is true, step2_2
     * is shown and the left title button becomes a close button that finishes the activity.
     * Otherwise step2_1 is shown, the countdown starts when send is true, and the phone label is
     * filled.
     */
    private void showStep2(boolean cancel, boolean send) {
        step1_1.setVisibility(View.GONE);
        step1_2.setVisibility(View.GONE);
        step2_1.setVisibility(View.GONE);
        step2_2.setVisibility(View.GONE);
        titleBar.setTitle("找回密码(2/2)");
        if (cancel) {
            step2_2.setVisibility(View.VISIBLE);
            titleBar.setLeft(R.drawable.guanbi_, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            step2_1.setVisibility(View.VISIBLE);
            if (send) {
                mHandler.obtainMessage(MSG_CODE, 60, 0).sendToTarget();
            }
            // The typed number wins over current.mobile. This label is what getCode sends the
            // captcha to, so it decides the recipient.
            String no = phone_no1.getText().toString();
            if (!TextUtils.isEmpty(no)) {
                phone_no.setText(no);
            }else if (current != null) {
                phone_no.setText(current.mobile);
            }
        }
    }

    private void init() {
        findViewById(R.id.not_owner).setOnClickListener(this);
        // not_owner starts in the selected state.
        findViewById(R.id.not_owner).setSelected(true);
        findViewById(R.id.owner).setOnClickListener(this);
        step1_1 = findViewById(R.id.step1_1);
        step1_2 = findViewById(R.id.step1_2);
        step2_1 = findViewById(R.id.step2_1);
        step2_2 = findViewById(R.id.step2_2);
        phone_no1 = (EditText) findViewById(R.id.phone_no1);
        phone_no = (TextView) findViewById(R.id.phone_no);
        step1_next = (Button) findViewById(R.id.step1_next);
        step1_next.setOnClickListener(this);
        step1_des = (TextView) findViewById(R.id.step1_des);
        get_code = (TextView) findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
        code = (EditText) findViewById(R.id.code);
        new_pw = (EditText) findViewById(R.id.new_pw);
        new_re_pw = (EditText) findViewById(R.id.new_re_pw);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        titleBar = (ImageTitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("找回密码(1/2)");
        // From the captcha panel, back returns to the bound-phone panel, to phone entry when no
        // accounts were listed, or reopens the picker. From any other state it closes the
        // activity.
        titleBar.setLeft(R.drawable.btn_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step2_1.isShown()) {
                    if (hasBindPhone) {
                        step1_1.setVisibility(View.VISIBLE);
                        step2_1.setVisibility(View.GONE);
                    }else if(userBeans.size() == 0) {
                        step1_2.setVisibility(View.VISIBLE);
                        step2_1.setVisibility(View.GONE);
                    } else {
                        Intent intent = new Intent(RetrievePasswordActivity.this, PWSystemHintActivity.class);
                        intent.putExtra("EXTRA_USERBEAN", userBeans);
                        intent.putExtra(EXTRA_USERNAME, name);
                        startActivityForResult(intent, REQUESTCODE_USER);
                    }
                } else {
                    finish();
                }
            }
        });

        // copy puts a fixed text on the clipboard and shows a toast.
        findViewById(R.id.copy).setOnClickListener(this);

        // phoneWather gates the next button on phone length; submitWather gates submit on the
        // captcha and password fields.
        phone_no1.addTextChangedListener(phoneWather);
        code.addTextChangedListener(submitWather);
        new_pw.addTextChangedListener(submitWather);
        new_re_pw.addTextChangedListener(submitWather);

        mSlideLayout = (SlideVerifyLayout) findViewById(R.id.drag_view);
        // A successful slide requests a captcha only when no countdown message is pending, so
        // slides during the countdown send nothing.
        mSlideLayout.setListener(new SlideVerifyLayout.OnSlideSucceedListener() {

            @Override
            public void onSucceed() {
                if (!mHandler.hasMessages(MSG_CODE)) {
                    getCode();
                }
            }
        });
    }

    /**
     * Adds only the non-empty fields, so the server can match by username, by mobile, or by both.
     */
    class FindPasswd extends JSONRequest {
        String username;
        String mobile;

        public FindPasswd() {
            setmRequestPath("/external/users/findPasswd/1");
        }

        @Override
        public JSONObject requestData() {
            JSONObject obj = new JSONObject();
            try {
                if (!TextUtils.isEmpty(username)) {
                    obj.put("username", username);
                }
                if (!TextUtils.isEmpty(mobile)) {
                    obj.put("mobile", mobile);
                }
            } catch (Exception e) {
            }
            return obj;
        }
    }

    /**
     * Carries the captcha, the account id and mobile from current, and the new password to the
     * reset endpoint.
     */
    class ConfirmReset extends JSONRequest {
        private String captcha;
        private String mobile;
        private String newPassword;
        private String userId;

        public ConfirmReset() {
            setmRequestPath("/external/users/confirmReset");
        }

        @Override
        public JSONObject requestData() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("userId", userId);
                obj.put("captcha", captcha);
                obj.put("mobile", mobile);
                obj.put("newPassword", newPassword);
            } catch (Exception e) {
            }
            return obj;
        }
    }

    /**
     * Needs current. The confirm field is not sent; submitWather only enables submit when it
     * matches. On success a non-cancelable dialog finishes the activity when OK is pressed;
     * otherwise a toast shows the server message or the default text.
     */
    private void confirmReset() {
        if (current == null) {
            return;
        }
        ConfirmReset r = new ConfirmReset();
        r.captcha = code.getText().toString();
        r.userId = current.id;
        r.mobile = current.mobile;
        r.newPassword = new_pw.getText().toString();
        mLoad.load(r, new ICallback() {
            @Override
            public void callback(boolean succeed, String data) {
                // Kept when the reply is not valid JSON.
                String msg = "请求服务器失败";
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle(R.string.app_name)
                                .setMessage(R.string.use_new_pw)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setCancelable(false).show();
                        return;
                    } else {
                        msg = obj.optString("msg");
                    }
                } catch (Exception e) {
                }
                Toast.makeText(RetrievePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server to text a captcha to the given mobile.
     */
    class SendCaptcha extends JSONRequest {
        String mobile;

        public SendCaptcha() {
            setmRequestPath("/external/users/sendCaptcha");
        }

        @Override
        public JSONObject requestData() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mobile", mobile);
            } catch (Exception e) {
            }
            return obj;
        }
    }

    /**
     * Returns without a request, and without resetting the slider, when the phone label has fewer
     * than 11 characters.
     */
    private void getCode() {
        if (phone_no.getText().length() < 11)
            return;
        SendCaptcha r = new SendCaptcha();
        r.mobile = phone_no.getText().toString();
        mLoad.load(r, new ICallback() {

            @Override
            public void callback(boolean succeed, String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // A success code with real data means the captcha was sent: show a toast and
                    // start both countdowns. Empty data, or the literal "null" that optString
                    // returns for JSON null, shows the server message in a dialog and resets the
                    // slider so the user can retry.
                    if (obj.optInt("code") == 1) {
                        String message = obj.optString("data");
                        if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                            Toast.makeText(RetrievePasswordActivity.this, "验证码已经发送到您的手机", Toast.LENGTH_LONG).show();
                            mHandler.obtainMessage(MSG_CODE, 60, 0).sendToTarget();
                            mSlideLayout.startCountDown();
                        } else {
                            AlertDialog ad = new AlertDialog.Builder(RetrievePasswordActivity.this)
                                    .setTitle("请等待。。。").setMessage(obj.optString("msg"))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            ad.show();
                            mSlideLayout.resetView();
                        }
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached on a non-success code or a parse failure; the slider is reset so another
                // attempt is possible.
                Toast.makeText(RetrievePasswordActivity.this, "无法连接服务器", Toast.LENGTH_LONG).show();
                mSlideLayout.resetView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.not_owner) {
            showStep2(true, false);
        } else if (id == R.id.owner) {
            // The owner button does nothing until a lookup or the picker has set current.
            if (current != null) {
                showStep2(false, false);
                phone_no.setText(current.mobile);
            }
        } else if (id == R.id.step1_next) {
            // Repeats the 11-character check that already controls whether the button is enabled.
            if (phone_no1.getText().length() >= 11)
                findPasswd();
        } else if (id == R.id.submit) {
            confirmReset();
        } else if (id == R.id.copy) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("123456789", "123456789"));
            Toast.makeText(this, "QQ号已经复制您的剪切板上", Toast.LENGTH_LONG).show();
        }
    }

    private TextWatcher phoneWather = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 10 digits keep next disabled and the 11th digit enables it.
            step1_next.setEnabled(phone_no1.getText().length() >= 11);
        }
    };

    private TextWatcher submitWather = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: captcha "123456" with new password "abcdef" typed in both fields enables
            // submit; a 5-character captcha or mismatched passwords disable it.
            if (code.getEditableText().length() == 6 && new_pw.getText().length() >= 6
                    && TextUtils.equals(new_pw.getText().toString(), new_re_pw.getText().toString())) {
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
            }
        }
    };

    /**
     * Serializable so the list can be put into the picker intent and a single account read back
     * with getSerializableExtra.
     */
    public static class UserBean implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String name;
        String mobile;
    }
}
