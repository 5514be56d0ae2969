/*
 * Single-field edit screen: the caller passes a field code in "field_id" and the current value in
 * "field_value". The code picks the title, heading and hint, and switches to a phone keypad for
 * the phone field. A TextWatcher compares the text with the original value and swaps the Cancel
 * button for Submit only when the text is non-empty and differs. On submit, the trimmed text is
 * checked by a validator chosen by the code: ID card 111, phone 3, real name 1, email 10. Other
 * codes are not validated. Valid input is written back into the launching intent and returned with
 * result code 100.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.utils.IdCardUtils;
import com.eldarix.happypingpang.android.utils.Utils;

public class ProfileEditActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LocationActivity";

	private Activity mActivity;

	private TextView mTextView_SettingTitle;

	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;

	private EditText mEditText;
	/**
	 * Stays null when the incoming value is missing or flagged by UnKnownValue.ifUnknown, so any
	 * non-empty text then counts as an edit.
	 */
	private String mOldValue;

	/**
	 * Holds the caller's field code, or -1 when none is given; -1 matches no case below and skips
	 * validation on submit.
	 */
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit);

		mActivity = this;

		init();
	}

	private void init() {
		findViews();
		setListeners();

		// The cursor stays hidden until the field is first touched, and the title bar starts with
		// Cancel shown and Submit hidden.
		mEditText.setCursorVisible(false);
		setTitlebarState(false);
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Submit.setText(R.string.sure);
		mTextView_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);

		mEditText = (EditText) findViewById(R.id.edit);

		Intent intent = this.getIntent();
		requestCode = intent.getIntExtra("field_id", -1);
		String value = intent.getStringExtra("field_value");
		// Values flagged as unknown are neither shown in the field nor remembered as the original.
		if (!UnKnownValue.ifUnknown(value)) {
			mEditText.setText(value);
			mOldValue = value;
		}

		// Code 8 sets only the titles and no hint; an unlisted code leaves the layout's default
		// texts.
		switch (requestCode) {
		case 1: // real name
			mTextView_Title.setText(R.string.realname);
			mTextView_SettingTitle.setText(R.string.text_edit_realname);
			mEditText.setHint(R.string.realname);
			break;
		case 3: // contact phone
			mTextView_Title.setText(R.string.contact_phone);
			mTextView_SettingTitle.setText(R.string.text_edit_phone);
			// Opens a phone-number keypad instead of the full keyboard.
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditText.setHint(R.string.contact_phone);
			break;
		case 6: // school
			mTextView_Title.setText(R.string.school_name);
			mTextView_SettingTitle.setText(R.string.text_edit_school);
			mEditText.setHint(R.string.school_name);
			break;
		case 60: // company
			mTextView_Title.setText(R.string.company_name);
			mTextView_SettingTitle.setText(R.string.text_edit_company);
			mEditText.setHint(R.string.company_name);
			break;
		case 10: // email
			mTextView_Title.setText("邮箱");
			mTextView_SettingTitle.setText("设置我的邮箱");
			mEditText.setHint("邮箱");
			break;
		case 111: // id card
			mTextView_Title.setText("身份证号码");
			mTextView_SettingTitle.setText("设置我的身份证号码");
			mEditText.setHint("身份证号码");
			break;
		case 8: // avatar
			mTextView_Title.setText("头像");
			mTextView_SettingTitle.setText("设置我的头像");
			break;
		case 7: // nickname
			mTextView_Title.setText("昵称");
			mTextView_SettingTitle.setText("设置我的昵称");
			mEditText.setHint("昵称");
			break;
		default:
			break;
		}

		mEditText.requestFocus();
	}

	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides Submit, so it cannot be tapped with nothing entered.
				if ((s == null) || s.length() <= 0) { // empty
					setTitlebarState(false);
					return;					
				}
				
				// not empty, but may equal the old value
				String newValue = s.toString();
				// The comparison is not trimmed. Example: with an original of "Tom", typing "Tom1"
				// shows Submit, and deleting back to "Tom" hides it again; "Tom " still shows it.
				if (newValue.equals(mOldValue)) {
					setTitlebarState(false);
				} else {
					setTitlebarState(true);
				}
			}
		});

		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEditText.setCursorVisible(true);
				// Returning false leaves the touch to the EditText's own handling, such as focus
				// and cursor placement.
				return false;
			}
		});
	}

	/**
	 * INVISIBLE rather than GONE keeps each button's space in the title bar, so the layout does
	 * not shift when they swap.
	 */
	private void setTitlebarState(boolean hasEdited) {
		if (hasEdited) {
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
		if (v == mTextView_Submit) {
			onSubmit();
		} else if (v == mTextView_Cancel) {
			onBackPressed();
		}
	}

	public void onSubmit() {
		String value = mEditText.getText().toString().trim();
		if ((value != null) && value.length() > 0) {
			// Validate some field ...
			if (requestCode == 111) {
				// Each failed check shows a long toast and returns early, leaving the activity
				// open for another try.
				boolean isCardOk = IdCardUtils.validateCard(value);
				if (!isCardOk) {
					Toast.makeText(mActivity, "输入身份证号码有误,请重新输入！",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else if (requestCode == 3) {
				if (!Utils.isPhoneNumber(value)) {
					Toast.makeText(mActivity, "请输入正确的手机号码！",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else if (requestCode == 1) {
				if (!LoginHelper.isAvailableName(value)) {
					Toast.makeText(mActivity, "真实姓名只能包含中文及英文字母！",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else if (requestCode == 10) {
				if (!Utils.isEmail(value)) {
					Toast.makeText(mActivity, "请输入正确的邮箱地址！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// finish this activity
			Intent intent = this.getIntent();
			// Reusing the launching intent sends "field_id" back unchanged alongside the new
			// value, which replaces the old "field_value".
			intent.putExtra("field_value", value);
			// The result code is 100 rather than RESULT_OK, so the caller must check for 100.
			setResult(100, intent);
			finish();
		} else {
			// Reached for empty or all-space input; the activity stays open.
			Toast.makeText(mActivity, R.string.message_input_empty, Toast.LENGTH_SHORT).show();
		}
	}

}
