/*
 * Shows the teams a logged-in user can enroll with in a contest and lets the user pick one to
 * carry on with enrollment. init reads the contest from the intent extras, builds two Load helpers
 * and three wrapper panels, then posts a RequestTeams. mCallback parses the JSON reply with Gson
 * and either fills the list through TeamAdapter or shows the empty view. Tapping a row marks it in
 * the adapter, and the next button then opens the create-team panel seeded with that team. A
 * RESULT_REPORT_OK result closes this screen or its parent and flags GameDetailActivity to
 * refresh.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.TeamGroupActivity.IGetChildActivityResult;
import com.eldarix.happypingpang.android.activities.game.TeamSnapActivity.CreateTeamWrapper;
import com.eldarix.happypingpang.android.adapter.TeamAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestTeams;
import com.eldarix.happypingpang.android.business.dto.DTOTeam;
import com.eldarix.happypingpang.android.business.dto.ResultGetTeamList;

import java.util.List;

public class TeamListActivity extends Activity implements
		OnClickListener, IGetChildActivityResult {

	private static final String TAG = "TeamListActivity";

	private ListView mListView_Team;
	private ImageView mImageView_Back;
	private TextView mTextView_Title;
	// team选中，加入成员button
	private Button nextBtn;
	private Button clubBtn = null;

	private Load mLoad;

	private TeamAdapter adapter;

	private Activity mActivity;

	/**
	 * Static, so each init overwrites it and it points at the panel of the most recently created
	 * instance; back2TeamList hides it.
	 */
	public static TeamSnapActivity.MoreInfoWrapper moreInfoWrapper;

	public static TeamSnapActivity.CreateTeamWrapper createTeamWrapper;
	private static TeamSnapActivity.CreateTeamNameWrapper createTeamNameWrapper;

	private GameContest mGameContest;

	private LinearLayout noneLinear;
	private View createTeamView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list);
		mActivity = this;
		init();
	}

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_REPORT_OK only when mIfEdited is true.
		if (mIfEdited) {
			setResult(RESULT_REPORT_OK);
		}
		super.onBackPressed();
	}

	/**
	 * Returns to the bare list by hiding the more-info panel, the create-team container and the
	 * create-team panel; it needs init to have built both wrappers first.
	 */
	public void back2TeamList() {
		moreInfoWrapper.hide();
		createTeamView.setVisibility(View.GONE);
		createTeamWrapper.hide();
	}

	private boolean mIfEdited = false;

	/**
	 * Result code 100, checked in onActivityResult to close the screen and mark the game detail
	 * for refresh.
	 */
	private static final int RESULT_REPORT_OK = 100;

	/**
	 * mLoad, with ifNoCheck(true), serves only the team-list request, while checkLoad, with
	 * ifNoCheck(false), is shared by both create-team wrappers. parse must run before the wrappers
	 * are built because they take mGameContest.
	 */
	private void init() {
		mLoad = new Load(mActivity);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);

		Load checkLoad = new Load(mActivity);
		checkLoad.setCancelable(false);
		checkLoad.setHttpMethod("POST");
		checkLoad.ifNoCheck(false);
		checkLoad.setProgressDialogVisiility(true);

		parse();
		moreInfoWrapper = new TeamSnapActivity.MoreInfoWrapper(this, mGameContest);
		createTeamWrapper = new CreateTeamListWrapper(this, checkLoad, mGameContest);
		createTeamNameWrapper = new TeamSnapActivity.CreateTeamNameWrapper(this, checkLoad, mGameContest);
		// The team-name panel starts hidden.
		createTeamNameWrapper.hide();

		// findViews must come before setListeners, since the listeners attach to the views it
		// looks up.
		findViews();
		setListeners();

		// Without a contest or a logged-in account there is nothing to request, so the screen
		// closes at once.
		if (mGameContest != null && SportsApp.mAppInstance.isLogined()) {
			RequestTeams roomt = new RequestTeams();
			roomt.mContestId = mGameContest.id;
			roomt.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
			mLoad.load(roomt, mCallback);
		} else {
			finish();
		}
	}

	private void findViews() {
		findViewById(R.id.relative_titlebar).setVisibility(View.GONE);
		
		noneLinear = (LinearLayout) findViewById(R.id.team_list_none_view);
		clubBtn = (Button) noneLinear.findViewById(R.id.button1);
		createTeamView = findViewById(R.id.team_list_snap_view);
		
		nextBtn = (Button) findViewById(R.id.team_list_next_btn);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		ImageView mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.GONE);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText("团体报名");
		mTextView_Title.setSelected(true);
		mListView_Team = (ListView) findViewById(R.id.lv_team);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		
		// Opens a fixed web address with ACTION_VIEW from the empty-list view.
		clubBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://community.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the adapter only exists once the team list has loaded
				if (adapter != null && adapter.getSelectT() != null) {
					// Reveals the create-team container, then fills the panel with the selected
					// team's name, its id and its members as converted by Person.parse.
					createTeamView.setVisibility(View.VISIBLE);
					createTeamWrapper.show(adapter.getSelectT().getName());
					createTeamWrapper.setTeamId(adapter.getSelectT().getId());
					createTeamWrapper.update(TeamCaptainSelectActivity.Person.parse(adapter.getSelectT()));
				}
			}
		});
		
		mListView_Team.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// This local shadows the field but refers to the same adapter that setAdapter
				// installed.
				TeamAdapter adapter = (TeamAdapter) mListView_Team
						.getAdapter();
				adapter.setSelectT((DTOTeam) adapter.getItem(arg2));
			}
		});
	}

	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mGameContest = GameContest.createFromBundle(bundle,
						"contest");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setAdapter(List<DTOTeam> list) {
		adapter = new TeamAdapter(mActivity, list);
		mListView_Team.setAdapter(adapter);
	}

	/**
	 * Success is judged only by the parsed body, and ifSuccess is not read. Malformed JSON becomes
	 * null and is handled like a failed reply. An ok reply with an empty list also shows the empty
	 * view and leaves adapter null, so the next button then does nothing.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String result) {

			ResultGetTeamList resultGetTeamList = null;
			try {
				resultGetTeamList = new Gson().fromJson(result,
						new TypeToken<ResultGetTeamList>() {
						}.getType());
			} catch (JsonParseException e) {
				resultGetTeamList = null;
			}
			if (resultGetTeamList != null && resultGetTeamList.isOk()) {
				if (resultGetTeamList.getData() != null && !resultGetTeamList.getData().isEmpty()) {
					setAdapter(resultGetTeamList.getData());
				} else {
					noneLinear.setVisibility(View.VISIBLE);
				}
			} else {
				noneLinear.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Create-team panel for teams that already exist. It reports enroll mode "created", is not a
	 * snap panel, and does nothing when the captain area is clicked.
	 */
	private static class CreateTeamListWrapper extends CreateTeamWrapper {
		public CreateTeamListWrapper(Activity parentActivity, Load load,
				GameContest gameContest) {
			super(parentActivity, load, gameContest);
		}

		@Override
		public String getEnrollMode() {
			return "created";
		}

		@Override
		public boolean isSnap() {
			return false;
		}

		@Override
		public void onCaptainLinearClick() {
		}
	}


	@Override
	public void onClick(View v) {
		if (v == mImageView_Back) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When this screen is embedded in a parent activity, a result of 100 closes the parent;
		// otherwise it closes this screen. Either way the game detail screen is flagged to reload.
		if (resultCode == RESULT_REPORT_OK) {

			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}

			GameDetailActivity.needRefresh = true;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes the first team whose id string equals room_id and refreshes the list. For example,
	 * room_id 7 matches id "7". The loop breaks right after the removal so it never reads past the
	 * shortened list.
	 */
	private void removeFromList(int room_id) {
		TeamAdapter adapter = (TeamAdapter) mListView_Team.getAdapter();
		List<DTOTeam> list = adapter.getSrcList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (String.valueOf(room_id).equals(list.get(i).getId())) {
				list.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * The title shows the team count, so three teams give the team_list text followed by "(3队)".
	 * An empty list instead reports 100, flags the refresh and closes the screen.
	 */
	private void initData() {
		TeamAdapter adapter = (TeamAdapter) mListView_Team.getAdapter();
		List<DTOTeam> list = adapter.getSrcList();
		int size = list.size();
		if (size > 0) {
			mTextView_Title.setText(getString(R.string.team_list) + "(" + size + "队)");
		} else {
			mTextView_Title.setText(getString(R.string.team_list));
		}
		if (size <= 0) {
			setResult(RESULT_REPORT_OK);
			GameDetailActivity.needRefresh = true;
			finish();
		} 
	}

	@Override
	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 returns the chosen members as JSON under "selectList". The list is parsed
		// with Gson and pushed into the create-team panel. A missing or empty string changes
		// nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			String selectList = data.getExtras().getString("selectList");
			if (selectList != null && !selectList.isEmpty()) {
				List<TeamMembersSelectActivity.Person> list = new Gson().fromJson(selectList, new TypeToken<List<TeamMembersSelectActivity.Person>>(){}.getType());
				createTeamWrapper.update(list);
			}
		}				
	}

	@Override
	public void startChildActivityForResult(Intent intent, int requestCode) {
		// The intent is started from the parent, so its result reaches the parent. With no parent,
		// nothing is launched.
		Activity mParent = getParent();
		if (mParent != null) {
			mParent.startActivityForResult(intent, requestCode);
		}
	}
}
