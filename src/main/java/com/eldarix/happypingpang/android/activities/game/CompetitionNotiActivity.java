/*
 * Inflates the competition notification layout, looks up its content text and two buttons, and
 * routes both buttons' clicks to onClick, where the OK button finishes the activity.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

/**
 * 活动比赛信息提醒 Activity
 */
public class CompetitionNotiActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;
	private TextView mTextView_Content;
	private Button mButton_OpenContest,//进入报名
					mButton_OK;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competition_notification);
		
		mActivity = this;
		init();
	}

	/**
	 * findViews must run before setListeners, which uses the buttons it looks up.
	 */
	private void init() {

		findViews();

		setListeners();
	}

	private void findViews() {

		mButton_OpenContest = (Button) findViewById(R.id.btn_open_contest);
		mButton_OK = (Button) findViewById(R.id.btn_ok);
		mTextView_Content = (TextView) findViewById(R.id.tv_noti_content);
	}

	private void setListeners() {

		mButton_OpenContest.setOnClickListener(this);
		mButton_OK.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		if(view == mButton_OpenContest){
			
		} else if(view == mButton_OK) {
			finish();
		} 
	}

}
