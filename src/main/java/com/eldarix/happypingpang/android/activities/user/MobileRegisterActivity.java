/*
 * Runs a two-step phone registration: step1 takes a mobile number and a verification code, and
 * step3 takes a password twice. The btn_get_code button and the title bar's submit both call
 * next(), which either asks the server for a code through getCode() or, once a code is typed,
 * switches to step3; on step3 it calls register(). Two fields carry data between the steps: key
 * holds the code from the code field, and phone holds the number last sent by getCode(), which
 * register() reads back. A successful register() opens the profile completion screen, and if that
 * screen returns RESULT_OK for REQUEST_BACK, this screen passes a result up and closes.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.Register;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.ResultMobileRegister;
import com.eldarix.happypingpang.android.utils.Constant;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MobileRegisterActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message type for the countdown on the code button; its obj is the Integer number of seconds
	 * left.
	 */
	private static final int MSG_CODE_LEFT = 1;
	private static final int REQUEST_BACK = 100;
	private View step1;
	private View step3;
	/**
	 * Holds the number last passed to getCode(); register() and the next screen read the phone
	 * number from here, not from mobilePhone.
	 */
	private TextView phone;
	/**
	 * The code sent by register(); it is set to null when registration fails.
	 */
	private String key;
	private TitleBarView titleBar;
	private TextView register_des;
	private EditText verifyCode;
	private View verify_code_layout;
	private EditText mobilePhone;
	private EditText pw;
	private EditText rePw;
	private Button code;
	private Load mLoad;
	private SmsReciver mReceiver=null;
	/**
	 * Each MSG_CODE_LEFT with a count above zero shows the seconds left on the code button and
	 * posts itself again one second later with the count minus one. At zero the button shows only
	 * the resend text. Starting from 3, the button shows 3, 2 and 1 a second apart, then the
	 * resend text.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_LEFT:
				int i=(Integer) msg.obj;
				if(i>0){
					code.setText(i+"秒... 还没收到，重新发送验证码。");
					sendMessageDelayed(obtainMessage(MSG_CODE_LEFT, --i), 1000);
				}else{
					code.setText("还没收到，重新发送验证码。");
				}
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "EVENT_REGISTER");
		setContentView(R.layout.mobile_register);
		step1 = findViewById(R.id.step1);
		step3 = findViewById(R.id.step3);
		register_des = (TextView) findViewById(R.id.register_des);
		verify_code_layout = findViewById(R.id.verify_code);
		mobilePhone = (EditText) findViewById(R.id.mobile_phone);
		mobilePhone.addTextChangedListener(new MyTextWatcher(mobilePhone));
		verifyCode = (EditText) findViewById(R.id.code);
		verifyCode.addTextChangedListener(new MyTextWatcher(verifyCode));
		pw = (EditText) findViewById(R.id.edit_pwd);
		// The tag is the icon array that MyTextWatcher and updateEditTextStyle read; index 2 is
		// used while typing and index 1 on error, so the array needs at least three entries.
		pw.setTag(Constant.INPUT_PASSWD_ICON);
		pw.addTextChangedListener(new MyTextWatcher(pw));
		rePw = (EditText) findViewById(R.id.repeat_pwd);
		rePw.addTextChangedListener(new MyTextWatcher(rePw));
		rePw.setTag(Constant.INPUT_PASSWD_ICON);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("注册手机号");
		titleBar.setCancel(R.drawable.btn_back, titltListener);
		code = (Button) findViewById(R.id.btn_get_code);
		phone = (TextView) findViewById(R.id.edit_user_name);
		code.setOnClickListener(this);
		findViewById(R.id.use_mail).setOnClickListener(this);
		// One Load is reused for every getCode() request; it shows a progress dialog and sends
		// with POST.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		// Added after MyTextWatcher, so both watchers run on each edit of the code field; this one
		// keeps key equal to the field's text.
		verifyCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				key = s.toString();// the code as typed or filled from the SMS; register() sends it for the server to check
			}
		});
	}

	/**
	 * 重设EditText的图标和文字颜色
	 * @param type 1 表示错误状态，其余表示正常状态
	 */
	private void updateEditTextStyle(final int type, EditText view, int[] states, String errStr){
		// states is indexed by type, so type must be a valid index into it; with type 1 the icon
		// at index 1 is shown.
		view.setCompoundDrawablesWithIntrinsicBounds(states[type], 0, 0, 0);
		switch(type){
		case 1:
			view.setTextColor(0xffe83a31);
			// An empty errStr turns the field red without showing an error popup.
			if(!TextUtils.isEmpty(errStr)){
				view.setError(errStr);
			}
			break;
		default:
			view.setError(null);
			view.setTextColor(0xff228ece);
			break;
		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * Handles the title bar buttons. Cancel on step1 leaves the screen; on step3 it returns to
	 * step1 and restores the title, the next-step submit button and the description, while the
	 * typed number and code stay in their fields.
	 */
	private View.OnClickListener titltListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:// 下一步
				next();
				break;
			case R.id.cancel:// 返回
				if (step1.isShown()) {
					finish();
				} else {
					step1.setVisibility(View.VISIBLE);
					step3.setVisibility(View.GONE);
					titleBar.setSubmit("下一步", titltListener);
					titleBar.setTitle("验证手机(1/2)");
					register_des.setText(R.string.fix_username);
				}
				break;
			}
		}
	};
	
	/**
	 * Order of checks: while key is empty or no code has been typed, pressing next requests a
	 * code. key takes the code as it is typed, so once one is typed next moves on to the password
	 * step; the server checks it when register() sends key.
	 */
	private void next(){
		if (step1.isShown()) {
			if (TextUtils.isEmpty(key)
					|| verifyCode.getEditableText().length() == 0) {
				getCode();
			} else {
				String v = verifyCode.getText().toString();
				if (TextUtils.equals(key, v)) {
					step1.setVisibility(View.GONE);
					step3.setVisibility(View.VISIBLE);
					titleBar.setSubmit("提交", titltListener);
					titleBar.setTitle("完成注册(2/2)");
					register_des.setText(R.string.finish_registr);
					verifyCode.setError(null);
					verifyCode.setTextColor(0xff228ece);
				} else {
					verifyCode.setError("请输入正确的验证码");
					verifyCode.setTextColor(0xffe83a31);
				}
			}
		} else if (step3.isShown()) {
			register();
		}
	}
	
	private void getCode() {
		final String p = mobilePhone.getText().toString();
		// Accepts only 11-character input starting with 1. A 1 followed by ten digits passes,
		// while a 10-character number or one starting with 2 is marked red with an error. The
		// characters after the first are not checked to be digits.
		if (!TextUtils.isEmpty(p) && p.length() == 11 && p.startsWith("1")) {
			
			// Request object that carries the number; mLoad sends it and passes the raw response
			// text to the callback below.
			MobileRegister r = new MobileRegister(MobileRegisterActivity.this);
			r.mobile = p;
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					
					// The body is parsed twice: first as DTOBase to read isOk(), then, only when
					// that is true, as ResultMobileRegister to get the data. When isOk() is false
					// nothing is shown, and ifSuccess is not read.
					DTOBase base=new Gson().fromJson(result, new TypeToken<DTOBase>(){}.getType());
					if(base.isOk()){
						ResultMobileRegister item=new Gson().fromJson(result, new TypeToken<ResultMobileRegister>(){}.getType());
						if(item.getData()==null){//返回NULL，提示不能注册
							AlertDialog dialog=new AlertDialog.Builder(MobileRegisterActivity.this).setTitle("请等待。。。")
							.setMessage(item.getMsg())
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
							dialog.show();
						}else if(item.getData().getType().equals("1")){//返回值中type字段为1，跳转到选择帐号界面
							Intent intent=new Intent(MobileRegisterActivity.this, MobileRegisterFailedActivity.class);
							intent.putExtra("list", new Gson().toJson(item.getData().getResult()));
							startActivity(intent);
						}else{//其他情况，保存登录信息并提示注册成功
							// Stores the returned mobile and password as the saved login with the
							// current time, then starts auto-login with no callback before the
							// welcome dialog appears.
							SportsApp.mAppInstance.mAccount.saveLogin(0, item.getData().getUser().getMobile(), item.getData().getUser().getPassword(), System.currentTimeMillis());
							SportsApp.mAppInstance.mAccount.autoLogin(null);
							AlertDialog dialog=new AlertDialog.Builder(MobileRegisterActivity.this).setTitle("请等待。。。")
							.setMessage(item.getData().getMessage())
							.setPositiveButton("开启赛事之旅", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Hides the keyboard before opening the main screen; this
									// activity is not finished here.
									Utils.hideSystemKeyBoard(MobileRegisterActivity.this, mobilePhone);
									Intent intent=new Intent(MobileRegisterActivity.this, HppActivity.class);
									startActivity(intent);
								}
							}).create();
							dialog.show();
						}
					}
				}
			});

			// Set as soon as the request is handed to mLoad, whatever the server answers;
			// register() later sends this number.
			phone.setText(p);
		} else {
			mobilePhone.setError("请输入正确的手机号码");
			mobilePhone.setTextColor(0xffe83a31);
		}
	}

	private void register() {
		// Checks run in this order: empty password, empty repeat, then mismatch. The first failure
		// marks that field, focuses it and returns without sending a request. Both values are
		// trimmed, so "abc " and "abc" count as equal.
		String pwd = pw.getText().toString().trim();
		if (pwd != null && pwd.length() > 0) {
			String pwdVerify = rePw.getText().toString().trim();
			if (pwdVerify != null && pwdVerify.length() > 0) {
				if (!pwd.equals(pwdVerify)) {
					updateEditTextStyle(1, rePw, Constant.INPUT_PASSWD_ICON,
							getString(R.string.message_passwords_unmatch));
					rePw.requestFocus();
					return;
				}
			} else {
				updateEditTextStyle(1, rePw, Constant.INPUT_PASSWD_ICON,
						getString(R.string.message_password_empty));
				rePw.requestFocus();
				return;
			}
		} else {
			updateEditTextStyle(1, pw, Constant.INPUT_PASSWD_ICON,
					getString(R.string.message_password_empty));
			pw.requestFocus();
			return;
		}

		Register registerUtils = new Register(this);
		// Sends the number from phone, the trimmed password and key; Register sends the request
		// and calls back with ifSuccess and the raw response.
		registerUtils.onRegister(phone.getText().toString(), pwd, key,
				new ICallback() {

					@Override
					public void callback(boolean ifSuccess, String result) {
						if (ifSuccess) {
							AccountHelper account = SportsApp.mAppInstance.mAccount;
							if (account != null) {
								Map<String, String> map = new HashMap<String, String>();
								// Saved before the user object is parsed, so these entries stay
								// even if the parsing below fails.
								map.put("if_new_user", String.valueOf(false));
								map.put("register_user_name", phone.getText().toString().trim());
								account.save(map);
							}
							try {
								// The user comes from the response's "user" object; a parse error
								// is caught and printed, and then no next screen is opened.
								account.mUser = User.createFromJson(new JSONObject(result).optJSONObject("user"));
								account.mUser.loggedDatetime = new Date();
								SportsApp.mAppInstance.mAccount.updateLogin(SportsApp.mAppInstance.mAccount.mUser);
								Intent intent = new Intent(MobileRegisterActivity.this, UserInfoCompleteActivity.class);
								intent.putExtra("phone", phone.getText().toString());
								// When will_back is set, the next screen is started for a result
								// so that onActivityResult can close this one once it returns
								// RESULT_OK.
								if (getIntent().getBooleanExtra("will_back",false)) {
									intent.putExtra("will_back", true);
									MobileRegisterActivity.this.startActivityForResult(intent, REQUEST_BACK);
								} else {
									MobileRegisterActivity.this.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// On failure the code is cleared and the code button is relabeled; the
							// step shown does not change.
							key = null;
							code.setText("获取验证码");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BACK && resultCode == RESULT_OK) {
			// Passes REQUEST_BACK itself (100) up as this activity's result code instead of
			// RESULT_OK, so a caller must compare against 100.
			setResult(REQUEST_BACK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_mail:
			// Switching to mail registration finishes this screen, so going back from
			// RegisterActivity does not return here.
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_get_code:
			next();
			break;
		case R.id.btn_re_get_code:
			getCode();
			break;
		}
	}
	
	
	/**
	 * Resets a field's error look on each edit. If an error is showing, the first edit only clears
	 * it and leaves the text color as it is; the next edit turns the text blue. So after
	 * updateEditTextStyle(1, ...) marks rePw red, typing one character removes the popup and a
	 * second character restores blue. When the tag holds an icon array, index 2 becomes the left
	 * icon on every edit.
	 */
	class MyTextWatcher implements TextWatcher{
		private EditText edit;

		public MyTextWatcher(EditText edit){
			this.edit=edit;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(edit.getError()!=null){
				edit.setError(null);
			}else{
				edit.setTextColor(0xff228ece);
			}
			Object tag=edit.getTag();
			if(tag!=null){
				int[] draws=(int[]) tag;
				edit.setCompoundDrawablesWithIntrinsicBounds(draws[2], 0, 0, 0);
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
	 * Reads incoming SMS PDUs from the "pdus" extra. For each message whose body contains the
	 * marker text, the first run of six digits is written into the code field, which fires the
	 * watchers that update key. With several matching messages, the last one processed wins.
	 */
	class SmsReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				Object[] smsObj=(Object[]) bundle.get("pdus");
				for(Object object:smsObj){
					SmsMessage msg=SmsMessage.createFromPdu ( (byte[]) object);
					String body=msg.getDisplayMessageBody();
					if(!TextUtils.isEmpty(body)&&body.contains("快乐乒乓网")){
						Pattern pattern=Pattern.compile("[0-9]{6}");
						Matcher matcher=pattern.matcher(body);
						if(matcher.find()){
							verifyCode.setText(matcher.group());
						}
					}
				}
			}
		}
		
	}
}
