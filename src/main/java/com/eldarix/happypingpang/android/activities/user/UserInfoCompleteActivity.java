/*
 * Lets a logged-in user complete their profile. The form takes real name, phone, home location and
 * a gender toggle, plus an ID-card number only when the intent extra isCredit is true. Fields are
 * prefilled from the current account's profile. The location comes from LocationActivity, started
 * for result with code 11; it answers with result code 100 and a Zone under "field_value". Submit
 * checks the fields in order, builds a fresh Profile holding only the entered values and sends it
 * through UpdateProfile. On success the callback stores the returned user in the account; either
 * outcome ends with this screen finishing.
 */
package com.eldarix.happypingpang.android.activities.user;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.UpdateProfile;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.business.Zone;
import com.eldarix.happypingpang.android.utils.IdCardUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;

import org.json.JSONObject;

public class UserInfoCompleteActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UserInfoCompleteActivity";
	/**
	 * When a result arrives with this request code and RESULT_OK, the screen passes RESULT_OK on
	 * to its own caller and closes.
	 */
	private static final int REQUEST_BACK = 100;

	private Activity mActivity;

	private TextView mTextView_Title;
	private Button submitBtn;
	private ImageView gender;
	private TextView mTextView_Skip;

	private EditText mEditText_IdCard;
	private EditText mEditText_RealName;
	private EditText mEditText_Phone;
	private TextView mText_Local;
	private LinearLayout localLinear;
	private LinearLayout idCardLinear;
	/**
	 * Null until a location is picked. Once set, it supplies the region codes on submit and is
	 * handed back to the picker as its starting point.
	 */
	private Zone mZone;
	private boolean isCredit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_complete);
		mActivity = this;
		// Read before init because findViews uses it to show or hide the ID-card row.
		isCredit=getIntent().getBooleanExtra("isCredit", false);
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
		submitBtn=(Button)findViewById(R.id.submit_btn);
		findViewById(R.id.tv_titlebar_submit).setVisibility(View.INVISIBLE);
		gender = (ImageView) findViewById(R.id.gendar);

		mEditText_IdCard = (EditText) findViewById(R.id.edit_idcard);
		mEditText_RealName = (EditText) findViewById(R.id.edit_realname);
		mEditText_Phone = (EditText) findViewById(R.id.edit_phone);
		mText_Local = (TextView) findViewById(R.id.edit_local);
		idCardLinear=(LinearLayout)findViewById(R.id.user_info_complete_id_card_linear);
		if(isCredit){
			idCardLinear.setVisibility(View.VISIBLE);
		}else{
			idCardLinear.setVisibility(View.GONE);
		}
		localLinear= (LinearLayout) findViewById(R.id.edit_local_linear);
		Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
		// The gender image's enabled state is the gender value: enabled means male. The toggle
		// flips it, and onSubmit turns it into "1" or "0".
		gender.setEnabled(profile.isMale());
		mEditText_IdCard.setText(profile.zhengjianNumber);
		mEditText_RealName.setText(profile.fullname);
		mEditText_Phone.setText(profile.mobile);
		// Builds the location text from the saved profile, with no zone yet.
		mText_Local.setText(Profile.getLocationName(mActivity, profile, null));
	}
	private void setListensers() {
		mTextView_Skip.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		findViewById(R.id.user_info_complete_gender_layout).setOnClickListener(
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(gender.isEnabled()){
					gender.setEnabled(false);
				}else{
					gender.setEnabled(true);
				}
			}
		});

		localLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoCompleteActivity.this,
						LocationActivity.class);
				// The zone is passed only if one was already picked. field_id 11 matches the
				// request code checked in onActivityResult.
				if (mZone != null)
					intent.putExtra("data", mZone);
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
		}else if(v==submitBtn){
			onSubmit();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The two checks are independent: 100 with RESULT_OK finishes the screen, while request 11
		// with result 100 takes the picked zone.
		if (requestCode == REQUEST_BACK && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		if(resultCode==100&&requestCode==11){
			// Expects a non-null Intent carrying a Zone under "field_value". The label is rebuilt
			// from the zone alone.
			mZone = (Zone) data.getSerializableExtra("field_value");
			mText_Local.setText(Profile.getLocationName(mActivity, null, mZone));
		}
	}
	private void onSubmit() {
		// Without a logged-in account there is no user id to update, so the screen just closes.
		if (!SportsApp.mAppInstance.isLogined()) {
			finish();
			return;
		}

		String realName = mEditText_RealName.getText().toString().trim();
		// getText().toString() never returns null here, so only the length check matters after
		// trimming.
		if (realName == null || realName.length() <= 0) {
			Toast.makeText(mActivity, R.string.message_realname_empty,
					Toast.LENGTH_SHORT).show();
			mEditText_RealName.requestFocus();
			return;
		}
		if (!LoginHelper.isAvailableName(realName)) {
			Toast.makeText(mActivity, "真实姓名只能包含中文及英文字母！", Toast.LENGTH_SHORT).show();
			mEditText_RealName.requestFocus();
			return;
		}
		String idCard = mEditText_IdCard.getText().toString().trim();
		// The ID card is required and checked with IdCardUtils only in credit mode. It is also
		// written into the profile only in that mode.
		if(isCredit){
			if (idCard == null || idCard.length() <= 0) {
				Toast.makeText(mActivity, "身份证号不能为空！",
						Toast.LENGTH_SHORT).show();
				mEditText_IdCard.requestFocus();
				return;
			}
			if (!IdCardUtils.validateCard(idCard)) {
				Toast.makeText(mActivity, "请输入有效的身份证号码！",
						Toast.LENGTH_SHORT).show();
				mEditText_IdCard.requestFocus();
				return;
			}
		}

		String phone = mEditText_Phone.getText().toString().trim();
		if (phone == null || phone.length() <= 0) {
			Toast.makeText(mActivity, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			mEditText_RealName.requestFocus();
			return;
		}
		if (!Utils.isPhoneNumber(phone)) {
			Toast.makeText(mActivity, "请输入正确的电话号码！",Toast.LENGTH_SHORT).show();
			mEditText_RealName.requestFocus();
			return;
		}
		// A location prefilled from the saved profile passes this check even when no new zone was
		// picked; the region fields then stay unset in the submitted Profile.
		String localString = mText_Local.getText().toString();
		if (localString == null || localString.isEmpty()) {
			Toast.makeText(mActivity, "请选择常驻地！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A new Profile carries only the fields set below. The area code is optional because a
		// Zone may have no area.
		Profile profile = new Profile();
		profile.fullname = realName;
		if(mZone!=null){
			profile.state = mZone.province.code;
			profile.city = mZone.city.code;
			if (null != mZone.area) {
				profile.zone = mZone.area.code;
			}
			profile.cityText = mZone.city.district;
		}
		if(isCredit){
			profile.zhengjianNumber = idCard;
		}

		profile.gender=gender.isEnabled()?"1":"0";
		profile.mobile = phone;
		UpdateProfile update = new UpdateProfile(mActivity);
		int userId = SportsApp.mAppInstance.mAccount.mUser.id;
		// Sends the partial profile for the current user id. The null second argument goes to
		// UpdateProfile unchanged, and mCallback receives the outcome.
		update.update(profile, null, userId, mCallback);
	}


	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean ifSuccess, String result) {
			// On success it shows a toast, then replaces and saves the account user only when the
			// reply's "user" object parses. The finally block hides the keyboard and finishes even
			// if parsing throws.
			if (ifSuccess) {
				Toast.makeText(mActivity, R.string.message_update_success,
						Toast.LENGTH_SHORT).show();
				try {
					JSONObject json_result = new JSONObject(result);
					User mUser = null;
					JSONObject user_json = json_result.optJSONObject("user");
					if (user_json != null) {
						mUser = User.createFromJson(user_json);
					}
					if (mUser != null) {
						SportsApp.mAppInstance.mAccount.mUser = mUser;
						SportsApp.mAppInstance.mAccount.saveUser(mUser);
					}
				} catch (Exception e) {
					LocalLog.e(TAG, "exception", e);
				}finally{
					Utils.hideSystemKeyBoard(UserInfoCompleteActivity.this, mEditText_RealName);
					finish();
				}
			} else {
				// On failure it shows an alert. Its button hides the keyboard and closes the
				// screen, so nothing entered is kept.
				SubmitDialogHelper.getDialog(mActivity, R.string.alert,
						R.string.message_submit_fail, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.hideSystemKeyBoard(UserInfoCompleteActivity.this, mEditText_RealName);
						finish();
					}
				}).show();
			}
		}
	};
}
