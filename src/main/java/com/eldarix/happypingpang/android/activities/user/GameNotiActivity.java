/*
 * Lets the user turn match notifications on or off and submit the change. The current setting is
 * read from the account preference "gane_notification" and kept as mOldValue. Tapping the setting
 * row flips the switch, and the title bar shows Submit only while the switch differs from
 * mOldValue. Submit saves the new value and sends a RequestGameNoti through GameNotiLoad.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.GameNotiLoad;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.business.RequestGameNoti;

import java.util.HashMap;
import java.util.Map;

public class GameNotiActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GameNotiActivity";
	private Activity mActivity;
	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;

	private LinearLayout mLinearLayout_GameNotiSetting;
	private TextView mTextView_Switch;

	private Load mLoad;
	/**
	 * Value read from preferences when the screen opens; the title bar compares the switch against
	 * it.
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
		String s = SportsApp.mAppInstance.mAccount.getFromPreference("gane_notification");
		boolean ifRequest = true;
		// A missing or empty preference defaults to on; any other string is on only if
		// Boolean.parseBoolean reads it as "true".
		if (null != s && s.length() > 0) {
			ifRequest = Boolean.parseBoolean(s);
		}
		mOldValue = ifRequest;
		mTextView_Switch.setEnabled(ifRequest);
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
	 * Cancel and Submit share one title-bar slot: one is visible while the other is INVISIBLE.
	 */
	private void setTitlebarState(boolean canSubmit) {
		if (canSubmit) {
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
			// The switch's enabled state is the setting itself; flipping it twice brings back
			// mOldValue and hides Submit again.
			mTextView_Switch.setEnabled(!mTextView_Switch.isEnabled());
			if (mOldValue != mTextView_Switch.isEnabled()) {
				setTitlebarState(true);
			} else {
				setTitlebarState(false);
			}
		} else if (v == mTextView_Submit) {
			onSubmit();
		}
	}

	private void onSubmit() {
		AccountHelper account = SportsApp.mAppInstance.mAccount;
		Map<String, String> map = new HashMap<String, String>();
		// The same key used for reading in init, so the saved value is what this screen shows the
		// next time it opens.
		map.put("gane_notification", String.valueOf(mTextView_Switch.isEnabled()));
		account.save(map);
		RequestGameNoti r = new RequestGameNoti();
		// Only the user id is set on the request.
		r.mUserId = account.mUser.id;
		GameNotiLoad load = new GameNotiLoad(mActivity);
		load.requestNotification(r);
	}
}
