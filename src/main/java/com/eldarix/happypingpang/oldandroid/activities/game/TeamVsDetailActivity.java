/*
 * Displays the team_vs_detail layout; onCreate only sets the content view and onStart only calls
 * through to the superclass.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.R;

public class TeamVsDetailActivity extends Activity{

	private static final String TAG = TeamVsDetailActivity.class.getSimpleName();
	
	private Activity mActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.team_vs_detail);
		
	} // end of onCreate
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
