/*
 * Shows the users passed in the launching intent for a contest, and opens a user info screen when
 * a row is tapped. onCreate finishes at once if either the "users" or "contest" extra is missing,
 * so the adapter is only built when both exist. The adapter is set to "single" mode. Tapping a row
 * maps the list position to an adapter item and passes that user on in the new intent.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;

import java.util.List;

public class TeamPersonActivity extends MyFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private List<User> users;
	private GameContest contest;
	private GameContestPersonAdapter adapter;
	private RTPullListView personsView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.team_persons);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		users = (List<User>) getIntent().getSerializableExtra("users");
		
		if(users==null){
			finish();
			return;
		}
		
		contest = (GameContest) getIntent().getSerializableExtra("contest");
		
		if(contest==null){
			finish();
			return;
		}
		
		personsView = (RTPullListView) findViewById(R.id.all_person);
		
		adapter = new GameContestPersonAdapter(this, users, contest);
		adapter.setMode("single");
		personsView.setAdapter(adapter);
		
		personsView.setOnItemClickListener(this);
	}
	
	public void onClick(View v){
		if(v.getId()==R.id.back){
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows of the pull list are counted in position, so they are subtracted first; e.g.
		// with one header, position 3 is adapter item 2.
		User user = (User) adapter.getItem(position - personsView.getHeaderViewsCount());
		
		Intent intent = new Intent(this, UserInfoActivity.class);
		Bundle bundle = new Bundle();
		
		// If the tapped user is the logged-in account, no user bundle is attached, so
		// UserInfoActivity starts with no extras.
		if(SportsApp.mAppInstance.isLogined()){
			if(SportsApp.mAppInstance.mAccount.mUser.id!=user.id){
				user.toBundle(bundle, "user");
				intent.putExtras(bundle);
			}
		}else{
			user.toBundle(bundle, "user");
			intent.putExtras(bundle);
		}
		
		startActivity(intent);
	}

}
