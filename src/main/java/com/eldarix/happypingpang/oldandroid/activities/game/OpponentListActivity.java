/*
 * Lists the entries enrolled in one contest, which arrives under "contest" in the launching
 * Intent, and pages through them 20 at a time. onLoad asks OpponentListLoad for a page and parses
 * the JSON reply. On a first page that is not a search, it puts the logged-in user's own entries
 * ahead of the opponents. setAdapter then builds, extends or refills an EnrollmentAdapter
 * depending on the action and recomputes mPageNumber from it. The load, refresh and search
 * callbacks all go back through onLoad, while mAmount, mAmountForPage, mPageNumber and
 * mHasShowNoMore decide whether another page is offered.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SearchHelper;
import com.eldarix.happypingpang.oldandroid.adapter.EnrollmentAdapter;
import com.eldarix.happypingpang.oldandroid.business.Enrollment;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.TeamMemberListActivity;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title bar buttons through View.OnClickListener and receives search start and end
 * through SearchHelper.ISearch.
 */
public class OpponentListActivity extends Activity implements View.OnClickListener, SearchHelper.ISearch {

	private static final String TAG = "OpponentListActivity";

	private TextView mTextView_Title;
	private ImageView mImageView_Back, mImageView_Search;
	private PullListView mListView_Opponent;
	private View mNoneView;
	private List<Enrollment> mOpponentList;

