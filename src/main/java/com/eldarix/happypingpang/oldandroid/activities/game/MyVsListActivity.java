/*
 * Shows the signed-in user's contest schedule as a paged list with pinned section headers, one
 * section per game name. Loading starts in onCreate, continues when the section adapter's load
 * listener fires during scrolling, and restarts from page zero through refresh. Each load fetches
 * one page of COUNT_PER_PAGE items and parses it into section items. setAdapter builds the adapter
 * once and afterwards adds new items to its source list. mIsLoading, mHasShowNoMore and
 * mPageNumber are shared between the load callback and the listener to stop overlapping or
 * repeated loads.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.MyContestAdapter;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestMyXX;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVsListActivity extends ShortcutActivity implements View.OnClickListener {
	
	private static final String TAG = "MyVsListActivity";

	/**
	 * Set when a request starts and cleared in the callback and in setAdapter; while it is true,
	 * the load listener starts no further page request.
	 */
	private boolean mIsLoading = false;
	
	private static final int COUNT_PER_PAGE = 20;
	
	/**
	 * Number of pages already shown. onLoad asks for mPageNumber + 1, so 0 means the next request
	 * is page 1. It is recomputed from the adapter after each non-empty page and reset to 0 by
	 * refresh.
	 */
	private int mPageNumber = 0;

	private ImageView mImageView_Back;
	private ImageView mImageView_Search;
	private ImageView mImageView_Shortcut;
	private TextView mTextView_Title;
	private RelativeLayout mRelativeLayout;
	
	private Activity mActivity;
	private PinnedHeaderListView mListView_Record;
	private Load mLoad;
	
	private View mNoneView;
	
	/**
	 * Once true, the load listener stops requesting pages. It is set when a later page comes back
	 * empty or when Utils.ifCanLoad refuses, and cleared at the start of every onLoad.
	 */
	private boolean mHasShowNoMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vs_list);
		mActivity = this;
		init();
	}

	private void init() {
		findViews();
		setListeners();
		// The loader shows a progress dialog that cannot be cancelled and no toasts of its own,
		// and the first page is then fetched with the cache allowed.
		mLoad = new Load(mActivity);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		onLoad(1000);
	}
	
	@Override
	protected void findViews() {
		mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Search.setVisibility(View.GONE);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mTextView_Title = (TextView)findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.menu4);
		mTextView_Title.setSelected(true);
		mImageView_Back.setVisibility(View.GONE);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_whole);
		mListView_Record = (PinnedHeaderListView) findViewById(R.id.lv_vs);
		// Placeholder for an empty schedule, inflated without a parent so the load callback can
		// insert it only when the first page is empty.
		mNoneView = getLayoutInflater().inflate(R.layout.none, null);

		mImageView_Back.getVisibility();
		
		super.findViews();
	}

	@Override
	protected void setListeners() {
		mImageView_Shortcut.setOnClickListener(this);
		mImageView_Back.setOnClickListener(this);
		mListView_Record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the section adapter and are the SectionContestListItem objects
				// built in onLoad; their section string becomes the game name passed on in the
				// bundle.
				SectionContestListItem item = (SectionContestListItem) parent.getAdapter().getItem(position);
				
				GameContest contest = item.contest;
				
				Intent intent = new Intent(mActivity, VsListActivity.class);
				Bundle bundle = new Bundle();
				
				DiliverInfo info = new DiliverInfo();
				info.gameName = item.section;
				info.toBundle(bundle, "diliver_info");
				
				intent.putExtra("contest", contest);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		// A page is requested only when no load is running, Utils.ifCanLoad accepts the current
		// row count for mPageNumber pages, and the end has not yet been reached.
		mLoadListener = new SectionListAdapter.LoadListener() {
			
			@Override
			public void onLoad() {
				boolean ifCanLoad = Utils.ifCanLoad(mListView_Record.getAdapter(), COUNT_PER_PAGE, mPageNumber);
				LocalLog.d(TAG, "&&&&&  size = " + mListView_Record.getAdapter().getCount());
				if(!mIsLoading && ifCanLoad && !mHasShowNoMore) {
					Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
					((MyVsListActivity) mActivity).onLoad(1000);
				} else if(!ifCanLoad && !mHasShowNoMore) {
					mHasShowNoMore = true;
				}
			}
		};
		super.setListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);     
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	private SectionListAdapter.LoadListener mLoadListener;
	
	// mode 1001 bypasses the cache, any other mode allows it
	private void onLoad(int mode) {
		mIsLoading = true;
		mHasShowNoMore = false;
		// The empty view may still be attached from an earlier empty result. Removing it first
		// keeps the later addView from being given a view that already has a parent, which Android
		// rejects.
		if(mRelativeLayout.indexOfChild(mNoneView) != -1) {
			mRelativeLayout.removeView(mNoneView);
		}
		RequestMyXX getCourseRequest = new RequestMyXX();
		getCourseRequest.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		getCourseRequest.mType = "schedule";
		// Request pages are one-based: with mPageNumber 0 this asks for page 1 of 20 rows, and
		// with 2 it asks for page 3.
		getCourseRequest.mPage = mPageNumber + 1;
		getCourseRequest.mLimit = COUNT_PER_PAGE;
		if(mode == 1001) {
			getCourseRequest.setUserCache(false);
		} else {
			getCourseRequest.setUserCache(true);
		}
		// Only the first page shows the blocking progress dialog; later pages rely on the toast
		// shown by the load listener.
		if(mPageNumber > 0) {
			mLoad.setProgressDialogVisiility(false);
		} else {
			mLoad.setProgressDialogVisiility(true);
		}
		mLoad.load(getCourseRequest, new ICallback() {
			
			@Override
			public void callback(boolean isSuccess, String result) {
				LocalLog.i(TAG, "********");
				mIsLoading = false;
				if(isSuccess) {
					try {
						JSONObject jObject = new JSONObject(result);
						JSONArray jsonArray = jObject.optJSONArray("contests");
						final List<SectionContestListItem> list = new ArrayList<SectionContestListItem>();
						final int size = jsonArray == null ? 0 : jsonArray.length();
						JSONObject json, jgame;
						GameContest contest;
						for(int i = 0; i < size; i++) {
							json = jsonArray.optJSONObject(i);
							contest = GameContest.createFromJson(json);
							// Region fields and the section title come from the nested game
							// object, so contests of the same game share a header.
							jgame = json.optJSONObject("game");
							contest.region = jgame.optString("region");
							contest.regionText = jgame.optString("regionText");
							contest.regionTextShort = jgame.optString("regionTextShort");
							String name = jgame.optString("name");
							SectionContestListItem item = new SectionContestListItem();
							item.contest = contest;
							item.section = name;
							list.add(item);
						}
						if(list.size() > 0) {
							setAdapter(list);
						} else {
							// An empty later page only marks the end of the list. An empty first
							// page is turned into a failure so that the empty view and the message
							// appear.
							if(mPageNumber > 0) {
								mHasShowNoMore = true;
							} else {
								isSuccess = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				if(!isSuccess) {
					// Failures on later pages leave the rows already shown; on page 0 the empty
					// view is inserted at child index 1.
					if(mPageNumber == 0) {
						mRelativeLayout.addView(mNoneView, 1);
						Toast.makeText(mActivity, R.string.message_no_vs, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void setAdapter(List<SectionContestListItem> list) {
		@SuppressWarnings("unchecked")
		SectionListAdapter<MyContestAdapter> listAdapter = (SectionListAdapter<MyContestAdapter>) mListView_Record.getAdapter();
		if(listAdapter != null) {
			MyContestAdapter adapter = listAdapter.getSourceAdapter();
			if(adapter != null) {
				List<SectionContestListItem> srcList = adapter.getSrcList();
				// During a refresh mPageNumber is 0, so the old rows are dropped before the new
				// first page is added; otherwise the new rows are appended.
				if(mPageNumber == 0) {
					srcList.clear();
				}
				srcList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			// The first data creates the wrapping section adapter, which also acts as the scroll
			// listener and carries mLoadListener for paging.
			final MyContestAdapter myContestAdapter = new MyContestAdapter(mActivity, list);
			final SectionListAdapter<MyContestAdapter> sectionListAdapter = new SectionListAdapter<MyContestAdapter>(mActivity, myContestAdapter);
			sectionListAdapter.setLoadListener(mLoadListener);
			mListView_Record.setAdapter(sectionListAdapter);
			mListView_Record.setOnScrollListener(sectionListAdapter);
			mListView_Record.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.vs_section_list_section, mListView_Record, false));
		}
		// The page count is derived from the adapter's rows through Utils.getPageNumber instead of
		// being incremented.
		mPageNumber = getPageNumber();
		mIsLoading = false;
	}
	
	private int getPageNumber() {
		@SuppressWarnings("unchecked")
		SectionListAdapter<MyContestAdapter> listAdapter = (SectionListAdapter<MyContestAdapter>) mListView_Record.getAdapter();
		return Utils.getPageNumber(listAdapter, COUNT_PER_PAGE);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mImageView_Back) {
			onBackPressed();
		} else if(v == mImageView_Shortcut) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	@Override
	protected void onDestroy() {
		mLoad.cancel();
		super.onDestroy();
	}

	@Override
	protected void refresh() {
		// With the page reset to 0, onLoad requests page 1 with mode 1001, and setAdapter clears
		// the old rows.
		mPageNumber = 0;
		onLoad(1001);
	}
}
