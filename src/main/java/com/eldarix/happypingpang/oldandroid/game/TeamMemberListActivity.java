/*
 * Shows the member roster of one contest team. onCreate inflates the layout and runs init, which
 * binds views, registers click handlers and reads the launching intent's extras. When a nonzero
 * team id arrived, init then asks the server for the members through a Load request. The response
 * callback parses the members into the shared members list and installs a TeamMemberAdapter over
 * it, or adds an empty-state view on failure. The selection bar and submit action stay hidden, and
 * a gray title header tops the list unless action is 1.
 */
package com.eldarix.happypingpang.oldandroid.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.adapter.TeamMemberAdapter;
import com.eldarix.happypingpang.oldandroid.game.api.RequestTeamMembers2;
import com.eldarix.happypingpang.oldandroid.game.bean.TeamMember;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberListActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TeamMemberListActivity";
	private TextView mTextView_Title;
	private TextView mTextView_Submit;
	private TextView mTextView_Cancel;
	private Button mButton_SelectAll;
	private Button mButton_UnSelectAll;
	private LinearLayout mLinearLayout_Select;
	private TeamMemberListActivity mActivity;
	private Team mTeam;
	private ListView mListView;
	/**
	 * Filled by the load callback and handed to TeamMemberAdapter by reference, so the adapter's
	 * clear and addList change this same list.
	 */
	private ArrayList<TeamMember> members = new ArrayList<TeamMember>();
	private Load mLoad;
	private View mNoneView;
	private int mGameContestId;
	/**
	 * Read from the action extra; a value of 1 leaves the list without the gray title header.
	 */
	private int mAction;
	private RelativeLayout mRelativeLayout_Whole;
	private GameContest mGameContest;
	/**
	 * Team id from the extras; 0, which is also what Bundle.getInt returns for a missing key,
	 * means no member request is sent.
	 */
	private int teamID;
	private View mTitleView;
	private ImageView mImageView_Close;
	private TextView mTextView_LvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_member_list);

		mActivity = this;

		init();
	}

	private void init() {

		findViews();

		setListeners();

		// Must run before the steps below, since it supplies teamID, mAction and mTeam.
		parse();
		
		if(teamID != 0) {
			load2();
		}

		mLinearLayout_Select.setVisibility(View.GONE);
		mTextView_Submit.setVisibility(View.INVISIBLE);
		if (mAction != 1) {
			mListView.addHeaderView(mTitleView, null, false);
		}

		if (mTeam == null) {
			return;
		}

		// Replaces both the default title from findViews and the fixed one from load2. The count
		// prefers totalMemberCount and falls back to the size of memberList, e.g. totalMemberCount
		// 0 with 5 listed members shows 5.
		mTextView_Title.setText(mActivity.getString(R.string.team_member_title,
				mTeam.name,
				String.valueOf(mTeam.totalMemberCount > 0 ? mTeam.totalMemberCount
						: mTeam.memberList.size())));
	}

	private void parse() {
		Bundle bundle = getIntent().getExtras();
		mTeam = Team.createFromBundle(bundle, "team");
		mGameContestId = bundle.getInt("contest_id");
		teamID = bundle.getInt("team_id");
		mAction = bundle.getInt("action");
		mGameContest = GameContest.createFromBundle(bundle, "contest");
	}

	protected void findViews() {
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.team_members);
		mTextView_Title.setSelected(true);
		mButton_SelectAll = (Button) findViewById(R.id.btn_select_all);
		mButton_UnSelectAll = (Button) findViewById(R.id.btn_unselect_all);
		mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
		mLinearLayout_Select = (LinearLayout) findViewById(R.id.linear_select);
		// Inflated without a parent so load2 can insert it into the root layout later when loading
		// fails.
		mNoneView = mActivity.getLayoutInflater().inflate(R.layout.none, null);
		mListView = (ListView) findViewById(R.id.lv_members);
		// Inflated against the list for its layout params but not attached; init adds it as a
		// non-selectable header.
		mTitleView = getLayoutInflater().inflate(R.layout.listview_titlebar_gray, mListView, false);
		mImageView_Close = (ImageView) mTitleView.findViewById(R.id.iv_close);
		mTextView_LvTitle = (TextView) mTitleView.findViewById(R.id.tv_title1);
	}

	protected void setListeners() {

		mTextView_Submit.setOnClickListener(this);
		mTextView_Cancel.setOnClickListener(this);
		mButton_SelectAll.setOnClickListener(this);
		mButton_UnSelectAll.setOnClickListener(this);
		mImageView_Close.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void load2() {
		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
		}

		mTextView_Title.setText("队伍名单");
		RequestTeamMembers2 request = new RequestTeamMembers2();
		request.mContestId = mGameContestId;
		request.mTeamId = teamID;

		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean success, String semantic) {
				if (success) {
					LocalLog.i(TAG, "*********");
					JSONObject object;
					try {
						object = new JSONObject(semantic);
						JSONArray array = object.getJSONObject("data").getJSONArray("teamMembers");
						// Cleared before refilling so a repeated load replaces the members rather
						// than appending to them.
						members.clear();
						for (int i = 0; i < array.length(); i++) {
							TeamMember teamMember = TeamMember.createFromJson(array.getJSONObject(i));
							members.add(teamMember);
						}
						mListView.setAdapter(new TeamMemberAdapter(mActivity, members, mGameContestId, mLoad));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					success = false;
				}

				if (!success) {
					// Inserts the empty-state view as the second child of the root layout.
					mRelativeLayout_Whole.addView(mNoneView, 1);
				}
			}
		});
	}

	/**
	 * Returns a new list with enrolled users first and the rest after, each group keeping its
	 * input order; e.g. A (not enrolled), B (enrolled), C (not), D (enrolled) becomes B, D, A, C.
	 */
	private List<User> sortList(List<User> list) {
		int size = list.size();
		List<User> alreadyList = new ArrayList<User>();
		List<User> notYetList = new ArrayList<User>();

		for (int i = 0; i < size; i++) {
			if (list.get(i).hasEnrolled) {
				alreadyList.add(list.get(i));
			} else {
				notYetList.add(list.get(i));
			}
		}
		alreadyList.addAll(notYetList);

		return alreadyList;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mImageView_Close) {
			// Collapses the header with a negative top padding equal to its height, hiding it
			// without removing it from the list.
			int height = mTitleView.getHeight();
			mTitleView.setPadding(0, -1*height, 0, 0);
		}
	}
}
