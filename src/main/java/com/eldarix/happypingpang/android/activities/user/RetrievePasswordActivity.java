/*
 * Drives a two-step password recovery screen: step one identifies the account from a username
 * passed in the launching Intent or from a typed phone number, and step two collects an SMS
 * captcha and a new password. findPasswd posts the identifiers to the server and, depending on
 * whether the response data holds "find", "unique" or "many", it shows the bound-phone question,
 * jumps to step two, or sends the candidate accounts to PWSystemHintActivity, whose answer returns
 * through onActivityResult. The chosen account is kept in current and read by showStep2, the owner
 * button and confirmReset. Which of the step1_1, step1_2, step2_1 and step2_2 panels is visible is
 * the only record of the current step, and the back button decides where to go from it.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class RetrievePasswordActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Set true once a username lookup returns a "find" account; the back button then returns from
	 * step two to the bound-phone question instead of the phone input or the account chooser.
	 */
	private boolean hasBindPhone = false;

	/**
	 * Serializable so that a list of these can travel as an Intent extra to PWSystemHintActivity
	 * and a single chosen one can come back as EXTRA_RESULT.
	 */
	public static class UserBean implements Serializable {

		private static final long serialVersionUID = 1L;

		String mobile;
		String name;
		String id;
	}

	public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
	private Load mLoad;
	/**
	 * Candidate accounts from the latest lookup response; cleared at the start of every findPasswd
	 * callback and reused by the back button to reopen the chooser.
	 */
	private ArrayList<UserBean> userBeans = new ArrayList<RetrievePasswordActivity.UserBean>();

	private static final int REQUESTCODE_USER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Button_RetrievePassword");
		setContentView(R.layout.retrieve_pwd);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		init();
		// init must already have run because findPasswd reads phone_no1. With a username the
		// lookup starts at once; without one the phone panel is shown and step1_next starts it.
		name = getIntent().getStringExtra(EXTRA_USERNAME);
		if (TextUtils.isEmpty(name)) {
			step1_2.setVisibility(View.VISIBLE);
		} else {
			findPasswd();
		}
	}

	/**
	 * optString returns "" for absent keys, so a parsed bean holds empty strings rather than
	 * nulls; only a null object yields null.
	 */
	private UserBean parseUserBean(JSONObject json) {
		if (json == null) {
			return null;
		} else {
			UserBean bean = new UserBean();
			bean.id = json.optString("id");
			bean.name = json.optString("username");
			bean.mobile = json.optString("mobile");
			return bean;
		}
	}

	private void findPasswd() {
		String mobile = phone_no1.getText().toString();
		// With neither identifier there is nothing to search by, so no request is sent and no
		// message is shown.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mobile)) {
			return;
		}
		final FindPasswd r = new FindPasswd();
		r.username = name;
		r.mobile = mobile;
		mLoad.load(r, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				Log.i("ddd", "  " + result);
				userBeans.clear();
				String msg = getString(R.string.server_error);
				try {
					JSONObject res = new JSONObject(result);
					if (res.optInt("code") == 1) {
						JSONObject data = res.optJSONObject("data");
						// Taken when only one identifier was sent. On the first call from onCreate
						// phone_no1 is still empty, so only the username goes out; sending both
						// happens when a named user reaches the phone panel and taps next, which
						// falls through to the code below.
						if (TextUtils.isEmpty(r.username)
								|| TextUtils.isEmpty(r.mobile)) {
							if (!TextUtils.isEmpty(r.username)) {
								// Username known but the server returned null data: its message is
								// shown and the user falls back to typing a phone number.
								if (res.isNull("data")) {
									Toast.makeText(
											RetrievePasswordActivity.this,
											res.optString("msg"),
											Toast.LENGTH_LONG).show();
									step1_2.setVisibility(View.VISIBLE);
								} else {
									// A "find" entry means the account has a bound phone, so the
									// user is asked whether that number can receive SMS before
									// choosing owner or not_owner.
									if (data.has("find")) {
										hasBindPhone = true;
										step1_1.setVisibility(View.VISIBLE);
										current = parseUserBean(data
												.getJSONObject("find"));
										step1_des.setText(Html
												.fromHtml("您绑定的手机号<font color='#228ece'>"
														+ current.mobile
														+ "</font>目前能不能接收短信"));
									} else {
										step1_2.setVisibility(View.VISIBLE);
									}
								}
							} else if (!TextUtils.isEmpty(r.mobile)) {
								if (res.isNull("data")) {
									Toast.makeText(
											RetrievePasswordActivity.this,
											res.optString("msg"),
											Toast.LENGTH_LONG).show();
									return;
								} else {
									// Mobile only: "unique" gives one account and "many" an array.
									// The chooser opens even when neither key is present and the
									// list is empty.
									if (data.has("unique")) {
										userBeans.add(parseUserBean(data
												.getJSONObject("unique")));
									} else if (data.has("many")) {
										JSONArray array = data
												.getJSONArray("many");
										for (int i = 0; i < array.length(); i++) {
											userBeans.add(parseUserBean(array
													.getJSONObject(i)));
										}
									}
									Intent i = new Intent(
											RetrievePasswordActivity.this,
											PWSystemHintActivity.class);
									i.putExtra("EXTRA_USERBEAN", userBeans);
									startActivityForResult(i, REQUESTCODE_USER);
								}

							}
							// Returns so that the generic error toast at the end of the callback
							// is not shown after a handled response.
							return;
						}
						if (res.isNull("data")) {
							Toast.makeText(RetrievePasswordActivity.this,
									res.optString("msg"), Toast.LENGTH_LONG)
									.show();
							return;
						}
						// Both identifiers sent: a direct "find" match skips the chooser and opens
						// step two with codeSent true, which starts the 60-second resend
						// countdown.
						if (data.has("find")) {
							current = parseUserBean(data.getJSONObject("find"));
							showStep2(false, true);
						} else {
							if (data.has("unique")) {
								userBeans.add(parseUserBean(data
										.getJSONObject("unique")));
							} else if (data.has("many")) {
								JSONArray array = data.getJSONArray("many");
								for (int i = 0; i < array.length(); i++) {
									userBeans.add(parseUserBean(array
											.getJSONObject(i)));
								}
							}
							// Unlike the mobile-only branch, the chooser opens here only when at
							// least one account came back; otherwise the screen stays as it is and
							// no message is shown.
							if (userBeans.size() > 0) {
								Intent i = new Intent(
										RetrievePasswordActivity.this,
										PWSystemHintActivity.class);
								i.putExtra("EXTRA_USERBEAN", userBeans);
								i.putExtra("EXTRA_USERNAME", name);
								startActivityForResult(i, REQUESTCODE_USER);
							}
						}

						return;
					} else {
						// A code other than 1 replaces the default error with the server's msg; a
						// parse failure keeps server_error.
						msg = res.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(RetrievePasswordActivity.this, msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_USER:
			if (resultCode == Activity.RESULT_OK) {
				// OK with an Intent: the chosen account opens step two if EXTRA_RESULT holds one.
				// OK without an Intent opens the QQ contact panel instead.
				if (data != null) {
					current = (UserBean) data
							.getSerializableExtra("EXTRA_RESULT");
					if (current != null) {
						showStep2(false, false);
					}
					return;
				} else {
					showStep2(true, false);
				}
			} else {
				// Any non-OK result, such as backing out of the chooser, drops the selection and
				// returns to the phone panel with the step-one title.
				current = null;
				step2_1.setVisibility(View.GONE);
				step2_2.setVisibility(View.GONE);
				step1_2.setVisibility(View.VISIBLE);

				titleBar.setTitle("找回密码(1/2)");

				return;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Hides all four panels first so that only the chosen step-two panel is shown. On the QQ path
	 * the back button becomes a close button that finishes the activity. The phone field prefers
	 * the typed number and uses current.mobile only when nothing was typed.
	 */
	private void showStep2(boolean gotoQQ, boolean codeSent) {
		step1_1.setVisibility(View.GONE);
		step1_2.setVisibility(View.GONE);
		step2_1.setVisibility(View.GONE);
		step2_2.setVisibility(View.GONE);
		titleBar.setTitle("找回密码(2/2)");

		if (gotoQQ) {
			step2_2.setVisibility(View.VISIBLE);
			titleBar.setLeft(R.drawable.guanbi_, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			step2_1.setVisibility(View.VISIBLE);
			if (codeSent) {
				// Sends 60 as arg1; the handler decrements before displaying, so the first visible
				// value is 59.
				mHandler.obtainMessage(MSG_CODE, 60, 0).sendToTarget();
			}
			String no = phone_no1.getText().toString();
			if (!TextUtils.isEmpty(no)) {
				phone_no.setText(no);
			} else {
				if (current != null) {
					phone_no.setText(current.mobile);
				}
			}
		}
	}

	private String name;
	private View step1_1;
	private View step1_2;
	private View step2_1;
	private EditText phone_no1;
	private TextView phone_no;
	private TextView get_code;
	private EditText code;
	private EditText new_pw;
	private EditText new_re_pw;
	private Button submit;
	private Button step1_next;
	private TextView step1_des;
	private UserBean current;
	private ImageTitleBarView titleBar;
	private View step2_2;

	private static final int MSG_CODE = 1;

	// Counts down the captcha resend delay once per second
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE:
				// Each message shows one second fewer and re-posts itself after 1000 ms. When arg1
				// is 1, left becomes 0, the text switches to resend and nothing more is queued, so
				// hasMessages(MSG_CODE) turns false and get_code taps work again.
				int left = msg.arg1;
				left--;
				if (left == 0) {
					get_code.setText("重新发送");
					get_code.setSelected(true);
				} else {
					get_code.setText("已发" + left + "秒");
					get_code.setSelected(false);
					sendMessageDelayed(
							obtainMessage(MSG_CODE, left, 0),
							1000);
				}
				break;

			default:
				break;
			}
		};
	};
	private TextWatcher phoneWather = new TextWatcher() {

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
			// Only the length is checked: 11 or more characters enables next, and the content is
			// not validated.
			step1_next.setEnabled(phone_no1.getText().length() >= 11);
		}
	};
	private TextWatcher submitWather = new TextWatcher() {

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
			// Submit is enabled only when the captcha is exactly 6 characters, the new password is
			// at least 6, and both password entries match. The watcher is on all three fields, so
			// any edit re-checks all of them.
			if (code.getEditableText().length() == 6
					&& new_pw.getText().length() >= 6
					&& TextUtils.equals(new_pw.getText().toString(), new_re_pw
							.getText().toString())) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}

		}
	};

	private void init() {
		findViewById(R.id.not_owner).setOnClickListener(this);
		// not_owner starts preselected; its tap still goes straight to the QQ panel, not a toggle.
		findViewById(R.id.not_owner).setSelected(true);
		findViewById(R.id.owner).setOnClickListener(this);
		step1_1 = findViewById(R.id.step1_1);
		step1_2 = findViewById(R.id.step1_2);
		step2_1 = findViewById(R.id.step2_1);
		step2_2 = findViewById(R.id.step2_2);
		phone_no1 = (EditText) findViewById(R.id.phone_no1);
		phone_no = (TextView) findViewById(R.id.phone_no);
		step1_next = (Button) findViewById(R.id.step1_next);
		step1_next.setOnClickListener(this);
		step1_des = (TextView) findViewById(R.id.step1_des);
		get_code = (TextView) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
		code = (EditText) findViewById(R.id.code);
		new_pw = (EditText) findViewById(R.id.new_pw);
		new_re_pw = (EditText) findViewById(R.id.new_re_pw);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);

		titleBar = (ImageTitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("找回密码(1/2)");
		titleBar.setLeft(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the captcha panel, back returns along the path taken: to the bound-phone
				// question, to the phone panel when no candidates exist, or to the chooser again.
				// From any other panel, including QQ, it closes the screen.
				if (step2_1.isShown()) {
					if (hasBindPhone) {
						step1_1.setVisibility(View.VISIBLE);
						step2_1.setVisibility(View.GONE);
					} else {
						if (userBeans.size() == 0) {
							step1_2.setVisibility(View.VISIBLE);
							step2_1.setVisibility(View.GONE);
						} else {
							Intent i = new Intent(RetrievePasswordActivity.this,
									PWSystemHintActivity.class);
							i.putExtra("EXTRA_USERBEAN", userBeans);
							i.putExtra("EXTRA_USERNAME", name);
							startActivityForResult(i, REQUESTCODE_USER);
						}
					}
				} else {
					finish();
				}
			}
		});
		findViewById(R.id.copy).setOnClickListener(this);
		phone_no1.addTextChangedListener(phoneWather);
		code.addTextChangedListener(submitWather);
		new_pw.addTextChangedListener(submitWather);
		new_re_pw.addTextChangedListener(submitWather);
	}

	private void confirmReset() {
		// Nothing happens without a selected account. The id and mobile come from current, not
		// from the phone shown on screen, together with the typed captcha and new password.
		if (current != null) {
			final ConfirmReset r = new ConfirmReset();
			r.captcha = code.getText().toString();
			r.userId = current.id;
			r.mobile = current.mobile;
			r.newPassword = new_pw.getText().toString();
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					String msg = "请求服务器失败";
					try {
						JSONObject o = new JSONObject(result);

						if (o.optInt("code") == 1) {
							// The dialog cannot be cancelled, so the only way out is OK, which
							// closes the screen after a successful reset.
							new AlertDialog.Builder(
									RetrievePasswordActivity.this)
									.setTitle(R.string.app_name)
									.setMessage(R.string.use_new_pw)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).setCancelable(false).show();
							return;
						}
						// A code other than 1 shows the server's msg; a parse failure keeps the
						// default failure text.
						msg = o.optString("msg");
					} catch (Exception e) {
					}
					Toast.makeText(RetrievePasswordActivity.this, msg,
							Toast.LENGTH_LONG).show();

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void getCode() {
		// The number is taken from the phone field shown in step two, and it is sent only when it
		// has at least 11 characters.
		if (phone_no.getText().length() >= 11) {
			SendCaptcha r = new SendCaptcha();
			r.mobile = phone_no.getText().toString();
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("code") == 1) {
							Toast.makeText(RetrievePasswordActivity.this,
									"验证码已经发送到您的手机", Toast.LENGTH_LONG).show();
							// The countdown starts only after the server confirms sending; any
							// failure shows the connection error instead.
							mHandler.obtainMessage(MSG_CODE, 60, 0)
									.sendToTarget();
							return;
						}
					} catch (Exception e) {
					}
					Toast.makeText(RetrievePasswordActivity.this, "无法连接服务器",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			confirmReset();
			break;
		case R.id.not_owner:
			showStep2(true, false);
			break;
		case R.id.owner:
			// Acts only when a bound account was found by an earlier lookup; otherwise the tap
			// does nothing.
			if (current != null) {
				showStep2(false, false);
				phone_no.setText(current.mobile);
			}
			break;
		case R.id.step1_next:
			if (phone_no1.getText().length() >= 11) {
				findPasswd();
			}
			break;
		case R.id.get_code:
			// While a countdown message is queued, taps are ignored, so no second captcha request
			// can be sent during the 60 seconds.
			if (!mHandler.hasMessages(MSG_CODE)) {
				getCode();
			}
			break;
		case R.id.copy:
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Puts a fixed plain-text clip on the clipboard for the QQ contact panel and confirms
			// with a toast.
			cmb.setPrimaryClip(ClipData.newPlainText("12345678", "12345678"));
			Toast.makeText(this, "QQ号已经复制您的剪切板上", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	class FindPasswd extends JSONRequest {
		String username;
		String mobile;

		public FindPasswd() {
			setmRequestPath("/external/users/findPasswd/1");
		}

		@Override
		public JSONObject requestData() {
			JSONObject json = new JSONObject();
			try {
				// Empty identifiers are left out of the body, so the server sees only the ones
				// that were provided.
				if (!TextUtils.isEmpty(username))
					json.put("username", username);
				if (!TextUtils.isEmpty(mobile))
					json.put("mobile", mobile);
			} catch (Exception e) {
			}
			return json;
		}
	}

	class SendCaptcha extends JSONRequest {
		String mobile;

		public SendCaptcha() {
			setmRequestPath("/external/users/sendCaptcha");
		}

		@Override
		public JSONObject requestData() {
			JSONObject json = new JSONObject();
			try {
				json.put("mobile", mobile);
			} catch (Exception e) {
			}
			return json;
		}
	}

	class ConfirmReset extends JSONRequest {
		private String userId;
		private String captcha;
		private String newPassword;
		private String mobile;

		public ConfirmReset() {
			setmRequestPath("/external/users/confirmReset");
		}

		@Override
		public JSONObject requestData() {
			// Serializes every field, even when it is empty or null.
			JSONObject json = new JSONObject();
			try {
				json.put("userId", userId);
				json.put("captcha", captcha);
				json.put("mobile", mobile);
				json.put("newPassword", newPassword);
			} catch (Exception e) {
			}
			return json;
		}
	}
}
