/*
 * Sets the contest_team_member_list layout as its content and then calls init, which runs
 * findViews and then setListeners. Both methods have empty bodies, so the view fields and mTeam
 * keep their default null values.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.Team;

public class ContestTeamMemberActivity extends Activity {

	private ImageView mImageView_Back;
	private ImageView mImageView_Search;
	private TextView mTextView_Title;
	private Activity mActivity;
	private Team mTeam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_team_member_list);
		mActivity = this;
		init();
	}
	
	private void init() {
		findViews();
		setListeners();
	}
	
	private void findViews() {
		
	}
	
	private void setListeners() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
