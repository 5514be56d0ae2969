/*
 * Collects free-text feedback and posts it to the server as a post. Typing is capped at a maximum
 * length by a text watcher, which also keeps a live character counter up to date. On submit, the
 * screen checks login first, then joins a header line (app version and OS version) to the trimmed
 * text. It sends the result through a lazily created `Load` with a `RequestPublishPost`. The
 * screen closes only when the parsed response reports success.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestPublishPost;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SuggestionActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SuggestionActivity";
	
	/**
	 * Holds `this` so the anonymous listeners and callbacks below have a Context without writing
	 * `SuggestionActivity.this`.
	 */
	private Activity mActivity;
	
	/**
	 * Created on the first submit and reused afterwards, so the dialog title, message and flags
	 * are set only once.
	 */
	private Load mLoad;
	
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;
	private TextView mTextView_SuggestionLength;
	private TextView mTextView_SuggestionTitle;
	private TextView mTextView_Title;
	private EditText mEditText_Suggestion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_back);
		mActivity = this;
		
		init();
	}
	
	private void init(){		
		findViews();
		setListeners();
		final String appVersionName = Utils.getAppVersionName(mActivity);
		final String OSVersion = Utils.getOSVersion(mActivity);
		// The formatted header becomes the first line of the submitted text, so the server
		// receives version details with every suggestion.
		String suggestionTitle = getString(R.string.suggestion_title, appVersionName, OSVersion);
		mTextView_SuggestionTitle.setText(suggestionTitle);
	}

	private void findViews(){
		mTextView_Title = (TextView)findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.suggestion_back);
		
		mTextView_Cancel = (TextView)findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView)findViewById(R.id.tv_titlebar_submit);
		mEditText_Suggestion = (EditText)findViewById(R.id.edit_suggestion);
		mTextView_SuggestionLength = (TextView)findViewById(R.id.tv_suggestion_length);
		mTextView_SuggestionTitle = (TextView)findViewById(R.id.tv_suggestion_title);
	}
	
	private void setListeners(){
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		
		mEditText_Suggestion.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// The counter is refreshed before the limit check, so it can briefly show
				// maxLength + 1 before the trim below runs.
				int length = s.length();
				mTextView_SuggestionLength.setText(String.valueOf(length));
				
				int maxLength = SuggestionActivity.this.getResources().getInteger(R.integer.max_length_of_suggestion);				
				// Deleting from the Editable calls this watcher again, so a paste that overshoots
				// is trimmed one character per call (with a toast each time) until length equals
				// maxLength. With a max of 200 and 201 characters, `delete(200, 201)` removes the
				// final character of the whole text, not necessarily the one just typed.
				if(length > maxLength){
					Toast.makeText(mActivity, R.string.message_suggestion_limit, Toast.LENGTH_SHORT).show();
					s.delete(length - 1, length);
				}
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the stored fields, not by id.
		if(v == mTextView_Cancel){
			onBackPressed();
		}
		else if(v == mTextView_Submit){
			onSubmit();
		}
	}
	
	private void onSubmit(){
		//未登录时，先提示登录
		if(LoginHelper.checkLoginDialog(mActivity)){
			return;
		}
		
		// Trimming makes whitespace-only input count as empty, which leads to the alert instead of
		// a request.
		String suggestion = mEditText_Suggestion.getText().toString().trim();
		if(suggestion != null && suggestion.length() > 0){

			// Example: header "v2 / OS 9" and text "slow" are sent as "v2 / OS 9\nslow".
			String text = mTextView_SuggestionTitle.getText().toString() + "\n" + suggestion;
			
	    	//load dialog
	    	if(null == mLoad){
	    		mLoad = new Load(mActivity);
	    		
	        	Resources res = mActivity.getResources();
	        	mLoad.setProgressTitle(res.getString(R.string.please_wait));
	        	mLoad.setProgressMessage(res.getString(R.string.message_suggestion_submiting));
	        	mLoad.setProgressDialogVisiility(true);
	        	mLoad.ifShowToast(false);
	    	}
	
			RequestPublishPost requestPublishPost = new RequestPublishPost();
			requestPublishPost.content = text;
			requestPublishPost.title = "用户反馈";
			requestPublishPost.userId = "" + SportsApp.mAppInstance.getUserId();			
			// The forum id is chosen by the `JSONInterface.IS_ININER` flag.
			requestPublishPost.liaobaId = JSONInterface.IS_ININER ? "6" : "3492";
			
			mLoad.load(requestPublishPost, new ICallback() {
				@Override
				public void callback(boolean ok, String response) {
					// The response is parsed whatever `ok` is. Only a DTOBase with `isOk()` shows
					// the server message, records the analytics event and closes the screen;
					// otherwise the typed text stays for another try.
					Gson gson = new Gson();
					DTOBase base = gson.fromJson(response, 
							new TypeToken<DTOBase>(){}.getType());
					if(base.isOk()){
			        	Toast.makeText(SuggestionActivity.this, base.getMsg(), Toast.LENGTH_LONG).show();
			        	MobclickAgent.onEvent(SuggestionActivity.this, "2049");
						finish();
					}
				}
			});
		}
		else {
			showAlert();
		}
	}
	
	/**************************
	 *******Assistant Function
	 **************************/
	private void showAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	builder.setTitle(R.string.alert);
    	builder.setMessage(R.string.message_suggestion_empty);
    	// A null listener means the button only dismisses the dialog.
    	builder.setPositiveButton(R.string.sure, null);
    	builder.create().show();
	}
}
