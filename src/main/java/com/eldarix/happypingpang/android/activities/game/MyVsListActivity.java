/*
 * Shows the current account's scheduled contests as a sectioned list with a pinned header, loaded
 * page by page. onCreate finds the views, sets the listeners, prepares the Load helper and calls
 * onLoad for the first page. The callback turns each contest into an item under its game name, and
 * setAdapter either builds the section adapter or adds the items to it. The adapter's load
 * listener, onLoad and its callback share mIsLoading, mPageNumber and mHasShowNoMore to keep to
 * one next-page request at a time. Tapping an item opens VsListActivity for that contest, and
 * refresh empties the list and reloads without the cache.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.adapter.MyContestAdapter;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestMyXX;
import com.eldarix.happypingpang.android.business.SectionContestListItem;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的赛事列表
 * @ClassName: MyVsListActivity
 */
public class MyVsListActivity extends ShortcutActivity implements View.OnClickListener {
	private static final String TAG = "MyVsListActivity";
	/**
	 * The activity itself, used as the Context for helpers and intents from inside anonymous
	 * classes.
	 */
	private Activity mActivity;
	
	private ImageView mImageView_Shortcut;
	private ImageView mImageView_Search;
	private ImageView mImageView_Back;
	private TextView mTextView_Title;
	private RelativeLayout mRelativeLayout;
	/**
	 * Stays without an adapter until a non-empty page is received; setAdapter and refresh test for
	 * that.
	 */
	private PinnedHeaderListView mListView_Record;
	/**
	 * Only reaches the list when setAdapter creates the section adapter for the first time.
	 */
	private SectionListAdapter.LoadListener mLoadListener;
	/**
	 * Kept detached until an empty first page; each onLoad removes it if present.
	 */
	private View mNoneView;
	
