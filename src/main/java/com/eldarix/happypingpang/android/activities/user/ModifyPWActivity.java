/*
 * Changes the logged-in user's password. One TextWatcher enables submit only when the old password
 * is non-empty and both new entries have at least six characters. On click, the new password must
 * differ from the old one and match the repeat. A ModifyPWRequest carrying the three values and
 * the user id is then sent through mLoad. A response code of 1 forces a logout and a fresh login
 * screen, while any other response shows its msg or a generic server error.
 */
package com.eldarix.happypingpang.android.activities.user;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.EditCheckText;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;

import org.json.JSONObject;

public class ModifyPWActivity extends Activity implements TextWatcher,View.OnClickListener {

	private EditCheckText pw;
	private EditCheckText old_pw;
	private EditCheckText re_pw;
	private Button submit;
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pw);
		ImageTitleBarView title = (ImageTitleBarView) findViewById(R.id.titlebar);
		title.setTitle("修改密码");
		title.setLeft(R.drawable.btn_back, new View.OnClickListener() {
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
		submit=(Button) findViewById(R.id.submit);
		// Starts disabled; afterTextChanged turns it on once all three fields reach the required
		// lengths.
		submit.setEnabled(false);
		mLoad=new Load(this);
		mLoad.setProgressDialogVisiility(true);
		// setCorrectLength is called for pw again below with 6; the enable rule in
		// afterTextChanged applies its own 6-character threshold.
		old_pw.setCorrectLength(1);
		pw.setCorrectLength(1);
		re_pw.addTextChangedListener(this);
		old_pw.addTextChangedListener(this);
		pw.addTextChangedListener(this);
		submit.setOnClickListener(this);
		
		pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		old_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		re_pw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pw.setCorrectLength(6);
		re_pw.setCorrectLength(6);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Runs after an edit in any of the three fields and rechecks all of them. With old "a",
		// new "abcdef" and repeat "abcde", submit stays disabled because the repeat has only 5
		// characters.
		if(old_pw.getText().length()>0
				&&pw.getText().length()>=6
						&&re_pw.getText().length()>=6){
			submit.setEnabled(true);
		}else{
			submit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The old-equals-new check comes first, so when both checks fail only the new-password
			// field shows an error.
			if(TextUtils.equals(old_pw.getText(), pw.getText())){
				pw.setResult(false, "新密码和旧密码相同");
			}else if(!TextUtils.equals(pw.getText(), re_pw.getText())){
				re_pw.setResult(false, "新密码不统一");
			}else{
				ModifyPWRequest r=new ModifyPWRequest();
				r.oldPw=old_pw.getText();
				r.pw=pw.getText();
				r.repw=re_pw.getText();
				mLoad.load(r, new ICallback() {
					
					@Override
					public void callback(boolean ifSuccess, String result) {
						// Remains the message when the response is not JSON or has no "msg"
						// string, because getString throws and the catch keeps this default.
						String str=getString(R.string.server_error);
						try{
							final JSONObject object=new JSONObject(result);
							// Code 1 means the change succeeded: a dialog that cannot be cancelled
							// offers only re-login, and the return skips the toast.
							if(object.optInt("code")==1){
								new AlertDialog.Builder(ModifyPWActivity.this)
								.setTitle(R.string.app_name)
								.setMessage(R.string.use_new_pw)
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LoginHelper.logout(ModifyPWActivity.this);
										Intent i=new Intent(ModifyPWActivity.this, LoginActivity.class);
										// CLEAR_TASK together with NEW_TASK empties the task, so
										// the login screen stands alone and back does not return
										// to earlier screens.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								}).setCancelable(false).show();
								return;
							}else{
								str=object.getString("msg");
							}
						}catch(Exception e){
							
						}
						Toast.makeText(ModifyPWActivity.this, str, Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		}
	}
	
	class ModifyPWRequest extends JSONRequest{

		String oldPw;
		String pw;
		String repw;
		
		ModifyPWRequest(){
			// Sets the path the request is sent to; requestData supplies the body.
			setmRequestPath("/external/users/revisePassword");
		}
		@Override
		public JSONObject requestData() {
			// The keys are the server's field names. A failing put is swallowed, so the object is
			// returned with whatever was added before the failure.
			JSONObject object=new JSONObject();
			try{
				object.put("userId", SportsApp.mAppInstance.getUserId());
				object.put("oldPassword", oldPw);
				object.put("newPassword", pw);
				object.put("secondPassword", repw);
			}catch(Exception e){
				
			}
			return object;
		}
		
	}

}
