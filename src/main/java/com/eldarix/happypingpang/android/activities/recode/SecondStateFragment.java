/*
 * Shows a paged, sectioned list of a contest's matches and opens a scoring screen for the row the
 * user taps. setParams must supply the GameContest before loadData or search, because onLoad reads
 * its id. onLoad requests page mPageNumber + 1 with 20 rows, and mCallback turns the reply into
 * SectionMatchListItem rows. setAdapter either builds a fresh adapter for the first page or
 * appends to the existing list, then recomputes mPageNumber. Scrolling to the end loads the next
 * page unless a load is already running; a search, or a scored single match coming back, restarts
 * from page zero.
 */
package com.eldarix.happypingpang.android.activities.recode;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.android.activities.game.TeamVsSettingActivity;
import com.eldarix.happypingpang.android.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.android.adapter.MatchAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.eldarix.happypingpang.android.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStateFragment extends TabFragment {

	private PinnedHeaderListView mListView;
	private View content;
	/**
	 * Pages already shown. Zero means the next result replaces the list, and the request always
	 * asks for page mPageNumber + 1.
	 */
	private int mPageNumber;
	private String searchKey;
	private static final int REQUEST_CODE_TEAM = 101;
	private static final int REQUEST_CODE_SINGLE = 102;
	/**
	 * Set by search and onActivityResult; the callback only checks for 1002, to pop the no-result
	 * dialog on an empty first page.
	 */
	private int mActionFlag;
	private View mNoneView;
	private Load mLoad;
	private GameContest mGameContest;
	private int mLoadState;
	private final String TAG = "SecondStateFragment";


	/**
	 * Set by onLoad and cleared at the end of mCallback on every path; the scroll listener skips
	 * loading while it is true, so the same page is not requested twice.
	 */
	private boolean mIsLoading = false;

	/**
	 * Each row's header joins stage, label, group and round with R.string.space. Stage and
	 * groupRound are zero-based in the data, so stage 0 with groupRound 2 shows as stage 1, round
	 * 3.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String pResultJSON) {
			if (ifSuccess) {
				try {
					List<SectionMatchListItem> listItems = new ArrayList<SectionMatchListItem>();
					JSONObject jsonResult = new JSONObject(pResultJSON);
					JSONArray list = jsonResult.optJSONArray("matchList");
					if (list != null) {
						int len = list.length();
						Resources res = getResources();
						String space = res.getString(R.string.space);
						for (int i = 0; i < len; i++) {
							Match item = Match.createFromJson(list.getJSONObject(i));
							StringBuilder sb = new StringBuilder();
							sb.append(res.getString(R.string.stage, item.stage + 1)).append(space).append(item.label).append(space)
									.append(res.getString(R.string.group, item.group)).append(space).append(res.getString(R.string.group_round, item.groupRound + 1));
							
							SectionMatchListItem listItem = new SectionMatchListItem(item, sb.toString());
							listItems.add(listItem);
						}
					}
					// A missing or empty matchList counts as failure, so the none view can appear.
					if(listItems != null && listItems.size() > 0){
						setAdapter(1000, listItems);
					}else{
						ifSuccess = false;
					}

				} catch (JSONException e) {
					ifSuccess = false;
					LocalLog.e(TAG, "callback() exception", e);
				}
			} else {
				// On failure the body is parsed for errorMessage and shown as a toast; a reply
				// that is not JSON is only logged.
				JSONResult failResult = new JSONResult();

				try {
					failResult.parseResult(new JSONObject(pResultJSON));
					Toast.makeText(getActivity(), failResult.errorMessage, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					LocalLog.e(TAG, "exception", e);
				}
			}
	
			// Only the first page switches to the none view; an empty later page leaves the rows
			// already shown visible.
			if (!ifSuccess && mPageNumber == 0) {
				mNoneView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				if (mActionFlag == 1002) {
					NoResultDialogHelper.show(getActivity());
				}
			} else {
				mNoneView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			mIsLoading = false;
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		content = View.inflate(getActivity(), R.layout.recode_second_stag, null);
		mListView = (PinnedHeaderListView) content.findViewById(R.id.lv_record_match);
		
		// 无数据视图
		mNoneView = content.findViewById(R.id.none_view);		
		mNoneView.setVisibility(View.GONE);
		// 隐藏虚拟键盘
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSearchHelper();
				return false;
			}
		});
		// 点击行处理事件
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("rawtypes")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						SectionListAdapter<MatchAdapter> adapter = (SectionListAdapter<MatchAdapter>) mListView.getAdapter();
						if (adapter != null) {
								SectionMatchListItem matchItem = (SectionMatchListItem) adapter.getItem(position);
								if (matchItem != null) {
									Match match = matchItem.match;
									startActivity(matchItem);
								}
						}

					}
				});
				return content;
	}

	/**
	 * Utils.ifCanLoad judges from the adapter, page size 20 and the current page count whether
	 * more rows may exist; together with mIsLoading this keeps at most one page request running.
	 */
	private SectionListAdapter.LoadListener mLoadListener = new SectionListAdapter.LoadListener() {

		@Override
		public void onLoad() {
			boolean ifCanLoad = Utils.ifCanLoad(mListView.getAdapter(), 20, mPageNumber);
			if (!mIsLoading && ifCanLoad) {
				mIsLoading = true;
				Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
				SecondStateFragment.this.onLoad();
			}
		}

	};

	@Override
	public void loadData() {
		onLoad();
	}

	@Override
	public void setParams(Object... param) {
		super.setParams(param);
		// The first parameter must be the GameContest, since onLoad and startActivity both read
		// it.
		mGameContest = (GameContest) param[0];
	}
	/**
	 *查询数据 
	 */
	private void onLoad() {
		mIsLoading = true;
		// The Load helper is created once and reused; its own toasts are off because mCallback
		// reports errors itself.
		if (mLoad == null) {
			mLoad = new Load(getActivity());
			mLoad.ifShowToast(false);
		}

		// A progress dialog shows only for the first page; later pages rely on the toast from
		// mLoadListener instead.
		if (mPageNumber == 0) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			mLoad.setProgressDialogVisiility(false);
		}

		// The server page is one-based: mPageNumber 0 asks for page 1 with 20 rows, and a null
		// searchKey requests the unfiltered list.
		com.eldarix.happypingpang.android.business.RequestRecordMatches requestGet = new com.eldarix.happypingpang.android.business.RequestRecordMatches();
		requestGet.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		requestGet.mContestId = mGameContest.id;
		requestGet.mSearchKeyWords = searchKey;
		requestGet.mPage = mPageNumber + 1;
		requestGet.mLimit = 20;

		mLoad.load(requestGet, mCallback);
	}
	
	/**
	 * Asks for confirmation before opening a match's scoring screen again; only Yes goes on, and
	 * No just closes the dialog.
	 */
	private void showOverridePointsDilog(final SectionMatchListItem item) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.message_override_points);
		
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (item != null) {
							startActivity(item);
						}
					}
				});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog recordAlert = builder.create();
		recordAlert.show();

	}
   
	/**
	 * 根据团队/单打，启动不同的Activity
	 * @param item
	 */
	private void startActivity(SectionMatchListItem item){
		if (mGameContest.mode.equals("team")) {
			Intent intent = new Intent(getActivity(), TeamVsSettingActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("match", item);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_TEAM);
		} else {
			Intent intent = new Intent(getActivity(), RecordPointsActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("match", item);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_SINGLE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 根据查询结果，为adapter赋值（new or notifyDataSetChanged）
	 * 
	 * @param action
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	private void setAdapter(int action, List<SectionMatchListItem> data) {

		if (action == 1000) {
			if (mPageNumber == 0) {
				createNewAdpter(data);
			} else {
				notifyAdapter(action, data);
			}
		} else if (action == 1001) {
			notifyAdapter(action, data);
		} else if (action == 1002) {
			notifyAdapter(action, data);
		}
		SectionListAdapter<MatchAdapter> srcAdapter = (SectionListAdapter<MatchAdapter>) mListView.getAdapter();
		mPageNumber = Utils.getPageNumber(srcAdapter.getSourceAdapter(), 20);
	}

	/**
	 * The SectionListAdapter wraps the MatchAdapter and also receives the list's scroll events,
	 * which is where its LoadListener is attached; the pinned header is inflated from
	 * recode_header.
	 */
	private void createNewAdpter(List<SectionMatchListItem> data) {
		MatchAdapter adapter = new MatchAdapter(getActivity(), data);
		
		SectionListAdapter<MatchAdapter> sectionalAdapter = new SectionListAdapter<MatchAdapter>(getActivity(), adapter);
		sectionalAdapter.setLoadListener(mLoadListener);
		mListView.setAdapter(sectionalAdapter);
		mListView.setOnScrollListener(sectionalAdapter);
		View targetView = getActivity().getLayoutInflater().inflate(R.layout.recode_header, mListView, false);
		
		mListView.setPinnedHeaderView(targetView);
	}

	@SuppressWarnings("unchecked")
	private void notifyAdapter(int actionFlag, List<SectionMatchListItem> datas) {
		SectionListAdapter<MatchAdapter> srcAdapter = (SectionListAdapter<MatchAdapter>) mListView.getAdapter();
		MatchAdapter adapter = srcAdapter.getSourceAdapter();
		List<SectionMatchListItem> srcData = adapter.getSrcList();
		// 根据页码是第一页还是其它页，确定是否把数据清空
		if (mPageNumber == 0) {
			srcData.clear();
		}
		srcData.addAll(datas);
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getSearchKey() {
		return searchKey;
	}

	@Override
	public void search(String keyWords) {
		searchKey = keyWords;
		mActionFlag = 1002;
		if(keyWords == null || keyWords.length()<=0){
			mActionFlag = 1000;
		}
		mPageNumber = 0;
		onLoad();
		MobclickAgent.onEvent(getActivity(), "Button_Search_RecordMatchListActivity");
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the point-recording screen returning result code 100 triggers a full reload from
		// page zero; the team screen and other result codes leave the list as it is.
		if (requestCode == REQUEST_CODE_SINGLE && resultCode == 100) {
			
			mActionFlag = 1001;
			mPageNumber = 0;
			onLoad();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		



}
