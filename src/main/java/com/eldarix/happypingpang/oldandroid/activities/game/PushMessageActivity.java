/*
 * Shows a game notification's text, taken from the "message" extra of the launching Intent, above
 * a single OK button that closes the screen.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

/**  用于显示游戏通知详情  **/
public class PushMessageActivity extends Activity  {
	
	private static final String TAG = "PushMessageActivity";
	
	private Button mButton;
	private TextView mTextView_Message;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalLog.i(TAG, "onCreate");
		setContentView(R.layout.push_message_detail);
		
		findViews();
		
		setListeners();
		
		// Only the "message" extra is read from the Intent; nothing else in it affects the screen.
		Intent intent = getIntent();
		String mesage = intent.getStringExtra("message");
		mTextView_Message.setText(mesage);
	}
	
	private void findViews(){
		mButton = (Button) findViewById(R.id.btn_ok);
		mTextView_Message = (TextView) findViewById(R.id.tv_message_content);
	}
	
	private void setListeners(){
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The OK button goes through onBackPressed, so it leaves the screen the same way
				// as the system back key.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
}
