/*
 * Shows the ranked results of one contest. onCreate reads the contest id in parse, which ends the
 * activity if the id is not a number. Otherwise it builds the views and requests results through
 * Load, but only once the navigation overlay is not showing. The callback parses the JSON array,
 * sorts the entries by rank, moves the signed-in user's own entry to the top and hands the list to
 * ContestResultAdapter; on failure it shows the empty view and a toast instead. A search sends the
 * same request again with keywords and mActionFlag set to 1002.
 */
package com.eldarix.happypingpang.oldandroid.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SearchHelper;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.adapter.ContestResultAdapter;
import com.eldarix.happypingpang.oldandroid.game.api.RequestContestResult2;
import com.eldarix.happypingpang.oldandroid.game.bean.ContextResultUser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestResultActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ContestResultActivity";

	/**
	 * Holds this activity so the anonymous callbacks and listeners below can pass it as a Context.
	 */
	private Activity mActivity;
	private TextView mTextView_Title;
	private ImageView mImageView_Back, mImageView_Search;
	private ListView mListView;
	private View mNoneView;
	private SearchHelper mSearchHelper;
	private Load mLoad;
	/**
	 * Keeps entries across responses and is cleared only before the entries of a search response
	 * are added.
	 */
	private ArrayList<ContextResultUser> mOpponentList = new ArrayList<ContextResultUser>();
	private String mContestID;
	/**
	 * Set from the dtype of the list's first entry after a successful response; "double" and
	 * "team" change the search hint, the adapter and the row clicks.
	 */
	private String mContestMode;
	/**
	 * Null until the first search, so the initial request carries no keywords.
	 */
	private String mSearchKeyWords;
	// 1000: initial load, 1002: search
	private int mActionFlag = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_result);

		mActivity = this;
		parse();
		// parse may have called finish(), which does not return early; this check skips view setup
		// and loading for a rejected id.
		if (isFinishing()) {
			return;
		}
		findViews();
		initNaiv();
	}

	/**
	 * Runs at the end of every load callback, success or not, so the buttons, list listeners and
	 * search listener only work after the first response arrives.
	 */
	private void init() {
		setListeners();
		initSearchView();
	}

	private void initSearchView() {
		// mContestMode is only known after a response, so the team hint depends on the callback
		// having run first.
		if (TextUtils.equals(mContestMode, "team")) {
			String hintText = getString(R.string.search_teamname_hint_text);
			mSearchHelper.setSearchHintText(hintText);
		}
		mSearchHelper.setSearchListener(new SearchHelper.ISearch() {

			@Override
			public void onSearchStart(String keyWords) {
				mSearchKeyWords = keyWords;
				// Makes the callback clear the old entries before adding new ones and pick the
				// search-specific toast on failure.
				mActionFlag = 1002;
				onLoad();
				MobclickAgent.onEvent(mActivity, "Button_Search_ContestResultActivity");
			}

			@Override
			public void onSearchEnd(String paramString) {

			}

		});
	}

	private void initNaiv() {
		mActionFlag = 1000;
		final NaviHelper naviHelper = new NaviHelper(this, TAG);
		naviHelper.addClickListener(new NaviOnClickListener() {

			@Override
			public void onClick() {
				// Loading is held back while the navigation overlay is shown; a click on it
				// retries once the overlay is gone.
				if (!naviHelper.ifNaviViewShow()) {
					onLoad();
				}
			}

		});
		if (!naviHelper.ifNaviViewShow()) {
			onLoad();
		}
	}

	/**
	 * The "contestid" extra is used first. If it is absent and a "contest" object is present, that
	 * object's id is used. In every other case a URI whose authority is "ContestResult" (any case)
	 * replaces the id with its last path segment, e.g. extra "12" plus URI .../34 gives "34".
	 */
	private void parse() {
		Intent intent = getIntent();
		mContestID = intent.getStringExtra("contestid");
		GameContest gameContest = (GameContest) intent.getSerializableExtra("contest");
		Uri uri = intent.getData();
		if (mContestID == null && gameContest != null) {
			mContestID = String.valueOf(gameContest.id);
		} else {
			if (uri != null) {
				if ("ContestResult".equalsIgnoreCase(uri.getAuthority())) {
					mContestID = uri.getLastPathSegment();
				}
			}
		}
		// Only ids that Integer.valueOf accepts survive: null, "", "null" or "12a" all finish the
		// activity.
		if (mContestID != null && !TextUtils.isEmpty(mContestID) && !("null".equals(mContestID))) {
			try {
				Integer.valueOf(mContestID).intValue();
			} catch (Exception e) {
				finish();
			}
		} else {
			finish();
		}
	}

	private void onLoad() {
		// Each call creates a new Load that shows a progress dialog but no toasts of its own,
		// since the callback below shows its own messages.
		mLoad = new Load(mActivity);
		RequestContestResult2 requestContestResult = new RequestContestResult2();
		// Cannot fail here because parse already finished the activity for non-numeric ids.
		requestContestResult.mContestId = Integer.valueOf(mContestID);
		requestContestResult.mSearchKeyWords = mSearchKeyWords;
		mLoad.setProgressDialogVisiility(true);
		mLoad.ifShowToast(false);
		mLoad.load(requestContestResult, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				if (success) {
					try {
						// May be null; the matching below checks for that before comparing ids.
						User user = SportsApp.mAppInstance.mAccount.mUser;
						JSONObject rs = new JSONObject(result);
						// A missing "data" object or "contestResult" array throws JSONException,
						// which is treated as failure below.
						JSONArray jsonArray = rs.getJSONObject("data").getJSONArray("contestResult");
						// An empty array counts as failure, so the empty view and toast appear
						// instead of an empty list.
						if (jsonArray == null || jsonArray.length() == 0) {
							success = false;
						} else {
							if (success) {
								if (mActionFlag == 1002) {
									mOpponentList.clear();
								}
								ContextResultUser contextResultUser = null;
								for (int i = 0; i < jsonArray.length(); i++) {
									ContextResultUser Item = ContextResultUser
											.createFromJson(jsonArray.getJSONObject(i));
									// A "double" entry matches when either of its two players has
									// the user's id. Any other entry that is not "team" matches on
									// its own id, and team entries never match. If several entries
									// match, the last one wins.
									if (Item.dtype.equals("double")) {
										if (user != null && Item.players != null && Item.players.size() == 2) {
											if (user.id == Integer
													.valueOf(Item.players.get(0).id) || user
													.id == Integer.valueOf(Item.players.get(1).id)) {
												contextResultUser = Item;
											}
										}
									} else if (!Item.dtype.equals("team")) {
										if (user != null && user.id == Integer.valueOf(Item.id)) {
											contextResultUser = Item;
										}
									}
									mOpponentList.add(Item);
								}
								// Taken from the first element of the whole list, which may hold
								// entries from an earlier response.
								mContestMode = mOpponentList.get(0).dtype;
								// Ascending rank, e.g. ranks 3, 1, 2 become 1, 2, 3;
								// Collections.sort is stable, so tied ranks keep their arrival
								// order.
								Collections.sort(mOpponentList,
										new Comparator<ContextResultUser>() {
											@Override
											public int compare(ContextResultUser lhs,
													ContextResultUser rhs) {
												if (lhs.rank > rhs.rank) {
													return 1;
												} else if (lhs.rank < rhs.rank) {
													return -1;
												} else {
													return 0;
												}
											}
										});
								// the current user's own entry goes to the top
								if (contextResultUser != null) {
									// The entry is removed before it is reinserted at index 0, so
									// it appears only once.
									mOpponentList.remove(contextResultUser);
									mOpponentList.add(0, contextResultUser);
								}
								// A new adapter is built from the list on every successful
								// response.
								ContestResultAdapter adapter = new ContestResultAdapter(mActivity,
										mOpponentList, mContestMode);
								mListView.setAdapter(adapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						success = false;
					}
				}
				// Flag 1000 shows the general no-information toast and flag 1002 shows the
				// search-specific one.
				if (!success) {
					mListView.setVisibility(View.GONE);
					mNoneView.setVisibility(View.VISIBLE);
					if (mActionFlag == 1000) {
						Toast.makeText(mActivity, R.string.message_no_related_info,
								Toast.LENGTH_SHORT).show();
					} else if (mActionFlag == 1002) {
						Toast.makeText(mActivity, R.string.message_search_no_related_info,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.setVisibility(View.VISIBLE);
					mNoneView.setVisibility(View.GONE);
				}
				init();
			}
		});
	}

	private void findViews() {
		// Title text is set here; the search bar starts hidden until the search icon is pressed.
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.tab_game_result);
		mTextView_Title.setSelected(true);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mListView = (ListView) findViewById(R.id.lv_result);
		mNoneView = findViewById(R.id.none_view);
		mNoneView.setVisibility(View.GONE);
		mSearchHelper = new SearchHelper(mActivity);
		mSearchHelper.hideSearchBar();
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);
		// Starting a touch scroll closes the search bar and the keyboard.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView,
											 int paramInt) {
				if (paramInt == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mSearchHelper.hideSearchBar();
					mSearchHelper.hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView paramAbsListView, int paramInt1,
								 int paramInt2, int paramInt3) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
									int paramInt, long paramLong) {
				// Rows of a doubles contest open nothing. Team rows open the team member list with
				// action 1 and the contest and team ids, and any other row opens the user card for
				// its user_id.
				if (mContestMode.equals("double")) {
					return;
				}
				// The row position maps straight to the adapter item because the list has no
				// header views added here.
				ContextResultUser result = (ContextResultUser) ((ContestResultAdapter) mListView
						.getAdapter()).getItem(paramInt);
				if (result != null) {
					if (mContestMode.equals("team")) {
						Intent localIntent = new Intent(mActivity, TeamMemberListActivity.class);
						Bundle localBundle = new Bundle();
						localBundle.putInt("action", 1);
						localBundle.putInt("contest_id", Integer.valueOf(result.contest_id));
						localBundle.putInt("team_id", Integer.valueOf(result.id));
						localIntent.putExtras(localBundle);
						startActivity(localIntent);
					} else {
						RouterHelper.startUserCardActivity(ContestResultActivity.this, result.user_id);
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
		// Session and page tracking are paired with the onPause calls below, under the same TAG.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button action; the search icon passes the bar's
		// visibility handling to SearchHelper.
		mSearchHelper.hideKeyboard();
		if (v == mImageView_Back) {
			onBackPressed();
		} else if (v == mImageView_Search) {
			mSearchHelper.setVisibility();
		}
	}
}
