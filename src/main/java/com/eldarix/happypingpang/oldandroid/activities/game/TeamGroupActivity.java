/*
 * Hosts the team-signup screen as a TabActivity whose tabs embed TeamSnapActivity and
 * TeamListActivity, each given a copy of this activity's extras. The snapshot tab is added only
 * when the "contest" GameContest has club 0, and the "jumpToTeam" extra then opens the team tab.
 * Changing tabs either hides the soft keyboard or, on returning to the snapshot tab, sends the
 * team tab back to its list. Activity results delivered to this host are passed on to the current
 * child when that child implements IGetChildActivityResult.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

/**
 * 团体赛报名主Activity，切换出两个Tab。 1.快照，2.球队
 */
public class TeamGroupActivity extends TabActivity {
	/**
	 * Implemented by embedded child activities so that results arriving at the tab host can be
	 * routed to them.
	 */
	public interface IGetChildActivityResult {
		public void startChildActivityForResult(Intent i, int requestCode);

		public void onChildActivityResult(int requestCode, int resultCode, Intent data);
	}

	private LayoutInflater inflater;

	private TitleBarView titleBarView;

	private Bundle bundle;

	private GameContest mGameContest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);

		setContentView(R.layout.team_group_activity);

		final TabHost tabHost = getTabHost();

		parse();

		// With no extras, no tabs are added and mGameContest stays null, so the jump to the team
		// tab below is skipped.
		if (bundle != null) {
			Intent intentSnap = new Intent(this, TeamSnapActivity.class);
			intentSnap.putExtras(bundle);
			Intent intentTeam = new Intent(this, TeamListActivity.class);
			intentTeam.putExtras(bundle);

			mGameContest = GameContest.createFromBundle(bundle, "contest");
			if (mGameContest.club == 0) {
				tabHost.addTab(tabHost.newTabSpec("tab1")
						.setIndicator(inflater.inflate(R.layout.team_group_tab_snap, null)).setContent(intentSnap));
			}
			// The team tab is always added when extras exist; it is index 1 only when the snapshot
			// tab came first.
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(inflater.inflate(R.layout.team_group_tab_club, null))
					.setContent(intentTeam));

		}

		// 通过intent参数控制是否直接到球队组队页
		if (mGameContest != null && mGameContest.club == 0 && getIntent().getBooleanExtra("jumpToTeam", false))
			tabHost.setCurrentTab(1);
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
				// Leaving the snapshot tab hides the keyboard for the current child. Returning to
				// it looks up the team tab's activity by its "tab2" id and resets it to the team
				// list.
				if (!tabId.equals("tab1")) {
					Utils.hideSystemKeyBoard(getCurrentActivity(), tabHost.getCurrentTabView());
				} else {
					// 返回快照页面时，使得的不论点哪个标签，都回到球队标签中的第一个页面--球队列表页
					TeamListActivity teamActivity = (TeamListActivity) getLocalActivityManager().getActivity("tab2");
					teamActivity.back2TeamList();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results reach the host activity rather than the embedded child, so they are forwarded to
		// whichever tab is showing.
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		if (currentActivity instanceof IGetChildActivityResult) {
			((IGetChildActivityResult) currentActivity).onChildActivityResult(
					requestCode, resultCode, data);
		}

	}

	/**
	 * bundle stays null when the intent carries no extras.
	 */
	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
		}
	}

}
