/*
 * Changes the signed-in user's password with three masked fields: old, new and repeated new.
 * afterTextChanged, shared by all three fields, enables submit only while old is non-empty and
 * both new fields have at least six characters. On click, the new password must differ from the
 * old one and match the repeat before a request is posted with the user id and all three values. A
 * response code of 1 forces a logout and a fresh login task. Any other response shows the server's
 * msg or a generic server error.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.EditCheckText;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

import org.json.JSONObject;

/**
 * Title: 修改密碼界面<br>
 */
public class ModifyPWActivity extends Activity implements TextWatcher, View.OnClickListener {

	private EditCheckText old_pw;
	private EditCheckText pw;
	private EditCheckText re_pw;
	
	private Button submit;

	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pw);
		ImageTitleBarView titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("修改密码");
		titlebar.setLeft(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		old_pw = (EditCheckText) findViewById(R.id.old_pw);
		pw = (EditCheckText) findViewById(R.id.pw);
		re_pw = (EditCheckText) findViewById(R.id.re_pw);
		
		old_pw.setHint("输入原密码");
		pw.setHint("输入新密码");
		re_pw.setHint("再次输入新密码");
		
		submit = (Button) findViewById(R.id.submit);
		// Starts disabled because all three fields start empty, and only afterTextChanged turns it
		// on.
		submit.setEnabled(false);

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		
		
		old_pw.setCorrectLength(1);
		pw.setCorrectLength(1);

		re_pw.addTextChangedListener(this);
		old_pw.addTextChangedListener(this);
		pw.addTextChangedListener(this);
		submit.setOnClickListener(this);
		
		pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		old_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		re_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		// These later calls give final lengths of 1 for the old field and 6 for both new fields.
		// These match the thresholds in afterTextChanged.
		pw.setCorrectLength(6);
		re_pw.setCorrectLength(6);

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void afterTextChanged(Editable s) {
		// For example, old "a", new "abcdef" and repeat "abcde" keep submit disabled until the
		// repeat reaches six characters.
		if (old_pw.getText().length()>0 &&pw.getText().length() >= 6  && re_pw.getText().length() >= 6) {
			submit.setEnabled(true);
		} else {
			submit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
        	// TextUtils.equals compares the characters. An unchanged password is flagged on the
        	// new field, and no request is sent.
        	if (TextUtils.equals(old_pw.getText(),pw.getText())){
        		pw.setResult(false, "新密码和旧密码相同");
        		break;
        	}
			// A mismatch is flagged on the repeat field instead of sending the request.
			if (TextUtils.equals(pw.getText(), re_pw.getText())) {
				ModifyPWRequest modifyPW = new ModifyPWRequest();
				modifyPW.oldPw = old_pw.getText();
				modifyPW.pw = pw.getText();
				modifyPW.repw = re_pw.getText();
				mLoad.load(modifyPW, new ICallback() {

					@Override
					public void callback(boolean success, String output) {
						// Stays the message when output is not JSON or has no msg, because
						// getString throws and the catch leaves this value.
						String toastString = getString(R.string.server_error);
						try {
							JSONObject object = new JSONObject(output);
							int code = object.optInt("code");
							// Only code 1 counts as success. The dialog cannot be cancelled, so
							// its button is the only way forward.
							if (code == 1) {
								new AlertDialog.Builder(ModifyPWActivity.this)
										.setTitle(R.string.app_name)
										.setMessage(R.string.use_new_pw)
										.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												LoginHelper.logout(ModifyPWActivity.this);
												Intent intent = new Intent(
														ModifyPWActivity.this,
														LoginActivity.class);
												// Starts LoginActivity in a cleared task, so Back
												// cannot return to screens opened under the old
												// login.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(intent);

												finish();
											}
										}).setCancelable(false).show();
								return;
							} else
								toastString = object.getString("msg");
						} catch (Exception e) {

						}
						Toast.makeText(ModifyPWActivity.this, toastString,
								Toast.LENGTH_LONG).show();
					}
				});
				
			} else {
				re_pw.setResult(false, "新密码不统一");
			}
			break;

		default:
			break;
		}
	}

	class ModifyPWRequest extends JSONRequest {
		String oldPw;
		String pw;
		String repw;

		ModifyPWRequest() {
			setmRequestPath("/external/users/revisePassword");
		}

		@Override
		public JSONObject requestData() {
			JSONObject obj = new JSONObject();
			try {
				// The user id comes from the app instance, not from a field.
				obj.put("userId", SportsApp.mAppInstance.getUserId());
				obj.put("oldPassword", oldPw);
				obj.put("newPassword", pw);
				obj.put("secondPassword", repw);
			} catch (Exception e) {
			}
			return obj;
		}
	}

}