	private Load mLoad;
	/**
	 * Set when a request starts and cleared when its response arrives.
	 */
	private boolean mIsLoading = false;
	/**
	 * Pages already shown; onLoad requests mPageNumber + 1, so after one full page it asks for
	 * page 2.
	 */
	private int mPageNumber = 0;
	/**
	 * Sent as the request limit and passed to Utils for the page count and the next-page check.
	 */
	private static final int COUNT_PER_PAGE = 20;
	/**
	 * Set once no further page should be requested; reset by each onLoad.
	 */
	private boolean mHasShowNoMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vs_list);
        this.mActivity = this;
        init();
    }

    /**
     * onLoad needs the views and the load listener set up first, so findViews and setListeners run
     * before it.
     */
    private void init() {
    	findViews();
    	setListeners();
    	
    	mLoad = new Load(mActivity);
    	mLoad.setProgressDialogVisiility(true);
    	mLoad.setCancelable(false);
    	mLoad.ifShowToast(false);
    	
    	// A type other than 1001 allows a cached response for the first page.
    	onLoad(1000);
    }
	
    @Override
    protected void findViews() {
    	mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
    	mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
    	mImageView_Search.setVisibility(View.GONE);
    	mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
    	mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
    	mTextView_Title.setText(R.string.menu4);
    	mTextView_Title.setSelected(true);
    	mImageView_Back.setVisibility(View.GONE);
    	mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_whole);
    	mListView_Record = (PinnedHeaderListView) findViewById(R.id.lv_vs);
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
			public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
				// Besides the contest, the item's section (the game name) travels in a DiliverInfo
				// bundle under "diliver_info".
				SectionContestListItem contestListItem = (SectionContestListItem)view.getAdapter().getItem(position);
				GameContest gameContest = contestListItem.contest;
				
				Intent intent = new Intent(mActivity, VsListActivity.class);
				Bundle extra = new Bundle();
				DiliverInfo diliver = new DiliverInfo();
				diliver.gameName = contestListItem.section;
				diliver.toBundle(extra, "diliver_info");
				intent.putExtra("contest", gameContest);
				intent.putExtras(extra);
				startActivity(intent);
			}
		});
		
		// Triggers the next page only if nothing is loading, Utils.ifCanLoad says more pages may
		// exist, and the end is not yet marked; otherwise a refusal from Utils.ifCanLoad marks the
		// end so the listener stays quiet.
		mLoadListener = new SectionListAdapter.LoadListener() {
			
			@Override
			public void onLoad() {
				boolean canLoad = Utils.ifCanLoad(mListView_Record.getAdapter(), COUNT_PER_PAGE, mPageNumber);
				LocalLog.d(TAG, "&&&&&  size = " + mListView_Record.getAdapter().getCount());
				if (!mIsLoading && canLoad && !mHasShowNoMore) {
					Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
					((MyVsListActivity) mActivity).onLoad(1000);
				} else if (!canLoad && !mHasShowNoMore) {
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Clears the loading and end flags and takes down the empty view before asking for the next
	 * "schedule" page.
	 */
	private void onLoad(int type) {
		mIsLoading = true;
		mHasShowNoMore = false;
		if (mRelativeLayout.indexOfChild(mNoneView) != -1) {
			mRelativeLayout.removeView(mNoneView);
		}
		
		RequestMyXX request = new RequestMyXX();
    	// Throws a NullPointerException if SportsApp has no account or user set.
    	request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
    	request.mType = "schedule";
    	request.mPage = mPageNumber + 1;
    	request.mLimit = COUNT_PER_PAGE;
    	// a refresh bypasses the cache
    	if (type == 1001) {
    		request.setUserCache(false);
    	} else {
    		request.setUserCache(true);
    	}
    	
    	// Only the first page blocks with the progress dialog; later pages load quietly under the
    	// listener's toast.
    	if (mPageNumber > 0) {
    		mLoad.setProgressDialogVisiility(false);
    	} else {
    		mLoad.setProgressDialogVisiility(true);
    	}
    	
    	mLoad.load(request, new ICallback() {
			
			@Override
			public void callback(boolean ifSuccess, String result) {
				LocalLog.i(TAG, "********");
				// Cleared on every response so that an empty or failed result does not block later
				// requests.
				mIsLoading = false;
				if (ifSuccess) {
					try {
						JSONObject resultJson = new JSONObject(result);
						JSONArray arrayContests = resultJson.optJSONArray("contests");
						
						List<SectionContestListItem> temp = new ArrayList<SectionContestListItem>();
						// A null "contests" array gives zero iterations.
						for (int i = 0, len = arrayContests == null ? 0 : arrayContests.length(); i < len; i++) {
							JSONObject jsonContest = arrayContests.optJSONObject(i);
							GameContest contest = GameContest.createFromJson(jsonContest);
							
							// Region fields and the section header name come from the contest's
							// nested game object.
							JSONObject jsonGame = jsonContest.optJSONObject("game");
							contest.regionText = jsonGame.optString("regionText");
							contest.regionTextShort = jsonGame.optString("regionTextShort");
							contest.region = jsonGame.optString("region");
							String section = jsonGame.optString("name");
							
							SectionContestListItem item = new SectionContestListItem();
							item.contest = contest;
							item.section = section;
							temp.add(item);
						}
						
						// An empty page is treated as a failure and, beyond the first page, as the
						// end of the list.
						if (temp.size() <= 0) {
							ifSuccess = false;
							if (mPageNumber > 0) {
								mHasShowNoMore = true;
							}
						}else {
							setAdapter(temp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The empty view (at index 1 of the layout) and the toast appear only when the
				// first page fails or is empty.
				if (!ifSuccess && mPageNumber == 0) {
					mRelativeLayout.addView(mNoneView, 1);
					Toast.makeText(mActivity, R.string.message_no_vs, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    /**
     * On the first page, creates the MyContestAdapter and its SectionListAdapter wrapper and hooks
     * the load listener, scroll listener and pinned header; on later pages, adds the new items to
     * the existing source list and calls notifyDataSetChanged.
     */
    private void setAdapter(List<SectionContestListItem> list) {
    	@SuppressWarnings("unchecked")
		SectionListAdapter<MyContestAdapter> sectionAdapter = (SectionListAdapter<MyContestAdapter>) mListView_Record.getAdapter();

		if (sectionAdapter != null) {
			MyContestAdapter adapter = sectionAdapter.getSourceAdapter();

			if (adapter != null) {
				List<SectionContestListItem> tList = adapter.getSrcList();
				tList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			MyContestAdapter adapter = new MyContestAdapter(mActivity, list);
			sectionAdapter = new SectionListAdapter<MyContestAdapter>(mActivity, adapter);
			sectionAdapter.setLoadListener(mLoadListener);
			mListView_Record.setAdapter(sectionAdapter);
			mListView_Record.setOnScrollListener(sectionAdapter);
			mListView_Record.setPinnedHeaderView(getLayoutInflater().inflate(
					R.layout.vs_section_list_section, mListView_Record, false));
		}

		// The page number is recomputed from the adapter with COUNT_PER_PAGE after every addition,
		// not counted up.
		mPageNumber = getPageNumber();
		mIsLoading = false;
    }
    
    private int getPageNumber() {
    	@SuppressWarnings("rawtypes")
    	SectionListAdapter sectionAdapter = (SectionListAdapter) mListView_Record.getAdapter();
		return Utils.getPageNumber(sectionAdapter, COUNT_PER_PAGE);
    }
    
	@Override
	public void onClick(View v) {
		if (v == mImageView_Back) {
			onBackPressed();
		} else if (v == mImageView_Shortcut) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Hands back presses to the inherited onBack rather than the framework default.
		onBack();
	}
	
	@Override
    protected void onDestroy() {
        // Cancels whatever request mLoad still has pending before the activity is destroyed.
        mLoad.cancel();
        super.onDestroy();
    }

    @Override
    protected void refresh() {
        // 1001 marks a refresh that bypasses the cache; paging starts again from page one.
        mPageNumber = 0;
        @SuppressWarnings("unchecked")
        SectionListAdapter<MyContestAdapter> sectionAdapter = (SectionListAdapter<MyContestAdapter>) mListView_Record.getAdapter();
        // Clears the source list in place when an adapter exists, so the reload lands in the same
        // adapter starting from page one.
        if (sectionAdapter != null && sectionAdapter.getSourceAdapter() != null) {
            sectionAdapter.getSourceAdapter().getSrcList().clear();
            sectionAdapter.getSourceAdapter().notifyDataSetChanged();
        }
        onLoad(1001);
    }
}
