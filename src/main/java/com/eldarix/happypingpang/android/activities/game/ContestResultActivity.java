/*
 * Displays the ranked results of one contest, taken either from a serialized intent extra or, for
 * a data URI, from an index into the game held by ChatRoomActivity. Setup binds views, wires
 * search and navigation, and calls onLoad, which requests results for the contest id plus any
 * search keywords. The callback merges every group in the contestResult JSON into mOpponentList,
 * sorts it by rank, moves the signed-in user's entry to the top and shows it through
 * ContestResultAdapter. On failure it shows the empty view with a toast. Tapping a row opens a
 * team or user page, except in double mode.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.NaviHelper;
import com.eldarix.happypingpang.android.activities.utils.SearchHelper;
import com.eldarix.happypingpang.android.adapter.ContestResultAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.business.OppnentSortByRank;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.RequestContestResult;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.chat.ChatRoomActivity;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestResultActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "ContestResultActivity";

	private ImageView mImageView_Back;
	private ImageView mImageView_Search;
	private TextView mTextView_Title;

	private ListView mListView;
	private Activity mActivity;
	private RelativeLayout mRelativeLayout_Whole;
	private Load mLoad;
	private View mNoneView;

	// 1000: initial load, 1002: search
	private int mActionFlag = 1000;
	private GameContest mGameContest;
	private List<Opponent> mOpponentList;
	private String mSearchKeyWords;
	private SearchHelper mSearchHelper;

	/**
	 * Builds a fresh adapter only for messages with what 1 whose obj is a List; the cast to
	 * List<Opponent> is unchecked, so element types are not verified at runtime.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj instanceof List<?>) {
				List<Opponent> opponents = (List<Opponent>) msg.obj;
				ContestResultAdapter adapter = new ContestResultAdapter(
						mActivity, opponents, mGameContest.mode);
				mListView.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_result);
		mActivity = this;
		init();
	}

	private void init() {
		parse();
		// parse has already called finish() when no contest was found, so returning here leaves
		// views, listeners and the search helper unbound.
		if (mGameContest == null) {
			return;
		}
		findViews();
		setListeners();

		mSearchHelper = new SearchHelper(mActivity);
		// Only team mode changes the search hint; other modes keep the helper's default text.
		if (TextUtils.equals(mGameContest.mode, "team")) {
			String hintText = getString(R.string.search_teamname_hint_text);
			mSearchHelper.setSearchHintText(hintText);
		}
		mSearchHelper.setSearchListener(new SearchHelper.ISearch() {

			@Override
			public void onSearchStart(String key) {
				mSearchKeyWords = key;
				// The search flag makes the next callback clear the old list and choose the
				// search-specific empty toast.
				mActionFlag = 1002;
				onLoad();
				MobclickAgent.onEvent(mActivity,
						"Button_Search_ContestResultActivity");
			}

			@Override
			public void onSearchEnd(String key) {

			}
		});

		mOpponentList = new ArrayList<Opponent>();

		mActionFlag = 1000;
		final NaviHelper naviHelper = new NaviHelper(this,
				"ContestResultActivity");
		naviHelper.addClickListener(new NaviOnClickListener() {

			@Override
			public void onClick() {
				if (!naviHelper.ifNaviViewShow()) {
					onLoad();
				}
			}
		});
		// The first load is skipped while the navigation view is showing; the listener above calls
		// onLoad on a navigation click once that view is no longer shown.
		if (!naviHelper.ifNaviViewShow()) {
			onLoad();
		}
	}

	private void parse() {
		mGameContest = (GameContest) getIntent().getSerializableExtra("contest");
		if (mGameContest == null) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				try {
					// parseId reads the URI's last path segment as the contest index, so a URI
					// ending in /3 selects contests.get(3). A non-numeric segment or an
					// out-of-range index throws, the exception is swallowed, and mGameContest
					// stays null.
					long index = ContentUris.parseId(uri);
					if (index >= 0 && ChatRoomActivity.mGame != null) {
						mGameContest = ChatRoomActivity.mGame.contests.get((int) index);
					}
				} catch (Exception e) {
					// ignore;
				}
				// The URI's message is marked read whether or not a contest was resolved.
				ReadMessageUtil.readMsg(this, uri);
			}
		}
		if (mGameContest == null) {
			this.finish();
		}
	}

	private void onLoad() {
		// Each call builds a new Load with a progress dialog. Its own toasts are off because the
		// callback shows its own messages.
		mLoad = new Load(mActivity);
		RequestContestResult request = new RequestContestResult();
		request.mContestId = mGameContest.id;
		request.mSearchKeyWords = mSearchKeyWords;
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifShowToast(false);
		mLoad.load(request, new ICallback() {

			@SuppressWarnings({ "unused" })
			@Override
			public void callback(boolean ifSuccess, String result) {

				if (ifSuccess) {
					try {
						User currentPlayer = SportsApp.mAppInstance.mAccount.mUser;
						JSONObject json = new JSONObject(result);
						JSONObject jsonResult = json
								.optJSONObject("contestResult");

						if (jsonResult != null) {
							String[] names = JsonUtil.getNames(jsonResult);
							// A result object with no names produces the contest-not-over toast.
							// The failure branch below then also shows the generic empty toast.
							if (names == null) {
								Toast.makeText(mActivity,
										R.string.contest_not_over,
										Toast.LENGTH_SHORT).show();
								ifSuccess = false;
							}
							if (ifSuccess) {
								// The list is cleared only for a search; with the initial-load
								// flag, new entries go after whatever the list already holds.
								if (mActionFlag == 1002) {
									mOpponentList.clear();
								}
								Opponent current = null;
								// Each name is a group key whose value is an array of opponents,
								// and all groups are merged into one list.
								for (int i = 0; i < names.length; i++) {
									JSONArray array = jsonResult
											.getJSONArray(names[i]);
									int size = array.length();
									for (int j = 0; j < size; j++) {
										JSONObject jsonOpp = array
												.optJSONObject(j);
										Opponent opp = Opponent
												.createFromJson(jsonOpp);
										// In double mode, an entry is current when either of its
										// two players is the signed-in user. Team mode never marks
										// one. Other modes match on the single user and replace it
										// with the account's User object.
										if (mGameContest.mode
												.equals("double")) {
											if (currentPlayer != null
													&& opp.players != null
													&& opp.players.length == 2
													&& (currentPlayer.id == opp.players[0].user.id || currentPlayer.id == opp.players[1].user.id)) {
												current = opp;
											}
										} else if (!mGameContest.mode
												.equals("team")) {
											if (currentPlayer != null
													&& opp.user != null
													&& currentPlayer.id == opp.user.id) {
												opp.user = currentPlayer;
												current = opp;
											}
										}
										mOpponentList.add(opp);
									}
									// The whole list is re-sorted after each group is appended, so
									// the final order comes from the sort after the last group.
									OppnentSortByRank sortByRank = new OppnentSortByRank();
									Collections.sort(mOpponentList, sortByRank);
								}
								// the current user's entry is shown first
								if (current != null) {
									// Removing the entry and reinserting it at index 0 overrides
									// the rank order. If several entries match, only the last one
									// found is moved.
									mOpponentList.remove(current);
									mOpponentList.add(0, current);
								}
								ContestResultAdapter adapter = new ContestResultAdapter(
										mActivity, mOpponentList,
										mGameContest.mode);
								mListView.setAdapter(adapter);
							}
						} else {
							ifSuccess = false;
						}
					} catch (JSONException e) {
						ifSuccess = false;
						e.printStackTrace();
					}
				}
				// Failure covers a failed request, a missing contestResult, a result with no names
				// and malformed JSON. The toast depends on whether the last action was a load or a
				// search.
				if (!ifSuccess) {
					mListView.setVisibility(View.GONE);
					mNoneView.setVisibility(View.VISIBLE);
					if (mActionFlag == 1000) {
						Toast.makeText(mActivity,
								R.string.message_no_related_info,
								Toast.LENGTH_SHORT).show();
					}
					else if (mActionFlag == 1002) {
						Toast.makeText(mActivity,
								R.string.message_search_no_related_info,
								Toast.LENGTH_SHORT).show();
					}
				}
				else {
					mListView.setVisibility(View.VISIBLE);
					mNoneView.setVisibility(View.GONE);
				}

			}
		});

	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.tab_game_result);
		mTextView_Title.setSelected(true);

		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);

		mListView = (ListView) findViewById(R.id.lv_result);

		mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
		mNoneView = findViewById(R.id.none_view);
		mNoneView.setVisibility(View.GONE);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the search bar and keyboard only when the user starts dragging the list,
				// not during flings.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mSearchHelper.hideSearchBar();
					mSearchHelper.hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows in double mode do nothing when tapped.
				if (!mGameContest.mode.equals("double")) {
					Opponent opp = (Opponent) ((ContestResultAdapter) mListView
							.getAdapter()).getItem(position);
					if (opp != null) {
						if (mGameContest.mode.equals("team")) {
							Intent intent = new Intent(mActivity,
									TeamMemberListActivity.class);
							Bundle bundle = new Bundle();
							Team team = opp.team;
							if (team != null) {
								team.toBundle(bundle, "team");
							}
							// The team bundle is added only when the entry has a team, but action
							// and contest_id are always sent.
							bundle.putInt("action", 1);
							bundle.putInt("contest_id", mGameContest.id);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else {
							Intent intent = new Intent(mActivity,
									UserInfoActivity.class);
							Bundle bundle = new Bundle();
							if (SportsApp.mAppInstance.isLogined()) {
								User self = SportsApp.mAppInstance.mAccount.mUser;
								// Tapping one's own row while signed in starts UserInfoActivity
								// without a user bundle. Any other row, or any row when signed
								// out, passes that opponent's user.
								if (self.id != opp.user.id) {
									opp.user.toBundle(bundle, "user");
									intent.putExtras(bundle);
								} 
							}
							else {
								opp.user.toBundle(bundle, "user");
								intent.putExtras(bundle);
							}
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either button is handled.
		mSearchHelper.hideKeyboard();

		if (v == mImageView_Back) {
			onBackPressed();
		} else if (v == mImageView_Search) {
			mSearchHelper.setVisibility();
		}
	}
}
