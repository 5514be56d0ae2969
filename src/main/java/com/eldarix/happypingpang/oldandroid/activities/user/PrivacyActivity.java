/*
 * Presents a privacy settings screen with five rows: real name, birthday, contact phone, job and
 * school. Tapping a row flips the enabled state of its switch text view. onCreate inflates the
 * layout and calls init, which must look up the views before attaching listeners, because
 * setListeners dereferences the fields that findViews fills. Every click goes through the single
 * onClick, which compares the clicked view by reference to choose cancel, submit or which switch
 * to flip. The switch states live only in those views' enabled flags.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class PrivacyActivity extends Activity implements View.OnClickListener{

	private Activity mActivity;
	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;
	private LinearLayout mLinearLayout_RealName;
	private LinearLayout mLinearLayout_Birthday;
	private LinearLayout mLinearLayout_ContactPhone;
	private LinearLayout mLinearLayout_Job;
	private LinearLayout mLinearLayout_School;
	private TextView mTextView_RealName;
	private TextView mTextView_Birthday;
	private TextView mTextView_ContactPhone;
	private TextView mTextView_Job;
	private TextView mTextView_School;
	private TextView mTextView_SettingTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting);
		mActivity = this;
		init();
	}

	private void init() {
		findViews();
		setListeners();
	}
	
	/**
	 * Fills every view field; later code uses them without null checks, so each id must exist in
	 * the privacy_setting layout.
	 */
	private void findViews(){
		mTextView_Title = (TextView)findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.game_noti);
		mTextView_Cancel = (TextView)findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView)findViewById(R.id.tv_titlebar_submit);
		
		mLinearLayout_RealName = (LinearLayout)findViewById(R.id.linear_real_name);
		mLinearLayout_ContactPhone = (LinearLayout)findViewById(R.id.linear_phone);
		mLinearLayout_Birthday = (LinearLayout)findViewById(R.id.linear_birthday);
		mLinearLayout_Job = (LinearLayout)findViewById(R.id.linear_job);
		mLinearLayout_School = (LinearLayout)findViewById(R.id.linear_school);
		
		mTextView_RealName = (TextView)findViewById(R.id.tv_realname_switch);
		mTextView_Birthday = (TextView)findViewById(R.id.tv_birthday_switch);
		mTextView_ContactPhone = (TextView)findViewById(R.id.tv_phone_switch);
		mTextView_Job = (TextView) findViewById(R.id.tv_job_switch);
		mTextView_School = (TextView)findViewById(R.id.tv_school_switch);
		
		mTextView_SettingTitle = (TextView)findViewById(R.id.tv_setting_title);
		mTextView_SettingTitle.setText(R.string.text_edit_privacy);
	}
	
	private void setListeners(){
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		mLinearLayout_RealName.setOnClickListener(this);
		mLinearLayout_Birthday.setOnClickListener(this);
		mLinearLayout_Job.setOnClickListener(this);
		mLinearLayout_ContactPhone.setOnClickListener(this);
		mLinearLayout_School.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Reference comparison works because setListeners registers this listener only on these
		// exact view instances.
		if(view == mTextView_Cancel){
			onBackPressed();
		} else if(view == mTextView_Submit){
			onSubmit();
		} else if(view == mLinearLayout_Birthday){
			// The enabled flag acts as the on/off value, so each tap inverts it and two taps
			// restore the original state.
			mTextView_Birthday.setEnabled(!mTextView_Birthday.isEnabled());
		} else if(view == mLinearLayout_ContactPhone){
			mTextView_ContactPhone.setEnabled(!mTextView_ContactPhone.isEnabled());
		} else if(view == mLinearLayout_Job){
			mTextView_Job.setEnabled(!mTextView_Job.isEnabled());
		} else if (view == mLinearLayout_RealName){
			mTextView_RealName.setEnabled(!mTextView_RealName.isEnabled());
		} else if(view == mLinearLayout_School){
			mTextView_School.setEnabled(!mTextView_School.isEnabled());
		}
	}
	
	private void onSubmit() {
		
	}
}
