/*
 * Runs the email sign-up screen: it collects a user name, a password typed twice, an email
 * address, a gender and an optional avatar picture, then sends them to the server through
 * Register. onSubmit checks the fields in a fixed order, stops at the first bad one and marks it
 * through updateEditTextStyle, while MyTextWatcher clears that mark as soon as the user types
 * again. The avatar comes from CameraHelper and onActivityResult, which sets mHasAvater so that
 * the gender toggle stops swapping in the default male or female picture. A successful
 * registration logs the user in and opens the profile-completion screen, and that screen's result
 * can close this one.
 */
package com.eldarix.happypingpang.android.activities.user;

import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoCompleteActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Register;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.KeyboardUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.Constant;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";

	private EditText mEditText_UserName;
	private EditText mEditText_Password;
	private EditText mEditText_PasswordVerity;
	private EditText mEditText_Email;

	private TextView mTextView_GenderIcon;

	private RelativeLayout mRelativeLayout_Content;
	private ImageView mImageView_Head;
	private ImageView mImageView_Camera;

	/**
	 * Holds this same instance, so the anonymous callbacks and helpers below can reach the
	 * activity.
	 */
	private RegisterActivity mActivity;

	/**
	 * Latest picture source, set by CameraHelper's pictureUriResult or by a camera or gallery
	 * result; it is reused as the crop source and is passed back by finishOnBack.
	 */
	private Uri mUri;

	private CameraHelper mCameraHelper;

	private static final int REQUEST_CROP = 22;
	private static final int REQUEST_BACK = 100;
	/**
	 * Becomes true only once a picked or cropped bitmap is shown; after that the gender toggle and
	 * submit stop using the default avatar drawables.
	 */
	private boolean mHasAvater = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "EVENT_REGISTER");
		setContentView(R.layout.register);
		mActivity = this;
		init();
	}

	private void init() {
		findViews();
		setListeners();
		// The anonymous subclass only records the URI that CameraHelper hands back, so that
		// onActivityResult can fall back to it when the returned Intent carries none.
		mCameraHelper = new CameraHelper(mActivity) {

			@Override
			protected void pictureUriResult(Uri uri) {
				mUri = uri;
			}

		};
		// Male is preselected, so an untouched form registers with gender 1.
		mTextView_GenderIcon.setSelected(true);
		new NaviHelper(mActivity, TAG);
		updateAvater(true);
	}

	/**
	 * Stores the gender as the selected state of the icon, which onSubmit reads later; the head
	 * image is replaced only while no real avatar has been chosen.
	 */
	private void updateAvater(boolean ifMale) {
		mTextView_GenderIcon.setSelected(ifMale);
		if (!mHasAvater) {
			mImageView_Head.setImageResource(ifMale ? R.drawable.avater_male
					: R.drawable.avater_female);
		}
	}

	private List<Integer> getList() {
		int[] images = { R.drawable.avater_male, R.drawable.avater_female };
		List<Integer> list = new ArrayList<Integer>();
		for (int image : images) {
			list.add(image);
		}
		return list;
	}

	private void findViews() {
		TitleBarView title = (TitleBarView) findViewById(R.id.titlebar);
		title.setTitle("邮箱注册");
		title.setCancel("返回", this);
		title.setSubmit(getString(R.string.submit), this);

		mEditText_UserName = (EditText) findViewById(R.id.edit_user_name);
		// Each tag is the int[] icon set that MyTextWatcher and updateEditTextStyle index into;
		// both password fields share one set.
		mEditText_UserName.setTag(Constant.INPUT_USERNAME_ICON);
		mEditText_UserName
				.addTextChangedListener(new MyTextWatcher(mEditText_UserName));

		mEditText_Password = (EditText) findViewById(R.id.edit_pwd);
		mEditText_Password.setTag(Constant.INPUT_PASSWD_ICON);
		mEditText_Password
				.addTextChangedListener(new MyTextWatcher(mEditText_Password));

		mEditText_PasswordVerity = (EditText) findViewById(R.id.edit_pwd_verify);
		mEditText_PasswordVerity.setTag(Constant.INPUT_PASSWD_ICON);
		mEditText_PasswordVerity
				.addTextChangedListener(new MyTextWatcher(
						mEditText_PasswordVerity));

		mEditText_Email = (EditText) findViewById(R.id.edit_email);
		mEditText_Email.setTag(Constant.INPUT_EMAIL_ICON);
		mEditText_Email.addTextChangedListener(new MyTextWatcher(mEditText_Email));

		mImageView_Camera = (ImageView) findViewById(R.id.iv_camera);
		mImageView_Head = (ImageView) findViewById(R.id.iv_head);
		mTextView_GenderIcon = (TextView) findViewById(R.id.tv_gender_icon);

		mImageView_Head.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setListeners() {
		mImageView_Camera.setOnClickListener(this);
		mTextView_GenderIcon.setOnClickListener(this);
		findViewById(R.id.use_phone).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redirects an already logged-in user to the main activity, clearing the activities above
		// it; this activity itself is not finished here.
		if (SportsApp.mAppInstance.isLogined()) {
			Intent intent = new Intent(this, HppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Camera) {
			onCamera();
		} else if (v == mTextView_GenderIcon || v == mImageView_Head) {
			updateAvater(!mTextView_GenderIcon.isSelected());
		} else {
			switch (v.getId()) {
			case R.id.submit:
				onSubmit();
				break;

			case R.id.cancel:
				onBackPressed();
				break;

			case R.id.use_phone:
				// Finishes before starting the phone sign-up screen, so going back from there
				// skips this form.
				finish();
				startActivity(new Intent(this, MobileRegisterActivity.class));
				break;
			}
		}
	}

	/**
	 * Resets one field's error look whenever its text changes, so a mark set by onSubmit lasts
	 * only until the next edit.
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText edit;

		public MyTextWatcher(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A field that has an error has its error cleared first; the text colour is only reset
			// on later edits, when no error is present.
			if (edit.getError() != null) {
				edit.setError(null);
			} else {
				edit.setTextColor(-14512434);
			}
			Object tag = edit.getTag();
			if (tag != null) {
				int[] draw = (int[]) tag;
				// Index 2 of the tag's icon set is the icon shown while typing.
				edit.setCompoundDrawablesWithIntrinsicBounds(draw[2], 0, 0, 0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Applies states[type] as the left icon; type 1 is the error style with an error colour and an
	 * optional message, and every other type clears the error and restores the normal colour.
	 * Every call in onSubmit passes 1.
	 */
	private void updateEditTextStyle(int type, EditText view, int[] states,
			String errMsg) {

		view.setCompoundDrawablesWithIntrinsicBounds(states[type], 0, 0, 0);

		switch (type) {
		case 1:
			view.setTextColor(-1557967);
			if (!TextUtils.isEmpty(errMsg)) {
				view.setError(errMsg);
			}
			break;

		default:
			view.setError(null);
			view.setTextColor(-14512434);
			break;
		}
	}

	/**
	 * Checks the fields in this order: name, password, confirmation, match, email. Only the first
	 * failing field is marked and given focus, so the user fixes one problem per tap of submit.
	 */
	private void onSubmit() {
		String userName = mEditText_UserName.getText().toString().trim();
		if (userName != null && userName.length() > 0) {
			String pwd = mEditText_Password.getText().toString().trim();
			if (pwd != null && pwd.length() > 0) {
				String pwdVerify = mEditText_PasswordVerity.getText().toString()
						.trim();
				if (pwdVerify != null && pwdVerify.length() > 0) {
					if (!pwd.equals(pwdVerify)) {
						updateEditTextStyle(1, mEditText_PasswordVerity,
								Constant.INPUT_PASSWD_ICON,
								getString(R.string.message_passwords_unmatch));
						mEditText_PasswordVerity.requestFocus();
					} else {
						String email = mEditText_Email.getText().toString()
								.trim();
						if (email != null && email.length() > 0) {
							int index = email.indexOf('@');
							// Requires at least one character before the '@' and at least two
							// after it; for example, "a@bc" has '@' at index 1, which is less than
							// 4 - 2, so it passes, while "a@b" fails because 1 is not less than 1,
							// and "@bc" fails because the index is 0.
							if (index > 0 && index < email.length() - 2) {
								MobclickAgent.onEvent(this, "EVENT_REGISTER");

								Bitmap bmp = null;
								// A chosen avatar is taken from the image view only if it is a
								// BitmapDrawable; otherwise bmp stays null and is sent that way.
								if (mHasAvater) {
									Drawable drawable = mImageView_Head
											.getDrawable();
									if (drawable != null
											&& drawable instanceof BitmapDrawable) {
										bmp = ((BitmapDrawable) drawable)
												.getBitmap();
									}
								} else {
									int bmpId = R.drawable.avater_male;
									if (!mTextView_GenderIcon.isSelected()) {
										bmpId = R.drawable.avater_female;
									}
									bmp = BitmapFactory.decodeResource(
											getResources(), bmpId);
								}

								// Selected means male and is sent as 1; female is sent as 0.
								int gender = mTextView_GenderIcon.isSelected() ? 1
										: 0;

								Register registerUtils = new Register(mActivity);
								registerUtils.onRegister(userName, pwd,
										pwdVerify, email, bmp, gender,
										new ICallback() {

											@Override
											public void callback(
													boolean ifSuccess,
													String result) {
												// A failed registration is ignored here and leaves
												// the form as it is.
												if (ifSuccess) {
													final AccountHelper account = SportsApp.mAppInstance.mAccount;
													if (account != null) {
														Map<String, String> map = new HashMap<String, String>();
														map.put("if_new_user",
																String.valueOf(false));
														map.put("register_user_name", mEditText_UserName
																.getText()
																.toString()
																.trim());
														account.save(map);
													}

													try {
														// Reads the "user" object from the server's JSON
														// reply, stamps the login time and stores it as the
														// logged-in user; if parsing throws, the stack trace
														// is printed and no screen is opened.
														account.mUser = User
																.createFromJson(new JSONObject(
																		result)
																		.optJSONObject("user"));
														account.mUser.loggedDatetime = new Date();
														SportsApp.mAppInstance.mAccount
																.updateLogin(SportsApp.mAppInstance.mAccount.mUser);
														String userName = mEditText_UserName
																.getText()
																.toString()
																.trim();
														String password = mEditText_Password
																.getText()
																.toString()
																.trim();
														Intent intent = new Intent(
																mActivity,
																UserInfoCompleteActivity.class);
														// When the caller asked for "will_back", the profile
														// screen is started for a result so that
														// onActivityResult can close this form too;
														// otherwise it is simply started on top.
														if (getIntent()
																.getBooleanExtra(
																		"will_back",
																		false)) {
															intent.putExtra(
																	"will_back",
																	true);
															startActivityForResult(
																	intent,
																	REQUEST_BACK);
														} else {
															startActivity(intent);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
							} else {
								updateEditTextStyle(
										1,
										mEditText_Email,
										Constant.INPUT_EMAIL_ICON,
										getString(R.string.message_email_format_error));
								mEditText_Email.requestFocus();
							}

						} else {
							updateEditTextStyle(
									1,
									mEditText_Email,
									Constant.INPUT_EMAIL_ICON,
									getString(R.string.message_email_format_error));
							mEditText_Email.requestFocus();
						}
					}
				} else {
					updateEditTextStyle(1, mEditText_PasswordVerity,
							Constant.INPUT_PASSWD_ICON,
							getString(R.string.message_password_empty));
					mEditText_PasswordVerity.requestFocus();
				}
			} else {
				updateEditTextStyle(1, mEditText_Password,
						Constant.INPUT_PASSWD_ICON,
						getString(R.string.message_password_empty));
				mEditText_Password.requestFocus();
			}
		} else {
			updateEditTextStyle(1, mEditText_UserName,
					Constant.INPUT_USERNAME_ICON,
					getString(R.string.message_username_empty));
			mEditText_UserName.requestFocus();
		}
	}

	/**
	 * Hands the entered name, password and picture URI back to whoever started this activity, with
	 * the result code REQUEST_BACK (100) instead of RESULT_OK, and then closes.
	 */
	public void finishOnBack() {
		Intent intent = getIntent();
		intent.putExtra("user_name", mEditText_UserName.getText().toString()
				.trim());
		intent.putExtra("password", mEditText_Password.getText().toString()
				.trim());
		if (mUri != null) {
			intent.putExtra("user_head", mUri.toString());
		}
		setResult(REQUEST_BACK, intent);
		finish();
	}

	private void onCamera() {
		mCameraHelper.showCamera();
	}

	@Override
	public void onBackPressed() {
		// A visible camera cover takes the back press first and is only hidden; the activity stays
		// open.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			boolean ifLogout = getIntent().getBooleanExtra("if_logout", false);
			// Started with "if_logout", going back returns to the main activity instead of just
			// closing this one.
			if (ifLogout) {
				Intent intent = new Intent();
				intent.setClass(mActivity, HppActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are only passed on to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == CameraHelper.REQUEST_CAMERA
					|| requestCode == CameraHelper.REQUEST_GALLERY) {
				// 获得图片文件的uri
				Uri uri = ImageUtils.getUri(mActivity, data);

				// If no URI can be read from the result, mUri keeps the value CameraHelper stored
				// earlier.
				if (uri != null) {
					mUri = uri;
				}

				int width = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_width);
				int height = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_height);
				Intent intent = CommonIntent.getImageClipIntent(mUri, width,
						height);

				// Uses the system crop screen when some activity can handle the crop intent;
				// otherwise the image is decoded and cut to the portrait size in-process.
				boolean ifBeHandled = ifBeHandled(intent);
				if (ifBeHandled) {
					startActivityForResult(intent, REQUEST_CROP);
				} else {
					try {
						Bitmap bmp = ImageUtils.getBitmap(mActivity, mUri);
						bmp = ImageUtils.cropBitmap(bmp, width, height);

						mImageView_Head.setVisibility(View.VISIBLE);
						mImageView_Head.setImageBitmap(bmp);
						mHasAvater = true;
					} catch (FileNotFoundException e) {
						LocalLog.e(TAG, "file not found", e);
					} catch (IOException e) {
						LocalLog.e(TAG, "read file exception", e);
					}
				}

			} else if (requestCode == REQUEST_CROP) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					// The crop screen is expected to return the cropped bitmap in the "data"
					// extra; a missing bundle or bitmap leaves the avatar as it was.
					Bitmap bmp = bundle != null ? bundle
							.getParcelable("data") : null;

					if (bmp != null) {
						LocalLog.i(TAG,
								"width = " + bmp.getWidth() + ", height = "
										+ bmp.getHeight());
						mImageView_Head.setVisibility(View.VISIBLE);
						mImageView_Head.setImageBitmap(bmp);
						mHasAvater = true;
					}
				}
			} else if (requestCode == REQUEST_BACK) {
				setResult(RESULT_OK);
				finish();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when at least one installed activity matches the intent.
	 */
	private boolean ifBeHandled(Intent intent) {
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Hides the soft keyboard, using the name field's window, before the activity stops.
		KeyboardUtils.hideKeyboard(mActivity, mEditText_UserName);
		super.onStop();
	}
}
