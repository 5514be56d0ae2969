/*
 * Shows a team's members fetched from a server and, unless the activity is in view-only mode, lets
 * the user tick members and submit them as a contest application. init parses the intent extras
 * and, when a team is present, onLoad requests the members through Load. The callback sorts
 * enrolled members first and fills a TeamMemberAdapter. The selection lives in the adapter's
 * select-state list, which the item-click handler, the select-all and unselect-all buttons, and
 * getMembers all read or write. Outside view-only mode the list carries a header, so the adapter
 * is reached through HeaderViewListAdapter and click positions are shifted by the header count.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.ContestApply;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.adapter.TeamMemberAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestTeamMembers;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a successful apply it sets result code 100 with the team id under "team_id" and then
 * finishes.
 */
public class TeamMemberListActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TeamMemberListActivity";

	/**
	 * Holds this activity so the anonymous listeners and callbacks can use it as a Context.
	 */
	private TeamMemberListActivity mActivity;

	/**
	 * Header inflated in findViews and attached only when mAction is not 1; the close icon inside
	 * it collapses it.
	 */
	private View mTitleView;
	
	private RelativeLayout mRelativeLayout_Whole;
	/**
	 * Placeholder added at child index 1 of the whole layout when loading fails; onLoad removes it
	 * first so it is never added twice.
	 */
	private View mNoneView;

	/**
	 * Created once on the first onLoad and also passed to the adapter, so both use the same
	 * loader.
	 */
	private Load mLoad;

	private ImageView mImageView_Close;
	private TextView mTextView_Cancel;
	private TextView mTextView_Title;
	private TextView mTextView_Submit;
	private Button mButton_SelectAll;
	private LinearLayout mLinearLayout_Select;
	private Button mButton_UnSelectAll;

	private TextView mTextView_LvTitle;
	private ListView mListView;

	// 1 = view-only mode (no selection, no header, no apply)
	private int mAction;

	/**
	 * Read with getInt, so it is 0 when the extra is absent; sent with both the member request and
	 * the apply call.
	 */
	private int mGameContestId;
	private Team mTeam;
	/**
	 * Only its enrollVerify field is read, in the apply callback.
	 */
	private GameContest mGameContest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_list);
		mActivity = this;
		init();
	}

	private void init() {
		// Views must be found before setListeners attaches listeners to them.
		findViews();
		setListeners();

		// parse may call finish() on a missing team, but init keeps running, so the mTeam check
		// below skips the rest.
		parse();
		if (mTeam != null) {
			// The count is totalMemberCount when positive, otherwise the list size; for example a
			// total of 0 with 5 listed members shows 5.
			mTextView_Title.setText(mActivity.getString(R.string.team_member_title,
					mTeam.name, String.valueOf((mTeam.totalMemberCount > 0) ? mTeam.totalMemberCount : mTeam.memberList.size())));

			// The select bar and submit stay hidden until a successful load shows them.
			mLinearLayout_Select.setVisibility(View.GONE);
			mTextView_Submit.setVisibility(View.INVISIBLE);
			
			if (mAction != 1) {
				// Added before any adapter is set, so the ListView wraps the later adapter in a
				// HeaderViewListAdapter, which the casts elsewhere depend on; isSelectable false
				// keeps the header out of item clicks.
				mListView.addHeaderView(mTitleView, null, false);;
			}
			
			onLoad();
		}
	}

	private void parse() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		mTeam = Team.createFromBundle(bundle, "team");
		mGameContestId = bundle.getInt("contest_id");
		// An absent "action" reads as 0, which selects the selectable mode.
		mAction = bundle.getInt("action");
		mGameContest = GameContest.createFromBundle(bundle, "contest");

		if (mTeam == null) {
			finish();
		}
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
		mNoneView = mActivity.getLayoutInflater().inflate(
				R.layout.none, null);

		mListView = (ListView) findViewById(R.id.lv_members);
		// Inflated against the list for layout params but not attached; addHeaderView attaches it
		// later.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the list position into an adapter index; with a header, tapping position 3
				// gives index 2.
				int realPosition = position - mListView.getHeaderViewsCount();
				List<Boolean> selectState = null;
				TeamMemberAdapter adapter = null;
				
				// Without a header, getAdapter returns the TeamMemberAdapter itself; with one it
				// returns the wrapper.
				if (mAction == 1) {
					adapter = (TeamMemberAdapter) mListView.getAdapter();
				} else {
					HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) mListView.getAdapter();
					if (listAdapter != null) {
						adapter = (TeamMemberAdapter) listAdapter.getWrappedAdapter();
					}
				}
				
				if (adapter != null) {
					if (mAction != 1) {
						LocalLog.i(TAG, "position = " + realPosition + ", select = " + adapter.getSelectState(realPosition));

						// Flips the tapped row's selection and redraws.
						adapter.changeSelectState(realPosition, !adapter.getSelectState(realPosition));
						adapter.notifyDataSetChanged();;
						
						selectState = adapter.getSelectStates();
						int mListSize = selectState.size();
						boolean selectAll = true;
						boolean unSelectAll = true;
						// selectAll stays true only if every entry is true and unSelectAll only if
						// every entry is false; for [true, false] both end false and both buttons
						// stay enabled, and for an empty list both end true.
						for (int i = 0; i < mListSize; i++) {
							if (selectState.get(i) == false) {
								selectAll = false;
							} else {
								unSelectAll = false;
							}
						}
						
						setSelectAllState(selectAll);
						setUnSelectAllState(unSelectAll);
					} else {
						// In view-only mode a tap opens the member's profile, passing the user
						// under "user".
						User user = (User) adapter.getItem(realPosition);
						Intent intent = new Intent(mActivity, UserInfoActivity.class);
						Bundle bundle = new Bundle();
						user.toBundle(bundle, "user");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			
		});
	}

	private void setSelectAllState(boolean selectAll) {
		// Select-all is disabled and grayed once every member is selected.
		if (selectAll) {
			mButton_SelectAll.setEnabled(false);
			mButton_SelectAll.setTextColor(getResources().getColor(R.color.dark_gray));
		} else {
			mButton_SelectAll.setEnabled(true);
			mButton_SelectAll.setTextColor(getResources().getColor(R.color.dark_white));
		}
	}
	
	private void setUnSelectAllState(boolean unSelectAll) {
		if (unSelectAll) {
			mButton_UnSelectAll.setEnabled(false);
		} else {
			mButton_UnSelectAll.setEnabled(true);
		}
	}
	
	private void onLoad() {
		// The user id is sent only when logged in and not in view-only mode; otherwise it is 0.
		int userId = 0;
		if (SportsApp.mAppInstance.isLogined() && mAction != 1) {
			userId = SportsApp.mAppInstance.mAccount.mUser.id;
		}

		if (mRelativeLayout_Whole.indexOfChild(mNoneView) != -1) {
			mRelativeLayout_Whole.removeView(mNoneView);
		}

		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
		}
		RequestTeamMembers request = new RequestTeamMembers();
		request.mContestId = mGameContestId;
		request.mUserId = userId;
		request.mTeamId = mTeam.id;
		
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				if (ifSuccess) {
					LocalLog.i(TAG, "*********");
					try {
						JSONObject jsonTeam = new JSONObject(result).getJSONObject("team");
						Team team = Team.createFromJson(jsonTeam);

						// A non-empty server list replaces mTeam.memberList unsorted, while the
						// sorted copy goes to the adapter.
						if (team.memberList != null && team.memberList.size() != 0) {
							mTeam.memberList = team.memberList;
							team.memberList = sortList(team.memberList);

							setAdapter(team.memberList);

							if (mAction != 1) {
								// A fresh list disables unselect-all and reveals the select bar
								// and submit.
								setUnSelectAllState(true);
								mLinearLayout_Select.setVisibility(View.VISIBLE);
								mTextView_Submit.setVisibility(View.VISIBLE);
							}

							// Also rejects the literal text "null" as a team name.
							if (team.name != null && !team.name.isEmpty() && !team.name.equals("null")) {
								mTextView_Title.setText(team.name + "(" + String.valueOf((mTeam.totalMemberCount > 0) ? mTeam.totalMemberCount : mTeam.memberList.size()) + "人)");
							}
							mTextView_LvTitle.setText(mActivity.getString(R.string.message_valid_count_in_team, team.memberList.size()));
							// The list is non-empty here, so both buttons end up enabled,
							// replacing the unselect-all state set above.
							if ((team.memberList != null) && (!team.memberList.isEmpty())) {
								mImageView_Close.setVisibility(View.VISIBLE);
								mButton_SelectAll.setEnabled(true);
								mButton_UnSelectAll.setEnabled(true);
							} else {
								mImageView_Close.setVisibility(View.GONE);
								mButton_SelectAll.setEnabled(false);
								mButton_UnSelectAll.setEnabled(false);
							}
						} else {
							// An empty or missing server list falls back to the members passed in
							// the intent, sorted the same way.
							mTeam.memberList = sortList(mTeam.memberList);
							setAdapter(mTeam.memberList);
						}
					} catch (JSONException e) {
						// A parse error is only printed, and the list stays as it was.
						e.printStackTrace();
					}
				}
				if (!ifSuccess) {
					// Index 1 places the placeholder as the second child of the whole layout.
					mRelativeLayout_Whole.addView(mNoneView, 1);
				}
			}
		});
	}

	/**
	 * A stable partition that puts enrolled members first and keeps relative order, so [A no, B
	 * yes, C no] becomes [B, A, C]; it returns a new list and leaves the input unchanged.
	 */
	private List<User> sortList(List<User> users) {
		int size = users.size();
		List<User> enroll = new ArrayList<User>();
		List<User> unEnroll = new ArrayList<User>();
		for (int i = 0; i < size; i++) {
			if (users.get(i).hasEnrolled) {
				enroll.add(users.get(i));
			} else {
				unEnroll.add(users.get(i));
			}
		}
		enroll.addAll(unEnroll);
		return enroll;
	}

	/**
	 * Reuses an adapter that is already set by swapping its contents; the first call creates the
	 * adapter with the contest id and loader.
	 */
	private void setAdapter(List<User> users) {
		TeamMemberAdapter adapter = null;
		if (mAction == 1) {
			adapter = (TeamMemberAdapter) mListView.getAdapter();
		} else {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) mListView.getAdapter();
			if (listAdapter != null) {
				adapter = (TeamMemberAdapter) listAdapter.getWrappedAdapter();
			}
		}
		
		if (adapter != null) {
			adapter.clear();
			adapter.addList(users);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new TeamMemberAdapter(mActivity, users, mGameContestId, mLoad);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			onApply();
		} else if (v == mButton_SelectAll) {
			setSelectedState(true);
		} else if (v == mButton_UnSelectAll) {
			setSelectedState(false);
		} else if (v == mImageView_Close) {
			// Hides the header by shifting its top padding up by its current height; the view
			// stays in the list.
			int headHeight = mTitleView.getHeight();
			mTitleView.setPadding(0, -1 * headHeight, 0, 0);
		}
	}

	/**
	 * Writes straight into the list returned by getSelectStates, so the change reaches the adapter
	 * only because that list is the adapter's own.
	 */
	private void setSelectedState(boolean state) {
		List<Boolean> selectState = null;
		TeamMemberAdapter adapter = null;
		if (mAction == 1) {
			adapter = (TeamMemberAdapter) mListView.getAdapter();
		} else {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) mListView.getAdapter();
			if (listAdapter != null) {
				adapter = (TeamMemberAdapter) listAdapter.getWrappedAdapter();
			}
		}
		
		if (adapter != null) {
			selectState = adapter.getSelectStates();
			int mListSize = selectState.size();
			for (int i = 0; i < mListSize; i++) {
				selectState.set(i, state);
			}
			adapter.notifyDataSetChanged();

			setSelectAllState(state);
			setUnSelectAllState(!state);
		}
	}

	private void onApply() {
		// An empty selection shows the no-member alert instead of applying.
		String members = getMembers();
		if (members != null && members.length() != 0) {
			ContestApply contestApply = new ContestApply(mActivity);
			contestApply.apply(mGameContestId, members, mTeam.id, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					if (ifSuccess) {
						// When enrollVerify is "create" the user is told to wait for approval; any
						// other value shows a success message.
						if (TextUtils.equals(mGameContest.enrollVerify, "create")) {
							Toast.makeText(mActivity, mActivity.getString(R.string.contest_enroll_wait), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, mActivity.getString(R.string.apply_success), Toast.LENGTH_SHORT).show();
						}
						Intent intent = new Intent();
						intent.putExtra("team_id", mTeam.id);
						setResult(100, intent);
						finish();
					}
				}
			});
		} else {
			showNoMemberAlert();
		}
	}

	private void showNoMemberAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.message_unselect_member);
		builder.setNegativeButton(R.string.sure, null);
		builder.create().show();
	}

	/**
	 * Joins the ids of selected members with commas, matching each select state to the user at the
	 * same index; selecting ids 7 and 9 gives "7,9".
	 */
	private String getMembers() {
		StringBuilder builder = new StringBuilder();
		List<Boolean> selectStateList = null;
		TeamMemberAdapter adapter = null;
		if (mAction == 1) {
			adapter = (TeamMemberAdapter) mListView.getAdapter();
		} else {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) mListView.getAdapter();
			if (listAdapter != null) {
				adapter = (TeamMemberAdapter) listAdapter.getWrappedAdapter();
			}
		}
		
		if (adapter != null) {
			selectStateList = adapter.getSelectStates();
			List<User> memberList = adapter.getUserList();
			
			int list_size = memberList.size();
			for (int i = 0; i < list_size; i++) {
				if (selectStateList.get(i)) {
					builder.append(memberList.get(i).id).append(",");
				}
				// On the last index it drops the trailing comma, so a lone "7," becomes "7"; with
				// nothing selected the result is empty.
				if ((i == list_size - 1) && (builder.length() > 1)) {
					builder.deleteCharAt(builder.length() - 1);
				}
			}
		}

		return builder.toString();
	}

	@Override
	public void onBackPressed() {
		// In selectable mode back goes through cancelApply, which currently just finishes.
		if (mAction != 1) {
			cancelApply();
		} else {
			finish();
		}
	}

	public void cancelApply() {
		finish();
	}
}
