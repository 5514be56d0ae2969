/*
 * Hosts two child activities, a snapshot screen and a team list, in a tab host, passing the
 * launching intent's extras to both. The second tab is opened first when the "jumpToTeam" flag is
 * set. Switching tabs hides the keyboard or resets the team list, and results delivered to this
 * parent are forwarded to the current child when it implements IGetChildActivityResult.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.TitleBarView;

public class TeamGroupActivity extends TabActivity {

	private LayoutInflater inflater;
	
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.team_group_activity);
		final TabHost tabHost = getTabHost();
		// Tabs are only added when the launching intent carries extras.
		parse();
		// 团体快照 Activity
		if (bundle != null) {
			Intent snapIntent = new Intent(this, TeamSnapActivity.class);
			snapIntent.putExtras(bundle);
			// 团体报名 Activity
			Intent clubIntent = new Intent(this, TeamListActivity.class);
			clubIntent.putExtras(bundle);
			// 要设置的TabSpec
			tabHost.addTab(tabHost
					.newTabSpec("tab1")
					.setIndicator(
							inflater.inflate(R.layout.team_group_tab_snap,
									null)).setContent(snapIntent));
			tabHost.addTab(tabHost
					.newTabSpec("tab2")
					.setIndicator(
							inflater.inflate(R.layout.team_group_tab_club,
									null)).setContent(clubIntent));
		}
		if (getIntent().getBooleanExtra("jumpToTeam", false)) {
			tabHost.setCurrentTab(1);
		}
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle("团体报名");
		titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Leaving tab1 hides the keyboard. Returning to it looks up the tab2 child by its
				// tag and calls back2TeamList on it.
				if (!tabId.equals("tab1")) {
					Utils.hideSystemKeyBoard(getCurrentActivity(),
							tabHost.getCurrentTabView());
				} else {
					TeamListActivity teamListActivity = (TeamListActivity) getLocalActivityManager()
							.getActivity("tab2");
					teamListActivity.back2TeamList();
				}

			}
		});
	}

	/**
	 * Results reach this parent rather than the embedded child, so they are handed to the child
	 * that is currently shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof IGetChildActivityResult) {
			((IGetChildActivityResult) current).onChildActivityResult(requestCode,
					resultCode, data);
		}
	}
	
	private TitleBarView titleBarView;

	/**
	 * Contract for child screens that start activities for a result through the parent and receive
	 * the result back from it.
	 */
	public interface IGetChildActivityResult {
		void startChildActivityForResult(Intent intent, int requestCode);

		void onChildActivityResult(int requestCode, int resultCode, Intent data);
	}

	private void parse() {
		Intent i = getIntent();
		if (i != null) {
			bundle = i.getExtras();
		}
	}

}