	/**
	 * Read from the Intent in parse. When it is null the activity is finished and init stops, so
	 * every later method assumes it is set.
	 */
	private GameContest mGameContest;
	private SearchHelper mSearchHelper;
	/**
	 * Sent with every request, including next-page and refresh requests. onSearchStart sets it
	 * from the search callback, and onRefresh sets it from the search helper.
	 */
	private String mSearchKeyWords;
	private OpponentListActivity mActivity;
	private NaviHelper mNaviHelper;
	private RelativeLayout mRelativeLayout_Whole;
	/**
	 * Created on the first onLoad call and reused by every later load.
	 */
	private OpponentListLoad mLoad;
	/**
	 * Becomes true after any successful cancelApply and is handed back to the caller by
	 * onBackPressed.
	 */
	private boolean mHasCanceled = false;
	// 当前取申请列表的页码
	private int mPageNumber;
	// 对手的总个数
	private int mAmount = 0;
	// 没有满员的对手的总个数
	private int mAmountForPage = 0;
	/**
	 * True once a response comes back empty or onScroll finds no next page. It blocks onScroll
	 * from starting another load until a non-empty response resets it.
	 */
	private boolean mHasShowNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opponent_list);

		// Kept so the anonymous listeners and load callbacks can reach this activity.
		mActivity = this;

		init();
	}

	private void init() {
		parse();
		// parse has already called finish(), and the views were never looked up, so nothing
		// further may run.
		if (mGameContest == null) {
			return;
		}

		findViews();

		setListeners();

		String title = mGameContest.name;
		if (title == null || title.length() <= 0) {
			title = mActivity.getString(R.string.opponent_title);
		}
		mTextView_Title.setText(title);
		mTextView_Title.setSelected(true);

		mSearchHelper = new SearchHelper(mActivity);
		// In team mode the search hint asks for a team name instead of the default text.
		if (mGameContest.mode.equals("team")) {
			String hintText = getString(R.string.search_teamname_hint_text);
			mSearchHelper.setSearchHintText(hintText);
		}
		mSearchHelper.setSearchListener(null);

		mNaviHelper = new NaviHelper(mActivity, TAG);
		// While the navigation page is shown, the first page is not loaded. This listener loads
		// page 1 once that page has been dismissed.
		mNaviHelper.addClickListener(new NaviOnClickListener() {

			@Override
			public void onClick() {
				// 如果已经没有了导航页面，那么加载首页
				if (!mNaviHelper.ifNaviViewShow()) {
					onLoad(OpponentListLoad.ACTION_LOAD, 1);
				}
			}
		});

		// Exactly one of this call or the navigation listener triggers the first load.
		if (!mNaviHelper.ifNaviViewShow()) {
			onLoad(OpponentListLoad.ACTION_LOAD, 1);
		}
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);

		mListView_Opponent = (PullListView) findViewById(R.id.lv_opponent);
		// The list gets one header row, which is why item clicks subtract getHeadersCount() and
		// onScroll subtracts 1 from the count.
		mListView_Opponent.addHeaderView();
		mNoneView = findViewById(R.id.none_view);
		// Hidden until a response comes back empty while mPageNumber is still 0.
		mNoneView.setVisibility(View.GONE);
		mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Search.setOnClickListener(this);
		mListView_Opponent.setOnItemClickListener(mItemClickListener);
		mListView_Opponent.setOnScrollListener(mScrollListener);
		mListView_Opponent.setOnRefreshListener(mRefreshListener);
		mListView_Opponent.setOnLoadListener(mLoadListener);
	}

	private void parse() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mGameContest = GameContest.createFromBundle(intent.getExtras(), "contest");
		}

		if (mGameContest == null) {
			finish();
		}
	}

	/**
	 * The callback reads "amount", "currentPlayer" and "opponents" from the reply. It always ends
	 * in setAdapter, which ignores a null list and only closes the load indicators for an empty
	 * one.
	 */
	private void onLoad(final int action, final int pageNumber) {
		/** action：1000表示加载首页或下一页；1001表示刷新；1002表示搜索 **/
		if (mLoad == null) {
			mLoad = new OpponentListLoad(mActivity);
		}
		mLoad.load(action, mGameContest.id, pageNumber, mSearchKeyWords, null, new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				List<Enrollment> list = null;
				if (success) {
					boolean isTeamContest = mGameContest.mode.equals("team"); // 是否为组队
					try {
						// 登陆用户在该比赛已报名对象如果存在，则在列表头部显示这个登陆用户的报名对象
						// 只在加载第一页且不是搜索时显示
						User logedUser = SportsApp.mAppInstance.mAccount.mUser;
						Enrollment logedEnrollment = null;

						list = new ArrayList<Enrollment>();
						JSONObject json = new JSONObject(result);
						// setTitle runs here, so the title shows the server's total even when the
						// page itself turns out empty.
						mAmount = json.optInt("amount");
						setTitle();
						// Reset to the total on every response and reduced only on a first
						// non-search page. Example: amount 45 with 2 own entries gives 43 after
						// page 1, and 45 again after page 2.
						mAmountForPage = mAmount;

						JSONArray jsonArray = json.optJSONArray("opponents");

						if (pageNumber <= 1 && action != OpponentListLoad.ACTION_SEARCH) {
							List<Enrollment> logedList = new ArrayList<Enrollment>();
							// 如果登陆者自己已经报名比赛，则先添加自己的报名对象
							JSONArray logedArray = json.optJSONArray("currentPlayer");
							if (logedArray != null) {
								// For individual contests, an own entry whose user id matches the
								// logged-in user gets the account's User object in place of the
								// parsed one.
								if (!isTeamContest) {
									int size = logedArray.length();
									for (int i = 0; i < size; i++) {
										logedEnrollment = Enrollment.createFromJson(logedArray.getJSONObject(i));
										if (logedUser != null && logedEnrollment != null && logedUser.id == logedEnrollment.user.id) {
											logedEnrollment.user = logedUser;
										}
										logedList.add(logedEnrollment);
									}
								} else {
									if (logedArray != null) {
										int size = logedArray.length();
										for (int i = 0; i < size; i++) {
											logedList.add(Enrollment.createFromJson(logedArray.optJSONObject(i)));
										}

									}
								}

								// Own entries are counted out of mAmountForPage and placed before
								// the opponents of this page.
								if (logedList.size() > 0) {
									mAmountForPage -= logedList.size();
									list.addAll(logedList);
								}
							}

						}

						List<Enrollment> tmpList = new ArrayList<Enrollment>();
						if (jsonArray != null) {
							int size = jsonArray.length();
							int logedId = 0;
							if (SportsApp.mAppInstance.isLogined()) {
								logedId = SportsApp.mAppInstance.mAccount.mUser.id;
							}
							// Entries from "opponents" are forced to canCancel false, while own
							// entries keep whatever Enrollment.createFromJson set.
							for (int i = 0; i < size; i++) {
								Enrollment e = Enrollment.createFromJson(jsonArray.optJSONObject(i));
								e.canCancel = false;
								tmpList.add(e);
							}

							list.addAll(tmpList);

						}
					} catch (Exception e) {
						// Any parse failure is logged. The list then holds whatever was added
						// before the failure, possibly nothing, and that decides the branch below.
						LocalLog.e(TAG, "exception", e);
					}
				} else {
					// On failure the list stays null, so only the indicators and footer are
					// updated here, and setAdapter changes nothing.
					if (action == OpponentListLoad.ACTION_REFRESH) {
						mListView_Opponent.onRefreshComplete();
					}
					mListView_Opponent.onLoadComplete();
					setFooterVisibility();
				}

				if (list == null || list.isEmpty()) {
					// mPageNumber is 0 only before anything has been shown or right after
					// onSearchStart. In that case the list is swapped for the empty view and a
					// toast; otherwise paging just stops.
					if (mPageNumber == 0) {
						mNoneView.setVisibility(View.VISIBLE);
						mListView_Opponent.setVisibility(View.GONE);
						Toast.makeText(mActivity, R.string.message_no_opponent, Toast.LENGTH_SHORT).show();
						mHasShowNoMore = true;
					} else {
						mHasShowNoMore = true;
					}
				} else {
					mNoneView.setVisibility(View.GONE);
					mListView_Opponent.setVisibility(View.VISIBLE);
					mHasShowNoMore = false;
				}

				setAdapter(action, list);
			}
		});
	}

	/**
	 * Builds the title from opponent_list_title, filling in the contest name (or the default
	 * title) and the total count plus a unit suffix that depends on the contest mode.
	 */
	private void setTitle() {
		String title = mGameContest.name;
		if (title == null || title.length() <= 0) {
			title = mActivity.getString(R.string.opponent_title);
		}
		String unit = "人";
		if (mGameContest.mode.equals("team")) {
			unit = "队";
		}
		mTextView_Title.setText(mActivity.getString(R.string.opponent_list_title, title, String.valueOf(mAmount) + unit));
	}

	/**
	 * Inserts mNoneView as the second child of the root layout, shows the no-opponent toast and
	 * marks that no more pages follow.
	 */
	private void addNoneView() {
		mRelativeLayout_Whole.addView(mNoneView, 1);
		Toast.makeText(mActivity, R.string.message_no_opponent, Toast.LENGTH_SHORT).show();
		mHasShowNoMore = true;
	}

	/** 刷新操作 **/
	private void onRefresh() {
		mSearchKeyWords = mSearchHelper.getSearchText();
		onLoad(OpponentListLoad.ACTION_REFRESH, 1);
	}

	/** 按操作类型把获得的list显示到列表上 **/
	private void setAdapter(int op, List<Enrollment> list) {
		// An empty list leaves the adapter and footer as they are and only closes the load
		// indicators. A null list changes nothing here.
		if (list != null && list.size() > 0) {

			if (op == OpponentListLoad.ACTION_LOAD) {
				// With ACTION_LOAD and ACTION_SEARCH, page 0 builds a new adapter and later pages append to the
				// existing one. ACTION_REFRESH clears and refills in place, so it shows nothing if no
				// adapter exists yet.
				if (mPageNumber == 0) {
					EnrollmentAdapter adapter = new EnrollmentAdapter(mActivity, list, mGameContest.mode);

					mListView_Opponent.setAdapter(adapter);

					// mPageNumber is recomputed from the adapter with a page size of 20, not taken
					// from the request, so it follows what is actually shown.
					mPageNumber = Utils.getPageNumber(adapter, 20);
				} else {
					// With a header present, the list returns a HeaderViewListAdapter, and the
					// EnrollmentAdapter has to be unwrapped from it.
					HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
					if (wrapperAdapter != null) {
						EnrollmentAdapter adapter = (EnrollmentAdapter) wrapperAdapter.getWrappedAdapter();
						if (adapter != null) {
							// New rows are appended to the adapter's own source list, then the
							// adapter is notified so the list redraws.
							List<Enrollment> tmpList = adapter.getSrcList();
							tmpList.addAll(list);
							adapter.notifyDataSetChanged();
							mPageNumber = Utils.getPageNumber(adapter, 20);
						}
					}
					mListView_Opponent.onLoadComplete();
				}
			} else if (op == OpponentListLoad.ACTION_REFRESH) {
				HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
				if (wrapperAdapter != null) {
					EnrollmentAdapter adapter = (EnrollmentAdapter) wrapperAdapter.getWrappedAdapter();
					if (adapter != null) {
						List<Enrollment> tmpList = adapter.getSrcList();
						// Clearing first makes a refresh replace every loaded page with the new
						// page 1, and paging restarts from its size.
						tmpList.clear();
						tmpList.addAll(list);
						adapter.notifyDataSetChanged();
						mPageNumber = Utils.getPageNumber(adapter, 20);
					}
				}
				// "kk" gives the 1 to 24 hour, and the resulting text is shown by the list as the
				// refresh time.
				String refreshTime = DateFormat.format("yyyy-MM-dd kk:mm", new Date()).toString();
				mListView_Opponent.onRefreshComplete(refreshTime);
			} else if (op == OpponentListLoad.ACTION_SEARCH) {
				if (mPageNumber == 0) {
					EnrollmentAdapter adapter = new EnrollmentAdapter(mActivity, list, mGameContest.mode);

					mListView_Opponent.setAdapter(adapter);

					mPageNumber = Utils.getPageNumber(adapter, 20);
				} else {
					HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
					if (wrapperAdapter != null) {
						EnrollmentAdapter adapter = (EnrollmentAdapter) wrapperAdapter.getWrappedAdapter();
						if (adapter != null) {
							List<Enrollment> tmpList = adapter.getSrcList();
							tmpList.addAll(list);
							adapter.notifyDataSetChanged();
							mPageNumber = Utils.getPageNumber(adapter, 20);
						}
					}
					mListView_Opponent.onLoadComplete();
				}
			}
			setFooterVisibility();
		} else if (list != null) {
			if (op == OpponentListLoad.ACTION_REFRESH) {
				mListView_Opponent.onRefreshComplete();
			}
			mListView_Opponent.onLoadComplete();
		}
	}

	/** 监测下一页数据是否存在 **/
	private void setFooterVisibility() {
		if (mAmountForPage < mPageNumber * 20) {
			mListView_Opponent.setFooterVisibility(View.GONE);
		} else {
			mListView_Opponent.setFooterVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the tapped entry: a team's member list in team mode, otherwise the user's profile.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
			if (wrapperAdapter != null) {
				EnrollmentAdapter adapter = (EnrollmentAdapter) wrapperAdapter.getWrappedAdapter();
				// position counts the header rows, so they are subtracted to index the wrapped
				// adapter.
				Enrollment enrollment = (Enrollment) adapter.getItem(position - wrapperAdapter.getHeadersCount());
				if (enrollment != null) {
					if (mGameContest.mode.equals("team")) {
						Intent intent = new Intent(mActivity, TeamMemberListActivity.class);
						Bundle bundle = new Bundle();
						if (enrollment.team != null) {
							enrollment.team.toBundle(bundle, "team");
						}
						// The member list receives action 1 and the contest id, and the team only
						// if the entry has one.
						bundle.putInt("action", 1);
						bundle.putInt("contest_id", mGameContest.id);
						intent.putExtras(bundle);
						OpponentListActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, UserInfoActivity.class);
						Bundle bundle = new Bundle();
						// Tapping one's own entry while logged in opens UserInfoActivity without a
						// "user" extra.
						if (SportsApp.mAppInstance.isLogined()) {
							if (SportsApp.mAppInstance.mAccount.mUser.id != enrollment.user.id) {
								enrollment.user.toBundle(bundle, "user");
								intent.putExtras(bundle);
							}
						} else {
							enrollment.user.toBundle(bundle, "user");
							intent.putExtras(bundle);
						}
						OpponentListActivity.this.startActivity(intent);
					}
				}
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any touch scroll hides the search bar and the keyboard.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mSearchHelper.hideSearchBar();
				mSearchHelper.hideKeyboard();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True whenever the last row is on screen, so this can fire many times; mHasShowNoMore
			// keeps it from starting repeated loads.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				Adapter adapter = view.getAdapter();
				if (adapter != null) {
					// 从列表项数中去掉登陆者自己的报名对象和header
					int size = adapter.getCount() - (mAmount - mAmountForPage) - 1;
					// size removes the header and mAmount - mAmountForPage, which is the own-entry
					// count after a first-page reply and 0 after later pages. Example: count 23
					// with 2 own entries gives 20.
					boolean hasNextPage = Utils.ifCanLoad(size, 20, mPageNumber);
					LocalLog.i(TAG, "&&&& size= " + size + ", amount = " + mAmount + ", amountForPage = " + mAmountForPage);
					if (hasNextPage && !mHasShowNoMore) {
						mListView_Opponent.onLoad();
					} else {
						if (!mHasShowNoMore) {
							mHasShowNoMore = true;
						}
					}
				}
			}
		}
	};

	private PullListView.OnRefreshListener mRefreshListener = new PullListView.OnRefreshListener() {

		public void onRefresh() {
			mActivity.onRefresh();
		}
	};
	/**
	 * Shows a toast, then asks for the page after mPageNumber.
	 */
	private PullListView.OnLoadListener mLoadListener = new PullListView.OnLoadListener() {

		public void onLoad(String _s) {
			Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
			// The next page always uses ACTION_LOAD, even after a search. The stored keywords
			// still narrow the request.
			mActivity.onLoad(OpponentListLoad.ACTION_LOAD, mPageNumber + 1);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returns the launching Intent, with its original extras, plus "contest_apply_canceled" under
	 * result code 100, so the caller learns whether any cancel succeeded.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		intent.putExtra("contest_apply_canceled", mHasCanceled);
		setResult(100, intent);
		finish();
	}

	/**
	 * The keyboard is hidden for either button. Search hands the bar's visibility to the helper,
	 * and back goes through onBackPressed so the result is set.
	 */
	@Override
	public void onClick(View v) {
		mSearchHelper.hideKeyboard();
		if (v == mImageView_Search) {
			mSearchHelper.setVisibility();
		} else if (v == mImageView_Back) {
			onBackPressed();
		}

	}

	/** 取消报名，成功后从列表中移除该报名对象 **/
	public void cancelApply(final Enrollment enrollment) {
		ContestApply contestApply = new ContestApply(mActivity);

		if (SportsApp.mAppInstance.isLogined()) {
			int logedId = SportsApp.mAppInstance.mAccount.mUser.id;
			int teamId = 0;
			if (enrollment.team != null && mGameContest.mode.equals("team")) {
				teamId = enrollment.team.id;
			}
			contestApply.cancelApply(mGameContest.id, logedId, teamId, new ICallback() {

				public void callback(boolean success, String content) {
					LocalLog.i(TAG, "*********");
					try {
						// The outcome is taken from the "result" field of the reply. A reply that
						// fails to parse is only logged.
						JSONObject result = new JSONObject(content);
						if (result.optBoolean("result")) {
							Toast.makeText(mActivity, mActivity.getString(R.string.cancel_apply_success), Toast.LENGTH_SHORT).show();
							// 更新列表
							HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
							if (wrapperAdapter != null) {
								EnrollmentAdapter adapter = (EnrollmentAdapter) wrapperAdapter.getWrappedAdapter();
								List<Enrollment> tmpList = adapter.getSrcList();
								// Removes the Enrollment instance that was passed in from the
								// adapter's source list. mAmount drops by one so the title count
								// follows.
								tmpList.remove(enrollment);
								adapter.notifyDataSetChanged();
							}
							mHasCanceled = true;
							mAmount--;
							setTitle();

						}
					} catch (JSONException e) {
						LocalLog.e(TAG, "exception ", e);
					}
				}
			});
		} else {
			LoginHelper.checkLoginDialog(mActivity);
		}

	}

	/**
	 * Resetting mPageNumber to 0 makes setAdapter build a fresh adapter. Empty text loads page 1
	 * normally, which brings the own entries back at the head.
	 */
	@Override
	public void onSearchStart(String searchText) {
		mSearchKeyWords = searchText;
		mPageNumber = 0;
		if (mSearchKeyWords != null && mSearchKeyWords.length() > 0) {
			onLoad(OpponentListLoad.ACTION_SEARCH, 1);
		}else{
			onLoad(OpponentListLoad.ACTION_LOAD, 1);
		}
		// 友盟自定义事件
		MobclickAgent.onEvent(mActivity, "Button_Search_OpponentListActivity");
	}

	@Override
	public void onSearchEnd(String searchText) {

	}

	/** 该异步采用模糊查找 **/
	private class SearchTask extends AsyncTask<String, String, List<Enrollment>> {

		/** 参数params中，0为要搜索的关键字 **/
		@Override
		protected List<Enrollment> doInBackground(String... params) {
			// params[0] is the key. Each entry of mOpponentList whose user's profile fullname
			// contains it, case-sensitively, is kept.
			String key = params[0];
			List<Enrollment> srcList = mOpponentList;
			List<Enrollment> result = new ArrayList<Enrollment>();

			for (int i = 0, size = srcList.size(); i < size; i++) {
				Enrollment enrollment = srcList.get(i);
				if (enrollment.user.profile.fullname.contains(key)) {
					result.add(enrollment);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Enrollment> result) {
			// The result goes through the ACTION_SEARCH path: a new adapter when mPageNumber is 0,
			// otherwise an append. An empty result only closes the indicators.
			setAdapter(OpponentListLoad.ACTION_SEARCH, result);
			super.onPostExecute(result);
		}

	}

}
