/*
 * Shows the signed-in user's contest records as a paged, sectioned list and opens the match sheet
 * of a tapped entry. init wires views and listeners, then onLoad asks for page mPageNumber + 1 of
 * up to 20 contests. The callback turns each contest into one list item per schemeText entry, or a
 * single item when there is none, and setAdapter either builds the SectionListAdapter or appends
 * to its source list. Later pages are fetched from the adapter's LoadListener, and refresh can
 * restart from page one. Tapping an item runs loadDetail, which fetches a stage's sheet once,
 * caches the raw text in details and starts RecordMatchListActivity.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.adapter.MyContestAdapter;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.RequestMyXX;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordListActivity extends ShortcutActivity implements View.OnClickListener {

	private static final String TAG = "MyResultListActivity";
	private ImageView mImageView_Shortcut;

	private ImageView mImageView_Search;

	private ImageView mImageView_Back;

	private TextView mTextView_Title;

	private Activity mActivity;

	private PinnedHeaderListView mListView_Record;

	private RelativeLayout mRelativeLayout;
	private View mNoneView;
	private SectionListAdapter.LoadListener mLoadListener;
	private Load mLoad;
	/**
	 * Page size; a response holding exactly this many contests is taken to mean that more pages
	 * may follow.
	 */
	private static final int COUNT_PER_PAGE = 20;
	/**
	 * Stays true while the last page came back full; once false, refresh restarts from page one
	 * instead of appending.
	 */
	private boolean ifCanLoad = true;
	private boolean mIsLoading = false;
	/**
	 * Marks that the end was reached so repeated scroll callbacks stop; onLoad resets it.
	 */
	private boolean mHasShowNoMore = false;
	/**
	 * Count of pages already appended; the next request asks for mPageNumber + 1, and the count
	 * only advances after a full page.
	 */
	private int mPageNumber = 0;
	// Match sheet responses already fetched, keyed by "contestId:stage"
	public static final Map<String, String> details = new HashMap<String, String>();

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
		// Both requests go through this Load, so it must exist before onLoad; it starts with a
		// blocking, non-cancelable progress dialog and its own toasts turned off.
		this.mLoad = new Load(this.mActivity);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		onLoad(1000);
	}

	@Override
	protected void findViews() {
		mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.menu5);
		mTextView_Title.setSelected(true);

		mImageView_Search.setVisibility(View.GONE);
		mImageView_Back.setVisibility(View.GONE);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_whole);

		mListView_Record = (PinnedHeaderListView) findViewById(R.id.lv_vs);
		// Inflated without a parent so onLoad can add it to mRelativeLayout at index 1 for an
		// empty first page and remove it before the next load.
		mNoneView = getLayoutInflater().inflate(R.layout.none, null);
		super.findViews();
	}

	@Override
	protected void setListeners() {
		mImageView_Shortcut.setOnClickListener(this);
		mImageView_Back.setOnClickListener(this);
		mListView_Record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				loadDetail(arg2 );
			}
		});
		// The listener is only handed to the SectionListAdapter in setAdapter, so it cannot fire
		// before the first non-empty page has built an adapter.
		mLoadListener = new SectionListAdapter.LoadListener()
		{

			@Override
			public void onLoad()
			{
				LocalLog.d(TAG, "&&&&&  size = " + mListView_Record.getAdapter().getCount());
				// Skips while a request is pending, after a short last page, or once the end is
				// marked; the inner branch marks the end on the first such call so later calls
				// return at once.
				if (mIsLoading || !ifCanLoad || mHasShowNoMore)
				{
					if(!ifCanLoad&&!mHasShowNoMore){
						mHasShowNoMore = true;
					}
					return;
				}
				Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
				((MyRecordListActivity) mActivity).onLoad(1000);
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
		// 友盟统计
		// 页面
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MyRecordListActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		// 页面
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("MyRecordListActivity");
	}

	private void loadDetail(int i)
	{
		// The position is passed straight to the sectioned adapter, whose items are expected to be
		// SectionContestListItem.
		SectionContestListItem item = (SectionContestListItem) mListView_Record.getAdapter().getItem(i);
		final GameContest contest = item.contest;
		
		// Double and team contests stop here with a message and send no request.
		if (TextUtils.equals(contest.mode, "double")) {
			Toast.makeText(mActivity, R.string.message_double_record_unavailable, Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.equals(contest.mode, "team")){
			Toast.makeText(mActivity, R.string.message_team_record_unavailable, Toast.LENGTH_LONG).show();
			return;
		}
		// A stageNow of -1, or a sheet already cached for this contest and stage, opens the match
		// list directly without a request.
		if (contest.stageNow == -1 || details.containsKey(contest.id + ":" + contest.stageNow))
		{
			Intent intent = new Intent(mActivity, RecordMatchListActivity.class);
			intent.putExtra("contest", contest);
			startActivity(intent);
		}
		else
		{
			// Turned back on because onLoad hides the dialog for every page after the first.
			mLoad.setProgressDialogVisiility(true);
			RequestRecordMatches request = new RequestRecordMatches();
			request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
			request.mContestId = contest.id;
			request.stage = contest.stageNow;
			mLoad.load(request, new ICallback()
			{

				@Override
				public void callback(boolean result, String text)
				{
					try
					{
						JSONObject json = new JSONObject(text);
						// A result of false falls through to the failure toast below, as does any
						// exception raised while parsing.
						if (json.getBoolean("result"))
						{
							JSONObject data = json.getJSONObject("data");
							// With groupCount, groupMatch maps groups to entries and only the
							// first group is read; its entries, keyed "1", "2" and so on, are
							// gathered by number, so keys "1", "2", "3" are added in that order.
							if (data.has("groupCount"))
							{
								JSONObject jsonObject = data.getJSONObject("groupMatch");

								Iterator<String> iterator = jsonObject.keys();

								if (iterator.hasNext())
								{

									JSONObject jsonObject1 = jsonObject.getJSONObject(iterator.next());

									FirstStateFragment.GroupMatch groupMatch = new FirstStateFragment.GroupMatch();
									Map<String, FirstStateFragment.Opponent> map = new HashMap<String, FirstStateFragment.Opponent>();
									Iterator<String> iterator1 = jsonObject1.keys();
									List<FirstStateFragment.Opponent> opponentList = groupMatch.opps;
									while (iterator1.hasNext())
									{
										String key = iterator1.next();
										FirstStateFragment.Opponent opp = null;
										JSONObject obj = jsonObject1.getJSONObject(key).getJSONObject("opponent");
										opp = new FirstStateFragment.Opponent();
										opp.id = obj.getString("id");
										opp.name = obj.getString("name");
										map.put(key, opp);
									}
									for (int j = 1; j < map.size() + 1; j++)
									{
										opponentList.add(map.get(j + ""));
									}

									details.put(contest.id + ":" + contest.stageNow, text);
									Intent intent = new Intent(mActivity, RecordMatchListActivity.class);
									intent.putExtra("contest", contest);
									startActivity(intent);
									return;
								}
								else
								{
									// An empty group set shows the not-started message, using the
									// first-stage wording for stage 0 and the second-stage wording
									// for any other stage.
									String stage = contest.stageNow == 0 ? "一" : "二";
									Toast.makeText(MyRecordListActivity.this, "很抱歉，当前比赛第" + stage + "阶段尚未开始录分", Toast.LENGTH_LONG).show();
								}

							}
							else
							{
								// Without groupCount, group "1" may arrive as an array or as an
								// object; exactly one of jsonArray and jsonObject2 is used, and
								// the loop condition switches between the iterator and the index
								// to match.
								if (data.isNull("groupMatch"))
								{
									String stage = contest.stageNow == 0 ? "一" : "二";
									Toast.makeText(MyRecordListActivity.this, "很抱歉，当前比赛第" + stage + "阶段尚未开始录分", Toast.LENGTH_LONG).show();
									return;
								}
								JSONObject jsonObject = data.getJSONObject("groupMatch");
								JSONArray jsonArray = jsonObject.optJSONArray("1");
								JSONObject jsonObject2 = jsonArray == null ? jsonObject.optJSONObject("1") : null;
								Iterator<String> iterator = jsonObject2 != null ? jsonObject2.keys() : null;
								// The loop stops at the first entry that names at least one
								// opponent, caching the response and opening the list; if every
								// entry is skipped, the not-started message follows.
								for (int j = 0; iterator != null ? iterator.hasNext() : j < jsonArray.length(); )
								{
									JSONObject json1 = iterator != null ? jsonObject2.getJSONObject(iterator.next() + "") : jsonArray.getJSONObject(j++);
									if (json1 == null)
										continue;
									Match match = Match.createFromJson(json1.getJSONObject("match"));
									String venueNumber = json1.getJSONObject("venue").optString("number");
									// The venue is kept only when it is non-empty and not the
									// literal text "null".
									if (!TextUtils.isEmpty(venueNumber) && !"null".equals(venueNumber))
										match.venue = venueNumber;
									match.opponent1 = Opponent.createFromJson(json1.getJSONObject("opponent1"));
									match.opponent2 = Opponent.createFromJson(json1.getJSONObject("opponent2"));

									if (match.opponent1 != null)
									{
										// Each side's name comes from the user profile's fullname,
										// falling back to the team name, and the literal "null"
										// counts as empty.
										if (match.opponent1.user != null && match.opponent1.user.profile != null)
											match.opponent_one = match.opponent1.user.profile.fullname;
										else if (match.opponent1.team != null)
											match.opponent_one = match.opponent1.team.name;
										if ("null".equals(match.opponent_one))
											match.opponent_one = "";
									}
									if (match.opponent2 != null)
									{
										if (match.opponent2.user != null && match.opponent2.user.profile != null)
											match.opponent_two = match.opponent2.user.profile.fullname;
										else if (match.opponent2.team != null)
											match.opponent_two = match.opponent2.team.name;
										if ("null".equals(match.opponent_two))
											match.opponent_two = "";
									}

									// An entry with no names on either side is skipped; when only
									// one side is missing, it is shown with the "(轮空)"
									// placeholder.
									if (TextUtils.isEmpty(match.opponent_one) && TextUtils.isEmpty(match.opponent_two))
										continue;

									match.opponent_one = TextUtils.isEmpty(match.opponent_one) ? "(轮空)" : match.opponent_one;
									match.opponent_two = TextUtils.isEmpty(match.opponent_two) ? "(轮空)" : match.opponent_two;

									if (json1.has("result"))
										match.result = MatchResult.createFromJson(json1.getJSONObject("result"));
									if (json1.has("matchResultDetail"))
									{
										JSONArray jsonArray2 = json1.getJSONArray("matchResultDetail");
										if (jsonArray2 != null && jsonArray2.length() > 0)
										{
											for (int k = 0, size = jsonArray2.length(); k < size; k++)
											{
												MatchRoundDetail detail = MatchRoundDetail.createFromJson(jsonArray2.optJSONObject(k));
												match.result.details.add(detail);
											}
										}
									}

									details.put(contest.id + ":" + contest.stageNow, text);
									Intent intent = new Intent(mActivity, RecordMatchListActivity.class);
									intent.putExtra("contest", contest);
									startActivity(intent);
									return;
								}
								String stage = contest.stageNow == 0 ? "一" : "二";
								Toast.makeText(MyRecordListActivity.this, "很抱歉，当前比赛第" + stage + "阶段尚未开始录分", Toast.LENGTH_LONG).show();
							}

							// Any success response ends here, so the failure toast below is
							// reached only on a false result or an exception.
							return;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					Toast.makeText(MyRecordListActivity.this, "加载数据失败", Toast.LENGTH_LONG).show();
				}

			});
		}

	}


	private void onLoad(int action)
	{
		// mIsLoading is cleared when the response arrives.
		mIsLoading = true;
		mHasShowNoMore = false;
		
		// Removes the empty view left by an earlier empty first page so it is never added twice.
		if(mRelativeLayout.indexOfChild(mNoneView)!=-1){
			mRelativeLayout.removeView(mNoneView);
		}
		RequestMyXX request = new RequestMyXX();
		request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		request.mType = "score";
		request.mPage = mPageNumber + 1;
		request.mLimit = COUNT_PER_PAGE;

		// Only the first page shows the progress dialog; later pages are announced by the
		// load-next-page toast in the LoadListener.
		if (mPageNumber > 0)
			mLoad.setProgressDialogVisiility(false);
		else
			mLoad.setProgressDialogVisiility(true);
		mLoad.load(request, new ICallback()
		{

			@Override
			public void callback(boolean result, String text)
			{
				List<SectionContestListItem> list;
				// Cleared before parsing so that a failed or empty response does not block later
				// loads.
				mIsLoading = false;
				LocalLog.i(TAG, "********");
				try
				{
					if (result)
					{
						JSONObject jsonObject = new JSONObject(text);

						JSONArray jsonArray = jsonObject.optJSONArray("contests");

						list = new ArrayList<SectionContestListItem>();
						int length = jsonArray == null ? 0 : jsonArray.length();
						for (int i = 0; i < length; i++)
						{
							JSONObject json = jsonArray.optJSONObject(i);
							// Each schemeText entry becomes its own item: the text is cut at the
							// first full-width colon past position 0, "对阵" is appended, the
							// contest name is prefixed, newlines are dropped and stageNow is set
							// to the entry index. Entries "A：x" and "B" give "Name  A对阵" at stage
							// 0 and "Name  B对阵" at stage 1.
							if(json.has("schemeText")){
								JSONArray schemeArr = json.getJSONArray("schemeText");
								for(int j = 0;j < schemeArr.length();j++){
								String scheme = schemeArr.getString(j);
								int index = scheme.indexOf("：");
								if(index > 0){
									scheme = scheme.substring(0, index);
								}
								scheme += "对阵";
					
								GameContest contest = GameContest.createFromJson(json);
								contest.stageName = contest.name + "  "+ scheme;
								contest.stageName = contest.stageName.replace("\n", "");
								contest.stageNow = j;
								JSONObject gameObject = json.optJSONObject("game");
								contest.regionText = gameObject.optString("regionText");
								contest.regionTextShort = gameObject.optString("regionTextShort");
								contest.region = gameObject.optString("region");
								String section = gameObject.optString("name");
								contest.gameCategory = gameObject.optString("category");
								SectionContestListItem item = new SectionContestListItem();

								item.contest = contest;
								item.section = section;
								list.add(item);
								}
							}else{
								GameContest contest = GameContest.createFromJson(json);
								JSONObject gameObject = json.optJSONObject("game");
								contest.regionText = gameObject.optString("regionText");
								contest.regionTextShort = gameObject.optString("regionTextShort");
								contest.region = gameObject.optString("region");
								String section = gameObject.optString("name");
								contest.gameCategory = gameObject.optString("category");
								
								SectionContestListItem item = new SectionContestListItem();

								item.contest = contest;
								item.section = section;
								list.add(item);
							}

						}

						if (list.size() > 0)
						{
							// The test counts contests, not items, since schemeText can turn one
							// contest into several items; 20 contests advance the page, while 7
							// set ifCanLoad to false.
							if (length == COUNT_PER_PAGE)
							{
								mPageNumber++;
								ifCanLoad = true;
							}
							else
								ifCanLoad = false;

							setAdapter(list);
							return;
						}
						// An empty page stops further loads; past page one, it also marks the end
						// so scrolling stops asking.
						ifCanLoad = false;
						if (mPageNumber > 0)
							mHasShowNoMore = true;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A malformed response returns without showing the empty view or the no-record
					// toast.
					return;
				}

				// Reached when the request failed or the page was empty; the empty view and toast
				// appear only if nothing has been loaded yet.
				if (mPageNumber == 0)
				{
					mRelativeLayout.addView(mNoneView, 1);
					Toast.makeText(MyRecordListActivity.this.mActivity, R.string.message_no_match_record, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setAdapter(List<SectionContestListItem> list)
	{
		// The first call builds both adapters; later calls append to the existing source list, so
		// page contents accumulate.
		SectionListAdapter adapter = (SectionListAdapter) mListView_Record.getAdapter();
		if (adapter != null)
		{
			MyContestAdapter myContestAdapter = (MyContestAdapter) adapter.getSourceAdapter();
			if (myContestAdapter != null)
			{
				myContestAdapter.getSrcList().addAll(list);
				myContestAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			MyContestAdapter adapter2 = new MyContestAdapter(mActivity, list, true);
			adapter = new SectionListAdapter<>(mActivity, adapter2);
			adapter.setLoadListener(mLoadListener);

			mListView_Record.setAdapter(adapter);
			// The SectionListAdapter also receives the list's scroll events, which is where its
			// LoadListener is driven from.
			mListView_Record.setOnScrollListener(adapter);
			mListView_Record.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.recode_header, mListView_Record, false));
		}
		mIsLoading = false;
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
		this.onBack();
	}

	@Override
	protected void onDestroy()
	{
		mLoad.cancel();
		// Clearing the static cache makes each new visit fetch the match sheets again.
		details.clear();
		
		super.onDestroy();
	}
	@Override
	protected void refresh()
	{
		// After a full last page, this requests the page after it and appends it. After a partial
		// or empty last page, the list is reloaded from the first page.
		if (!ifCanLoad)
		{
			// After a short last page, the page count and list are reset so that onLoad fetches
			// page one again with the progress dialog shown.
			mPageNumber = 0;
			SectionListAdapter adapter = (SectionListAdapter) mListView_Record.getAdapter();
			MyContestAdapter myContestAdapter = adapter != null ? (MyContestAdapter) adapter.getSourceAdapter() : null;
			if (myContestAdapter != null)
			{
				myContestAdapter.getSrcList().clear();
				myContestAdapter.notifyDataSetChanged();
			}
		}
		onLoad(1001);
	}
}
