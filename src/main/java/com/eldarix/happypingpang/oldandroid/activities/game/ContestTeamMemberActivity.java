/*
 * Displays the contest_team_member_list layout; onCreate stores the activity in mActivity and then
 * runs init.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Team;

public class ContestTeamMemberActivity extends Activity {
	
	private Activity mActivity;
	private ImageView mImageView_Back, mImageView_Search;
	private TextView mTextView_Title;
	
	private Team mTeam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_team_member_list);
		mActivity = this;
		
		init();
	}
	
	/**
	 * Views must be looked up in findViews before setListeners can attach handlers to them, so
	 * keep this order when filling in either step.
	 */
	private void init() {
		findViews();
		setListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void findViews() {
		
	}
	
	private void setListeners() {
		
	}
}
