/*
 * Registers a user by mobile number in two steps: completing the slide sends the number to the
 * validateMobile endpoint and starts the slider's countdown, and the button then sends the number
 * with the SMS code to registerByCaptcha. Both requests go through the one shared Load, which
 * posts with a progress dialog. Each response is first read as DTOBase and is read again as
 * ResultMobileRegister only when isOk holds. Validation can return candidate accounts of type "1",
 * which open MobileRegisterFailedActivity. A successful registration saves the returned user's
 * credentials, logs in and then shows a dialog that moves on through a URL intent.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultMobileRegister;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.SlideVerifyLayout;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 手机注册或者验证码注册
 */
public class MobileRegisterActivity extends Activity {
	/**
	 * 手机号
	 */
	private EditText mobilePhone;
	/**
	 * 验证码
	 */
	private EditText verifyCode;
	/**
	 * TitleBar
	 */
	private TitleBarView titleBar;
	/**
	 * 验证码注册按钮
	 */
	private Button code;
	/**
	 * 第一步 获取视图
	 */
	private View step1;

	/**
	 * Shared by every request on this screen and configured at the end of onCreate, before any
	 * click or slide can reach it.
	 */
	private Load mLoad;
	/**
	 * 滑动解锁View
	 */
	private SlideVerifyLayout mSlideLayout;

	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "EVENT_REGISTER");
		setContentView(R.layout.mobile_register);

		step1 = findViewById(R.id.step1);
		mobilePhone = (EditText) findViewById(R.id.mobile_phone);
		verifyCode = (EditText) findViewById(R.id.verify_code);
		mSlideLayout = (SlideVerifyLayout) findViewById(R.id.drag_view);
		// Only the phone field gets this watcher, so typing clears the phone error but not one set
		// on the code field.
		mobilePhone.addTextChangedListener(new MyTextWatcher(mobilePhone));
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("注册手机号");
		titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		code = (Button) findViewById(R.id.btn_get_code);
		code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerWithCode();
			}
		});

		// Fires only once the user has completed the slide. On a bad number, getCode2 resets the
		// slider so the slide can be repeated.
		mSlideLayout.setListener(new SlideVerifyLayout.OnSlideSucceedListener() {
			@Override
			public void onSucceed() {
				getCode2();
			}
		});

		// Shows a progress dialog while a request runs and sends every request as POST. Both
		// request classes below build their whole path from their fields, so no body is needed for
		// them.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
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

	/**
	 * Clears a pending error as soon as the watched field changes. It also swaps in a left
	 * drawable when the field carries a tag.
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText edit;

		public MyTextWatcher(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the error and setting the colour are exclusive. After an error, the first
			// keystroke only removes the error and keeps the error colour. The colour changes only
			// on the next keystroke.
			if (edit.getError() != null) {
				edit.setError(null);
			} else {
				edit.setTextColor(0xff228ece);
			}
			// When a tag is present, it must be an int array with at least three entries. Only its
			// third entry is used, as the left compound drawable, and the other three sides are
			// cleared.
			Object tag = edit.getTag();
			if (tag != null) {
				int[] drawables = (int[]) tag;
				edit.setCompoundDrawablesWithIntrinsicBounds(drawables[2], 0,
						0, 0);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * 获取验证码
	 */
	class ValidateMobile extends JSONRequest {
		/**
		 * Appended to the path as typed. It is set by getCode2 after the 11-character check.
		 */
		public String phone;

		public ValidateMobile() {
			setmRequestPath("/external/users/validateMobile/");
		}

		@Override
		public String requestPath() {
			// For a phone of "1" followed by ten digits, the path is
			// "/external/users/validateMobile/" followed by those eleven characters.
			StringBuffer sb = new StringBuffer(getmRequestPath());
			sb.append(phone);
			return sb.toString();
		}
	}

	/**
	 * 验证码注册
	 */
	class RegisterByCode extends JSONRequest {
		public String phone;
		public String code;

		public RegisterByCode() {
			setmRequestPath("/external/users/registerByCaptcha/");
		}

		@Override
		public String requestPath() {
			StringBuffer sb = new StringBuffer(getmRequestPath());
			// For phone P and code C, the path becomes "/external/users/registerByCaptcha/P/C",
			// matching the mobile/captcha order the endpoint takes.
			sb.append(phone).append("/").append(code);
			return sb.toString();
		}

	}

	/**
	 * 
	 * Method Name: getCode <br>
	 * Description: 获取动态短信密码 <br>
	 */
	private void getCode() {
		String phone = mobilePhone.getText().toString();
		if (TextUtils.isEmpty(phone) || phone.length() != 11
				|| !phone.startsWith("1")) {
			mobilePhone.setError("请输入正确的手机号码");
			mobilePhone.setTextColor(0xffe83a31);
			return;
		}

		MobileRegister mr = new MobileRegister(MobileRegisterActivity.this);
		mr.mobile = phone;
		mLoad.load(mr, new ICallback() {
			@Override
			public void callback(boolean success, String output) {
				DTOBase base = new Gson().fromJson(output,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base.isOk()) {
					ResultMobileRegister resultRegister = new Gson().fromJson(
							output, new TypeToken<ResultMobileRegister>() {
							}.getType());
					if (null == resultRegister.getData()) {
						new AlertDialog.Builder(MobileRegisterActivity.this)
								.setTitle("请等待。。。")
								.setMessage(resultRegister.getMsg())
						        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        dialog.dismiss();
							        }
						        }).create().show();

					} else if (resultRegister.getData().getType()
							.equals("1")) {
						Intent i = new Intent(MobileRegisterActivity.this,
								MobileRegisterFailedActivity.class);
						i.putExtra(
								"list",
								new Gson().toJson(resultRegister.getData()
										.getResult()));
						startActivity(i);
					} else {
						SportsApp.mAppInstance.mAccount.saveLogin(0,
								resultRegister.getData().getUser().getMobile(),
								resultRegister.getData().getUser()
										.getPassword(), System
										.currentTimeMillis());
						SportsApp.mAppInstance.mAccount.autoLogin(null);
						new AlertDialog.Builder(MobileRegisterActivity.this)
								.setTitle("请等待。。。")
								.setMessage(resultRegister.getData().getMessage())
						        .setPositiveButton("开启赛事之旅", new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        Utils.hideSystemKeyBoard(MobileRegisterActivity.this,mobilePhone);
								        Intent intent = CommonIntent.url("eldarix://hpp/");
								        startActivity(intent);
							        }
						        }).create().show();

					}
				}
			}
		});

	}

	/*
	 * 获取手机验证码(滑动解锁后开始倒计时)
	 */
	private void getCode2() {
		String phone = mobilePhone.getText().toString();
		// Only the length and the first character are checked. "1" plus ten more characters
		// passes, while a ten-character entry or one starting with another digit is rejected.
		if (TextUtils.isEmpty(phone) || phone.length() != 11
				|| !phone.startsWith("1")) {
			mobilePhone.setError("请输入正确的手机号码");
			mobilePhone.setTextColor(0xffe83a31);
			// Without this reset, the slider would stay in its completed state after a rejected
			// number, and the user could not slide again.
			mSlideLayout.resetView();
			return;
		}

		ValidateMobile vm = new ValidateMobile();
		vm.phone = phone;
		mLoad.load(vm, new ICallback() {
			@Override
			public void callback(boolean success, String output) {
				// Read once as the base DTO only to test isOk. When that fails, nothing else
				// happens: no dialog, no countdown and no slider reset.
				DTOBase base = new Gson().fromJson(output,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base.isOk()) {
					try {
						// 滑动经过注册查询,返回备选帐号,没有返回获取验证码成功与验证码，需要用户输入隐式登录
						ResultMobileRegister resultRegister = new Gson()
								.fromJson(output,
										new TypeToken<ResultMobileRegister>() {
										}.getType());
						// No data means the server sent only a message. The countdown starts here,
						// and the return keeps the later startCountDown from running a second
						// time.
						if (null == resultRegister.getData()) {
							new AlertDialog.Builder(MobileRegisterActivity.this)
									.setTitle("请等待。。。")
									.setMessage(resultRegister.getMsg())
							        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(DialogInterface dialog, int which) {
									        dialog.dismiss();
								        }
							        }).create().show();
							mSlideLayout.startCountDown();
							return;
						} else if (resultRegister.getData().getType()
								.equals("1")) {
							// Type "1" carries a list of existing accounts, which is passed on as
							// JSON under "list" for MobileRegisterFailedActivity to decode.
							// Control then falls through to the countdown below.
							Intent i = new Intent(MobileRegisterActivity.this,
									MobileRegisterFailedActivity.class);
							i.putExtra(
									"list",
									new Gson().toJson(resultRegister.getData()
											.getResult()));
							startActivity(i);
						}
					} catch (Exception e) {
					}
					// Reached for every isOk response that has data, whatever its type, and also
					// after an exception while reading it.
					mSlideLayout.startCountDown();
				}

			}
		});

	}

	/**
	 * 使用验证码和手机号注册一个用户 <br>
	 * Port：/external/users/registerByCaptcha/{mobile}/{captcha}<br>
	 * Params: mobile: 手机号 captcha: 短信验证码<br>
	 * Method Name: registerWithCode <br>
	 * Description: 验证码注册 <br>
	 */
	private void registerWithCode() {
		final String phone = mobilePhone.getText().toString();
		String code = verifyCode.getText().toString();
		if (TextUtils.isEmpty(phone) || phone.length() != 11
				|| !phone.startsWith("1")) {
			mobilePhone.setError("请输入正确的手机号码");
			mobilePhone.setTextColor(0xffe83a31);
			return;
		}
		// The code must have at least six characters, and longer codes are accepted. For example,
		// "12345" is rejected here without a request.
		if (TextUtils.isEmpty(code) || code.length() < 6) {
			verifyCode.setError("请输入短信验证码");
			verifyCode.setTextColor(0xffe83a31);
			return;
		}

		// The path is built from these two fields in RegisterByCode.requestPath, so both must be
		// set before load.
		RegisterByCode rbc = new RegisterByCode();
		rbc.phone = phone;
		rbc.code = code;
		mLoad.load(rbc, new ICallback() {

			@Override
			public void callback(boolean success, String output) {
				DTOBase base = new Gson().fromJson(output,
						new TypeToken<DTOBase>() {
						}.getType());

				if (base.isOk()) {
					ResultMobileRegister resultRegister = new Gson().fromJson(
							output, new TypeToken<ResultMobileRegister>() {
							}.getType());

					// A response without data is treated as a refusal: its msg is shown and
					// nothing is saved.
					if (null == resultRegister.getData()) {
						new AlertDialog.Builder(MobileRegisterActivity.this)
								.setTitle("请等待。。。")
								.setMessage(resultRegister.getMsg())
						        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        dialog.dismiss();
							        }
						        }).create().show();
						return;
					} else {
						// 注册成功，需要隐式登陆
						SportsApp.mAppInstance.mAccount.saveLogin(0,
								resultRegister.getData().getUser().getMobile(),
								resultRegister.getData().getUser()
										.getPassword(), System
										.currentTimeMillis());
						SportsApp.mAppInstance.mAccount.autoLogin(null);
						new AlertDialog.Builder(MobileRegisterActivity.this)
								.setTitle("请等待。。。")
								.setMessage(resultRegister.getData().getMessage())
						        .setPositiveButton("开启赛事之旅", new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        // This activity is not finished here, so Back from the
								        // opened screen returns to the registration form.
								        Utils.hideSystemKeyBoard(MobileRegisterActivity.this,mobilePhone);
								        Intent intent = CommonIntent.url("eldarix://hpp/");
								        startActivity(intent);
							        }
						        }).create().show();
					}
				}
			}
		});

	}
}
