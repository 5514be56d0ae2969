/*
 * Edits one profile field, chosen by the integer "field_id" extra, prefilling it from the
 * "field_value" extra and returning the new text to the caller. findViews uses the id to pick the
 * title, heading, hint and input type. A text watcher compares the current text with the original
 * value and swaps the cancel and submit buttons, so submit is offered only for non-empty, changed
 * text. onSubmit trims the text and validates it for some field ids. On success it puts the text
 * back into the launching intent under "field_value" and finishes with result code 100.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.utils.IdCardUtils;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

public class ProfileEditActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LocationActivity";
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;
	private TextView mTextView_Title;
	private TextView mTextView_SettingTitle;
	private EditText mEditText;
	/**
	 * Holds the original value only when the incoming value is not marked unknown; otherwise it
	 * stays null, and any non-empty text counts as changed.
	 */
	private String mOldValue;
	private Activity mActivity;
	/**
	 * Field id from the intent, -1 when the extra is absent; it drives both the labels in
	 * findViews and the checks in onSubmit.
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
		// The cursor stays hidden until the first touch on the box, which the touch listener
		// handles.
		mEditText.setCursorVisible(false);
		// Only cancel is visible at start, since nothing has been edited yet.
		setTitlebarState(false);
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Submit.setText(R.string.sure);
		mTextView_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);
		mEditText = (EditText) findViewById(R.id.edit);

		Intent intent = getIntent();
		requestCode = intent.getIntExtra("field_id", -1);// intent传来要编辑的项目限定ID
		String oldValue = intent.getStringExtra("field_value");
		// A value flagged by UnKnownValue leaves the box empty instead of showing it.
		if (!UnKnownValue.ifUnknown(oldValue)) {
			mEditText.setText(oldValue);
			mOldValue = oldValue;// 初始状态记录编辑值
		}
		// field ids: 1 real name, 111 id card, 3 phone, 60 company, 8 avatar, 7 nick, 10 email, 6 school
		switch (requestCode){
		case 1:
			mTextView_Title.setText(R.string.realname);
			mTextView_SettingTitle.setText(R.string.text_edit_realname);
			mEditText.setHint(R.string.realname);
			break;
		case 111:
			mTextView_Title.setText("身份证号码");
			mTextView_SettingTitle.setText("设置我的身份证号码");
			mEditText.setHint("身份证号码");
			break;
		case 3:
			mTextView_Title.setText(R.string.contact_phone);
			mTextView_SettingTitle.setText(R.string.text_edit_phone);
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditText.setHint(R.string.contact_phone);
			break;
		case 60:
			mTextView_Title.setText(R.string.company_name);
			mTextView_SettingTitle.setText(R.string.text_edit_company);
			mEditText.setHint(R.string.company_name);
			break;
		// The avatar case sets labels only, with no hint.
		case 8:
			mTextView_Title.setText("头像");
			mTextView_SettingTitle.setText("设置我的头像");
			break;
		case 7:
			mTextView_Title.setText("昵称");
			mTextView_SettingTitle.setText("设置我的昵称");
			mEditText.setHint("昵称");
			break;
		case 10:
			mTextView_Title.setText("邮箱");
			mTextView_SettingTitle.setText("设置我的邮箱");
			mEditText.setHint("邮箱");
			break;
		case 6:
			mTextView_Title.setText(R.string.school_name);
			mTextView_SettingTitle.setText(R.string.text_edit_school);
			mEditText.setHint(R.string.school_name);
			break;
		}
		// Focus is requested for every field id; ids with no case, such as the default -1, keep
		// the layout's own labels and input type.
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
				// With original value "Tom", typing "Tom" shows cancel, "Tom2" shows submit, and
				// clearing the box shows cancel again.
				if (s != null && s.length() > 0) {
					if (s.toString().equals(mOldValue)) {
						setTitlebarState(false);
					} else {
						setTitlebarState(true);
					}
				} else {
					setTitlebarState(false);
				}
			}
		});
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEditText.setCursorVisible(true);
				// Returning false lets the EditText still handle the touch normally, for focus and
				// cursor placement; the listener only reveals the cursor.
				return false;
			}
		});
	}

	private void setTitlebarState(boolean changed) {
		if (changed) {
			// Exactly one of cancel and submit is visible at a time, and INVISIBLE keeps each
			// one's space in the title bar.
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
	public void onClick(View view) {
		if (view == mTextView_Submit) {
			onSubmit();
		} else if (view == mTextView_Cancel) {
			onBackPressed();
		}
	}

	public void onSubmit() {
		// The trimmed text is what gets checked, so whitespace-only input gets the empty-input
		// toast.
		String content = mEditText.getText().toString().trim();
		if (content != null && content.length() > 0) {
			// Only ids 111, 3, 1 and 10 are validated; other ids accept any non-empty text. Each
			// failure shows a toast and keeps the screen open for another try.
			if (requestCode == 111 && !IdCardUtils.validateCard(content)) {
				Toast.makeText(mActivity, "输入身份证号码有误,请重新输入！",Toast.LENGTH_LONG).show();
				return;
			} else if(requestCode == 3 && !Utils.isPhoneNumber(content)){
				Toast.makeText(mActivity, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				return;
			} else if(requestCode == 1 && !LoginHelper.isAvailableName(content)){
				Toast.makeText(mActivity, "真实姓名只能包含中文及英文字母！", Toast.LENGTH_LONG).show();
				return;
			} else if(requestCode == 10 && !Utils.isEmail(content)){
				Toast.makeText(mActivity, "请输入正确的邮箱地址！", Toast.LENGTH_LONG).show();
				return;
			}
			// The launching intent is reused as the result, so it still carries field_id and its
			// other extras, with field_value replaced by the trimmed text.
			Intent intent = getIntent();
			intent.putExtra("field_value", content);
			// The result code is 100 rather than RESULT_OK, so the caller has to test for 100.
			setResult(100, intent);
			finish();
		} else {
			Toast.makeText(mActivity, R.string.message_input_empty, Toast.LENGTH_SHORT).show();
		}
	}
}
