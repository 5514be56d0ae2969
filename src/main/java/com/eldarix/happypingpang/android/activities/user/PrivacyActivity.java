/*
 * Privacy settings screen with five rows: real name, contact phone, birthday, job and school.
 * Tapping a row flips the enabled flag of that row's switch text view, and that flag is the only
 * place the on/off choice is held. onCreate sets the layout, and init then looks up every view
 * before attaching listeners. A single onClick serves the title bar buttons and all five rows by
 * comparing the clicked view against the stored fields. Cancel behaves like the back key, and
 * submit hands off to onSubmit.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

public class PrivacyActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;
	private TextView mTextView_SettingTitle;

	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;

	

	private LinearLayout mLinearLayout_RealName;
	private LinearLayout mLinearLayout_ContactPhone;
	private LinearLayout mLinearLayout_Birthday;
	private LinearLayout mLinearLayout_Job;
	private LinearLayout mLinearLayout_School;
	

	private TextView mTextView_RealName;
	private TextView mTextView_Birthday;
	private TextView mTextView_ContactPhone;
	private TextView mTextView_Job;
	private TextView mTextView_School;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting);

		mActivity = this;

		init();
	}

	private void init() {
		// Order matters: setListeners dereferences the fields that findViews fills, and would
		// throw a NullPointerException if it ran first.
		findViews();
		setListeners();
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		// The title bar text and the section heading set further down both come from string
		// resources.
		mTextView_Title.setText(R.string.game_noti);

		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);

		// These clickable row containers receive the taps; the matching switch text views below
		// only display the state.
		mLinearLayout_RealName = (LinearLayout)findViewById(R.id.linear_real_name);
		mLinearLayout_ContactPhone = (LinearLayout)findViewById(R.id.linear_phone);
		mLinearLayout_Birthday = (LinearLayout)findViewById(R.id.linear_birthday);
		mLinearLayout_Job = (LinearLayout)findViewById(R.id.linear_job);
		mLinearLayout_School = (LinearLayout)findViewById(R.id.linear_school);
		
		mTextView_RealName = (TextView)findViewById(R.id.tv_realname_switch);
		mTextView_Birthday = (TextView)findViewById(R.id.tv_birthday_switch);
		mTextView_ContactPhone = (TextView)findViewById(R.id.tv_phone_switch);
		mTextView_Job = (TextView)findViewById(R.id.tv_job_switch);
		mTextView_School = (TextView)findViewById(R.id.tv_school_switch);
		
		mTextView_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);
		mTextView_SettingTitle.setText(R.string.text_edit_privacy);
	}

	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		
		mLinearLayout_RealName.setOnClickListener(this);
		mLinearLayout_Birthday.setOnClickListener(this);
		mLinearLayout_Job.setOnClickListener(this);
		mLinearLayout_ContactPhone.setOnClickListener(this);
		mLinearLayout_School.setOnClickListener(this);
		
	}

	/**
	 * Only calls through to the superclass and adds no behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity rather than by id, so a clicked view that is not one of
		// the stored fields falls through and is ignored.
		if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			onSubmit();
		} else if (v == mLinearLayout_Birthday) {
			// Example: if the birthday switch is enabled, one tap on its row disables it and a
			// second tap enables it again; the other four rows work the same way on their own
			// switches.
			mTextView_Birthday.setEnabled(!mTextView_Birthday.isEnabled());
		} else if (v == mLinearLayout_ContactPhone) {
			mTextView_ContactPhone.setEnabled(!mTextView_ContactPhone.isEnabled());
		} else if (v == mLinearLayout_Job) { 
			mTextView_Job.setEnabled(!mTextView_Job.isEnabled());
		} else if (v == mLinearLayout_RealName) { 
			mTextView_RealName.setEnabled(!mTextView_RealName.isEnabled());
		} else if (v == mLinearLayout_School) {
			mTextView_School.setEnabled(!mTextView_School.isEnabled());
		} 
	}

	private void onSubmit() {
	}

}
