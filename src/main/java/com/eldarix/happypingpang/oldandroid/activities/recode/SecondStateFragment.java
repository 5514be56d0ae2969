/*
 * Shows one contest's matches in a pinned-header list, fetched from the server 20 at a time,
 * optionally filtered by a search key. Loads start from loadData, search, a scroll-driven load
 * listener or a returning record-points result, and all go through onLoad, which requests page
 * mPageNumber + 1. mCallback turns the "matchList" JSON into described items and hands them to
 * setAdapter, which builds or appends to the adapter and recomputes mPageNumber from the rows now
 * held. mIsLoading is shared by onLoad, the callback and the load listener so scroll-triggered
 * requests do not overlap. setParams must supply the GameContest before any load or item tap, and
 * tapping a row opens the team or the points-recording screen depending on the contest mode.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamVsSettingActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.oldandroid.adapter.MatchAdapter;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.RequestRecordMatches;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStateFragment extends TabFragment {

	private final String TAG = "SecondStateFragment";

	private View content;
	private PinnedHeaderListView mListView;
	private View mNoneView;
	private Load mLoad;
	private GameContest mGameContest;

	/**
	 * Set by onLoad and cleared at the end of mCallback; the load listener skips requests while it
	 * is true.
	 */
	private boolean mIsLoading = false;
	/**
	 * Pages already shown; 0 means the next response replaces the list and the progress dialog is
	 * shown.
	 */
	private int mPageNumber;
	/**
	 * 1000 plain listing, 1001 reload after recording points, 1002 search; only 1002 changes
	 * behaviour, adding the no-result dialog on an empty first page.
	 */
	private int mActionFlag;

	private static final int REQUEST_CODE_TEAM = 101;
	private static final int REQUEST_CODE_SINGLE = 102;
	private String searchKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = View.inflate(getActivity(), R.layout.recode_second_stag, null);
		mListView = (PinnedHeaderListView) content
				.findViewById(R.id.lv_record_match);
		mNoneView = content.findViewById(R.id.none_view);
		// Stays hidden until a first-page load ends empty or fails.
		mNoneView.setVisibility(View.GONE);

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSearchHelper();
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// delivers item clicks.
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SectionListAdapter<MatchAdapter> adapter = (SectionListAdapter<MatchAdapter>) mListView
						.getAdapter();
				if (adapter != null) {
					SectionMatchListItem item = (SectionMatchListItem) adapter
							.getItem(position);
					if (item != null) {
						Match match = item.match;
						SecondStateFragment.this.startActivity(item);
					}
				}
			}
		});

		return content;
	}

	@Override
	public void loadData() {
		onLoad();
	}

	@Override
	public void setParams(Object... params) {
		super.setParams(params);
		// params[0] must be a GameContest; onLoad and startActivity dereference mGameContest.
		mGameContest = (GameContest) params[0];
	}

	private void onLoad() {
		mIsLoading = true;
		if (mLoad == null) {
			mLoad = new Load(getActivity());
			mLoad.ifShowToast(false);
		}
		// The dialog appears only for the first page; later pages are announced by the load
		// listener's toast.
		if (mPageNumber == 0) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		RequestRecordMatches requestRecordMatches = new RequestRecordMatches();
		requestRecordMatches.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		requestRecordMatches.mContestId = mGameContest.id;
		requestRecordMatches.mSearchKeyWords = searchKey;
		// Server pages are 1-based: mPageNumber 0 requests page 1, and 2 requests page 3.
		requestRecordMatches.mPage = mPageNumber + 1;
		// The limit 20 matches the page size used by getPageNumber and ifCanLoad.
		requestRecordMatches.mLimit = 20;
		mLoad.load(requestRecordMatches, mCallback);
	}

	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ok, String result) {
			if (ok) {
				try {
					List<SectionMatchListItem> list = new ArrayList<SectionMatchListItem>();
					JSONObject jresult = new JSONObject(result);
					// A missing "matchList" leaves the list empty, which is then handled as a
					// failure.
					JSONArray jarray = jresult.optJSONArray("matchList");
					if (jarray != null) {
						Resources res = getResources();
						String space = res.getString(R.string.space);
						int len = jarray.length();
						for (int i = 0; i < len; i++) {
							Match match = Match
									.createFromJson(jarray.getJSONObject(i));
							// stage and groupRound are stored zero-based and shown one-based:
							// stage 0 with groupRound 2 formats 1 and 3, and the four parts are
							// joined with R.string.space.
							String stage = res.getString(R.string.stage,
									match.stage + 1);
							String label = match.label;
							String group = res.getString(R.string.group,
									match.group);
							String groupRound = res.getString(
									R.string.group_round, match.groupRound + 1);
							StringBuilder desc = new StringBuilder();
							desc.append(stage).append(space);
							desc.append(label).append(space);
							desc.append(group).append(space);
							desc.append(groupRound);

							list.add(new SectionMatchListItem(match, desc
									.toString()));
						}
					}

					// An empty page turns into ok = false so the empty-state logic below handles
					// it.
					if (list.size() > 0) {
						// Always passes 1000 whatever mActionFlag is; setAdapter then chooses
						// create or append from mPageNumber.
						setAdapter(1000, list);
					} else {
						ok = false;
					}
				} catch (JSONException e) {
					LocalLog.e(TAG, "callback() exception", e);
					ok = false;
				}
			} else {
				// On failure the body is parsed for an error message to toast; a body that is not
				// JSON is only logged.
				JSONResult jresult = new JSONResult();
				try {
					JSONObject jobject = new JSONObject(result);
					jresult.parseResult(jobject);
					Toast.makeText(getActivity(), jresult.errorMessage,
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					LocalLog.e(TAG, "exception", e);
				}
			}

			// The empty view replaces the list only on the first page; an empty or failed later
			// page keeps the rows already shown.
			if (!ok && mPageNumber == 0) {
				mNoneView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				if (mActionFlag == 1002) {
					NoResultDialogHelper.show(getActivity());
				}
			} else {
				mNoneView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Cleared on every path so the next scroll can trigger another page.
			mIsLoading = false;
		}
	};

	private void showOverridePointsDilog(final SectionMatchListItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.message_override_points);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (item != null) {
					SecondStateFragment.this.startActivity(item);
				}
			}
		});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void startActivity(SectionMatchListItem item) {
		// Team contests pass only the match; other modes also pass the contest and copy "isfast"
		// from the host activity's intent, defaulting to false.
		if (mGameContest.mode.equals("team")) {
			Intent intent = new Intent(getActivity(),
					TeamVsSettingActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("match", item);
			intent.putExtras(bundle);
			// The request code tells results apart; onActivityResult reloads only for
			// REQUEST_CODE_SINGLE.
			this.startActivityForResult(intent, REQUEST_CODE_TEAM);
		} else {
			Intent intent = new Intent(getActivity(),
					RecordPointsActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("contest", mGameContest);
			intent.putExtra("match", item);
			intent.putExtras(bundle);
			intent.putExtra("isfast", getActivity().getIntent()
					.getBooleanExtra("isfast", false));
			this.startActivityForResult(intent, REQUEST_CODE_SINGLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@SuppressWarnings("unchecked")
	private void setAdapter(int actionType, List<SectionMatchListItem> srcList) {
		// Only a first-page 1000 builds a new adapter; every other path appends into the existing
		// one, so the list must already hold an adapter.
		if (actionType == 1000) {
			if (mPageNumber == 0) {
				createNewAdpter(srcList);
			} else {
				notifyAdapter(actionType, srcList);
			}
		} else if (actionType == 1001) {
			notifyAdapter(actionType, srcList);
		} else if (actionType == 1002) {// 搜索
			notifyAdapter(actionType, srcList);
		}
		SectionListAdapter<MatchAdapter> sectionListAdapter = (SectionListAdapter<MatchAdapter>) mListView
				.getAdapter();
		MatchAdapter adapter = sectionListAdapter.getSourceAdapter();
		// mPageNumber is derived from the rows held and page size 20 rather than incremented, so
		// the next request asks for the following page.
		mPageNumber = Utils.getPageNumber(adapter, 20);
	}

	private void createNewAdpter(List<SectionMatchListItem> srcList) {
		MatchAdapter matchAdapter = new MatchAdapter(getActivity(), srcList);
		SectionListAdapter<MatchAdapter> sectionListAdapter = new SectionListAdapter<MatchAdapter>(
				getActivity(), matchAdapter);

		// The section adapter gets the load listener and is also set as the list's scroll
		// listener.
		sectionListAdapter.setLoadListener(mLoadListener);
		mListView.setAdapter(sectionListAdapter);
		mListView.setOnScrollListener(sectionListAdapter);

		View topView = getActivity().getLayoutInflater().inflate(
				R.layout.recode_header, mListView, false);
		mListView.setPinnedHeaderView(topView);
	}

	@SuppressWarnings("unchecked")
	private void notifyAdapter(int actionType,
			List<SectionMatchListItem> srcList) {
		SectionListAdapter<MatchAdapter> sectionListAdapter = (SectionListAdapter<MatchAdapter>) mListView
				.getAdapter();
		MatchAdapter matchAdapter = sectionListAdapter.getSourceAdapter();

		// The source list is edited in place; clearing it on page 0 makes a reload replace the
		// rows instead of adding to them.
		List<SectionMatchListItem> list = matchAdapter.getSrcList();
		if (mPageNumber == 0) {
			list.clear();
		}
		list.addAll(srcList);
		matchAdapter.notifyDataSetChanged();
	}

	private SectionListAdapter.LoadListener mLoadListener = new SectionListAdapter.LoadListener() {

		@Override
		public void onLoad() {
			boolean ifCanLoad = Utils.ifCanLoad(mListView.getAdapter(), 20,
					mPageNumber);
			if (!mIsLoading && ifCanLoad) {
				// Set before calling onLoad so repeated triggers before the callback returns are
				// ignored.
				mIsLoading = true;
				Toast.makeText(getActivity(), R.string.load_next_page,
						Toast.LENGTH_SHORT).show();
				SecondStateFragment.this.onLoad();
			}
		}
	};

	@Override
	public String getSearchKey() {
		return searchKey;
	}

	@Override
	public void search(String key) {
		searchKey = key;
		mActionFlag = 1002;
		// A null or empty key falls back to plain listing, so an empty result shows no dialog.
		if (key == null || key.length() <= 0) {
			mActionFlag = 1000;
		}
		// A new search restarts at page 0 so its results replace the current rows.
		mPageNumber = 0;
		onLoad();
		MobclickAgent.onEvent(getActivity(), "Button_Search_RecordMatchListActivity");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 100 from the points screen reloads from the first page with flag 1001.
		if (requestCode == REQUEST_CODE_SINGLE
				&& resultCode == 100) {
			mActionFlag = 1001;
			mPageNumber = 0;
			onLoad();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
