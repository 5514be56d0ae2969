/*
 * Form that completes the current user's profile. It edits real name, phone, residence and gender,
 * plus an ID card number only when launched with `isCredit`. Fields are prefilled from the
 * logged-in account's profile. The residence comes back from `LocationActivity` through
 * `onActivityResult`. Submit validates the fields in order, stopping at the first failure with a
 * toast and focus. It then sends a new partial `Profile` through `UpdateProfile`. On success
 * `mCallback` stores the returned user locally and closes with result code `REQUEST_BACK`; on
 * failure a dialog offers to close.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateProfile;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.utils.IdCardUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import org.json.JSONObject;

public class UserInfoCompleteActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "UserInfoCompleteActivity";

	/**
	 * Used three ways: as a request code for a child returning RESULT_OK, as the result code the
	 * location picker must return, and as this screen's own success result.
	 */
	private static final int REQUEST_BACK = 100;

	private Activity mActivity;

	private TextView mTextView_Title;
	private TextView mTextView_Skip;
	/**
	 * Holds the chosen gender in its enabled state: enabled means male. It is read at submit to
	 * send "1" or "0".
	 */
	private ImageView gender;

	private EditText mEditText_IdCard;
	private EditText mEditText_RealName;
	private EditText mEditText_Phone;
	private TextView mText_Local;
	private LinearLayout localLinear;
	private Button submitBtn;

	private LinearLayout idCardLinear;

	/**
	 * Null until a residence is picked; once set, it is handed back to the picker and its codes go
	 * into the submitted profile.
	 */
	private Zone mZone;
	
	/**
	 * Read from the launching intent (default false); it controls the ID row's visibility, its
	 * validation, and whether the number is sent.
	 */
	private boolean isCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_complete);
		mActivity = this;

		isCredit = getIntent().getBooleanExtra("isCredit", false);
		
		init();
	}

	private void init() {
		findViews();
		setListensers();
	}

	private void findViews() {
		mTextView_Skip = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Skip.setBackgroundResource(R.drawable.btn_back);

		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.complete_info);

		submitBtn = (Button) findViewById(R.id.submit_btn);

		// INVISIBLE, not GONE, keeps the title bar layout unchanged while hiding its submit
		// button.
		findViewById(R.id.tv_titlebar_submit).setVisibility(View.INVISIBLE);

		gender = (ImageView)findViewById(R.id.gendar);
		
		mEditText_IdCard = (EditText) findViewById(R.id.edit_idcard);
		mEditText_RealName = (EditText) findViewById(R.id.edit_realname);
		mEditText_Phone = (EditText) findViewById(R.id.edit_phone);
		mText_Local = (TextView) findViewById(R.id.edit_local);

		idCardLinear = (LinearLayout) findViewById(R.id.user_info_complete_id_card_linear);
		if (isCredit) {
			idCardLinear.setVisibility(View.VISIBLE);
		} else {
			idCardLinear.setVisibility(View.GONE);
		}
		
		localLinear = (LinearLayout) findViewById(R.id.edit_local_linear);

		Profile p = SportsApp.mAppInstance.mAccount.mUser.profile;
		gender.setEnabled(p.isMale());
		mEditText_IdCard.setText(p.zhengjianNumber);
		mEditText_RealName.setText(p.fullname);
		mEditText_Phone.setText(p.mobile);
		// The initial residence label comes from the stored profile, since no zone has been picked
		// yet.
		mText_Local.setText(Profile.getLocationName(mActivity, p, null));

	}

	private void setListensers() {
		mTextView_Skip.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		findViewById(R.id.user_info_complete_gender_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the stored gender by toggling the enabled state.
				if(gender.isEnabled()){
					gender.setEnabled(false);
				} else {
					gender.setEnabled(true);
				}
			}
		});
		
		localLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoCompleteActivity.this, LocationActivity.class);
				if (mZone != null) {
					// Passing the current zone lets the picker start from the previous choice;
					// request code 11 is matched in `onActivityResult`.
					intent.putExtra("data", mZone);
				}
				intent.putExtra("field_id", 11);
				startActivityForResult(intent, 11);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView_Skip) {
			finish();
		} else if (v == submitBtn) {
			onSubmit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from a request-100 child is passed on to this screen's caller, and the form
		// closes.
		if (requestCode == REQUEST_BACK && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		
		// The picker's reply counts only if it returns result code `REQUEST_BACK` for request 11.
		// The label is then rebuilt from the zone alone.
		if (resultCode == REQUEST_BACK && requestCode == 11) {
			mZone = (Zone) data.getSerializableExtra("field_value");
			mText_Local.setText(Profile.getLocationName(mActivity, null, mZone));
		}
	}
	
	private void onSubmit() {
		// Logged-out users are closed out silently with no result set.
		if (!SportsApp.mAppInstance.isLogined()) {
			finish();
			return;
		}

		String realname = mEditText_RealName.getText().toString().trim();
		// An empty name and a name with disallowed characters each stop the submit with their own
		// message.
		if (realname != null && realname.length() > 0) {
			if (!LoginHelper.isAvailableName(realname)) {
				Toast.makeText(mActivity, "真实姓名只能包含中文及英文字母！", Toast.LENGTH_SHORT).show();
				mEditText_RealName.requestFocus();
				return;
			}
		} else {
			Toast.makeText(mActivity, R.string.message_realname_empty, Toast.LENGTH_SHORT).show();
			mEditText_RealName.requestFocus();
			return;
		}

		String idCard = mEditText_IdCard.getText().toString().trim();
		// The ID card is required and validated only in credit mode; otherwise whatever is in the
		// hidden field is ignored.
		if (isCredit) {
			if (idCard != null && idCard.length() > 0) {
				if (!IdCardUtils.validateCard(idCard)) {
					Toast.makeText(mActivity, "请输入有效的身份证号码！", Toast.LENGTH_SHORT).show();
					mEditText_IdCard.requestFocus();
					return;
				}
			} else {
				Toast.makeText(mActivity, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
				mEditText_IdCard.requestFocus();
				return;
			}
		}
		
		String phone = mEditText_Phone.getText().toString().trim();
		if (phone != null && phone.length() > 0) {
			if (!Utils.isPhoneNumber(phone)) {
				Toast.makeText(mActivity, "请输入正确的电话号码！", Toast.LENGTH_SHORT).show();
				mEditText_Phone.requestFocus();
				return;
			}
		} else {
			Toast.makeText(mActivity, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			mEditText_Phone.requestFocus();
			return;
		}

		// Checks the label, not `mZone`, so a prefilled residence passes; if nothing was picked,
		// the profile is sent without location fields.
		String local = mText_Local.getText().toString();
		if (local == null || local.isEmpty()) {
			Toast.makeText(mActivity, "请选择常驻地！", Toast.LENGTH_SHORT).show();
			return;
		}

		// A fresh Profile carries only the fields set below.
		Profile profile = new Profile();
		profile.fullname = realname;

		if (mZone != null) {
			profile.state = mZone.province.code;
			profile.city = mZone.city.code;

			// The area level is optional; when absent, `zone` stays unset.
			if (mZone.area != null) {
				profile.zone = mZone.area.code;
			}
			profile.cityText = mZone.city.district;
		}

		if (isCredit) {
			profile.zhengjianNumber = idCard;
		}
		profile.gender = gender.isEnabled() ? "1" : "0";
		profile.mobile = phone;

		// The null argument and the account's user id are passed straight to
		// `UpdateProfile.update`, which reports back through `mCallback`.
		new UpdateProfile(mActivity).update(profile, null, SportsApp.mAppInstance.mAccount.mUser.id, mCallback);

	}

	/**
	 * When `ok` is true, the "user" object in the response, if present, replaces the in-memory
	 * user and is saved. The finally block then always hides the keyboard, sets `REQUEST_BACK` and
	 * closes, even if parsing threw. When `ok` is false, the failure dialog's button closes the
	 * screen without setting a result.
	 */
	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean ok, String response) {
			if (ok) {
				try {
					JSONObject jobj = new JSONObject(response);
					JSONObject jUserObj = jobj.optJSONObject("user");

					User user = null;
					if (jUserObj != null) {
						user = User.createFromJson(jUserObj);
					}

					if (user != null) {
						SportsApp.mAppInstance.mAccount.mUser = user;
						SportsApp.mAppInstance.mAccount.saveUser(user);
					}

				} catch (Exception e) {
					LocalLog.e(TAG, "exception", e);
				} finally {
					Utils.hideSystemKeyBoard(UserInfoCompleteActivity.this, mEditText_RealName);
					setResult(REQUEST_BACK);
					finish();
				}
			} else {
				SubmitDialogHelper.getDialog(mActivity, R.string.alert, R.string.message_submit_fail,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Utils.hideSystemKeyBoard(UserInfoCompleteActivity.this, mEditText_RealName);
								finish();
							}
						}).show();
			}
		}
	};

}
