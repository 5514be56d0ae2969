/*
 * Lets the user toggle match notifications and save the choice. init reads the saved value from
 * the account preferences, defaulting to true when it is absent or empty, and shows it on the
 * switch. Each tap on the row flips the switch and shows Submit in place of Cancel only while the
 * value differs from the saved one. Submit stores the new value under the same preference key and
 * then sends a RequestGameNoti for the current user.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.GameNotiLoad;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.business.RequestGameNoti;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息-赛事通知
 * 
 */
public class GameNotiActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GameNotiActivity";

    private Activity mActivity;

    private Load mLoad;

    private TextView mTextView_Title;
    private TextView mTextView_Cancel;
    private TextView mTextView_Submit;
    private LinearLayout mLinearLayout_GameNotiSetting;
    private TextView mTextView_Switch;
    
    /**
     * Value loaded at start. It is never updated after submit, so the title-bar state is compared
     * against the value as it was when the screen opened.
     */
    private boolean mOldValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_noti_setting);
        mActivity = this;
        
        init();
    }

    private void init() {
        findViews();
        setListeners();
        
        AccountHelper helper = SportsApp.mAppInstance.mAccount;
        // The key must match the one written in onSubmit, spelling included.
        String old_value_str = helper.getFromPreference("gane_notification");
        boolean old_value = true;
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so
        // only a missing or empty value falls back to true.
        if (old_value_str != null && old_value_str.length() > 0) {
            old_value = Boolean.parseBoolean(old_value_str);
        }
        mOldValue = old_value;
        // The switch's enabled state is the on/off value, both here and when it is read in
        // onSubmit.
        mTextView_Switch.setEnabled(old_value);
        setTitlebarState(false);
    }
    
    private void findViews() {
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.game_noti);
        mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
        mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
        mLinearLayout_GameNotiSetting = (LinearLayout) findViewById(R.id.linear_game_noti);
        mTextView_Switch = (TextView) findViewById(R.id.tv_switch);
    }
    
    private void setListeners() {
        mTextView_Cancel.setOnClickListener(this);
        mTextView_Submit.setOnClickListener(this);
        mLinearLayout_GameNotiSetting.setOnClickListener(this);
    }
    
    /**
     * Only one of Cancel and Submit is visible at a time. INVISIBLE keeps the layout space of the
     * hidden one.
     */
    private void setTitlebarState(boolean changed) {
        if (changed) {
            mTextView_Cancel.setVisibility(View.INVISIBLE);
            mTextView_Submit.setVisibility(View.VISIBLE);
        } else {
            mTextView_Cancel.setVisibility(View.VISIBLE);
            mTextView_Submit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == mTextView_Cancel) {
            onBackPressed();
        } else if (v == mLinearLayout_GameNotiSetting) {
            mTextView_Switch.setEnabled(!mTextView_Switch.isEnabled());
            // Toggling back to the saved value hides Submit again, so there is nothing to save.
            if (mOldValue != mTextView_Switch.isEnabled()) {
                setTitlebarState(true);
            } else {
                setTitlebarState(false);
            }
        } else if (v == mTextView_Submit) {
            onSubmit();
        }
    }

    /**
     * The preference is written before the request is sent. The local value therefore changes even
     * if the request to the server does not succeed.
     */
    private void onSubmit() {
        AccountHelper helper = SportsApp.mAppInstance.mAccount;
        Map<String, String> map = new HashMap<String, String>();
        map.put("gane_notification", String.valueOf(mTextView_Switch.isEnabled()));
        helper.save(map);
        RequestGameNoti request = new RequestGameNoti();
        // Reads the user id from the cached account, so a logged-in user is expected.
        request.mUserId = helper.mUser.id;
        GameNotiLoad loader = new GameNotiLoad(mActivity);
        loader.requestNotification(request);
    }
}
