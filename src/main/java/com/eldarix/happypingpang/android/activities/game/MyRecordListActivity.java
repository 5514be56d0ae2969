/*
 * Shows the signed-in user's scored contests as a list with pinned section headers, grouped by
 * game name, and opens a contest's match records when a row is tapped. onLoad requests pages of
 * COUNT_PER_PAGE contests and turns each contest into one row, or one row per stage when it has
 * schemeText. setAdapter then appends the rows to a single MyContestAdapter wrapped in a
 * SectionListAdapter, whose load listener asks for the next page. loadDetail checks a stage's
 * matches with the server before opening RecordMatchListActivity, and records each checked
 * "contestId:stage" key in the static details map. The map is emptied when the activity is
 * destroyed.
 */
package com.eldarix.happypingpang.android.activities.game;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.recode.FirstStateFragment;
import com.eldarix.happypingpang.android.activities.recode.RequestRecordMatches;
import com.eldarix.happypingpang.android.adapter.MyContestAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.RequestMyXX;
import com.eldarix.happypingpang.android.business.SectionContestListItem;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state lives in mPageNumber, ifCanLoad, mIsLoading, mHasShowNoMore and mShortPageRows,
 * which onLoad, the load listener and dropShortPageRows all read and write on the UI callbacks.
 */
public class MyRecordListActivity extends ShortcutActivity implements View.OnClickListener {

    private final static String TAG = "MyResultListActivity";
    /**
     * Used both as the page size sent to the server and as the test for a full page: a page
     * holding exactly this many contests means another page may follow.
     */
    private final static int COUNT_PER_PAGE = 20;
    /**
     * Static, so it is shared by every instance of this activity. A key "contestId:stage" means
     * that stage's matches were already checked, so later taps skip the request. Only the presence
     * of a key is read in this class; the value is the raw response text.
     */
    public static final Map<String, String> details = new HashMap<String, String>();
    private Activity mActivity;
    /**
     * False once a page comes back short or empty, which stops the load listener from asking for
     * more.
     */
    private boolean ifCanLoad = true;
    /**
     * Stops the load listener from starting a second request while one is in flight.
     */
    private boolean mIsLoading = false;
    /**
     * Set once the end of the list is known, so the listener stops re-checking. onLoad clears it
     * again.
     */
    private boolean mHasShowNoMore = false;
    /**
     * Count of full pages received so far. The next request asks for page mPageNumber + 1, so
     * pages are 1-based on the wire.
     */
    private int mPageNumber = 0;
    /**
     * Rows that came from a short last page. They are removed before the same page is fetched
     * again and appended.
     */
    private int mShortPageRows = 0;
    private RelativeLayout mRelativeLayout;
    /**
     * Placeholder shown inside mRelativeLayout when the first page has no records.
     */
    private View mNoneView;
    private ImageView mImageView_Back;
    private ImageView mImageView_Search;
    private ImageView mImageView_Shortcut;
    private PinnedHeaderListView mListView_Record;
    /**
     * Given to the SectionListAdapter when it is first built, so it only exists after setListeners
     * has run.
     */
    private SectionListAdapter.LoadListener mLoadListener;
    private TextView mTextView_Title;

    /**
     * Content view and mActivity must be set before init, because init looks up views and builds
     * Load with mActivity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vs_list);
        mActivity = this;
        init();
    }

    /**
     * Order matters: onLoad uses mRelativeLayout, mNoneView, mListView_Record and mLoad, so views,
     * listeners and the loader must exist before the first page is requested.
     */
    private void init() {
        findViews();
        setListeners();
        mLoad = new Load(mActivity);
        // The first page shows a blocking progress dialog that cannot be cancelled. Load's own
        // toasts are turned off because the callbacks show their own messages.
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);
        onLoad(1000);
    }

    protected void findViews() {
        mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
        mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
        // The search button is hidden and gets no listener.
        mImageView_Search.setVisibility(View.GONE);
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.menu5);
        mTextView_Title.setSelected(true);
        // The back button is hidden, so in practice onClick only sees the shortcut button.
        mImageView_Back.setVisibility(View.GONE);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_whole);
        mListView_Record = (PinnedHeaderListView) findViewById(R.id.lv_vs);
        // Inflated without a parent so onLoad can add it to mRelativeLayout, and later remove it
        // again.
        mNoneView = getLayoutInflater().inflate(R.layout.none, null);
        super.findViews();
    }

    protected void setListeners() {
        mImageView_Shortcut.setOnClickListener(this);
        mImageView_Back.setOnClickListener(this);
        // position is passed straight to the adapter's getItem, so it counts header rows the same
        // way the SectionListAdapter does.
        mListView_Record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadDetail(position);
            }
        });
        // Called by the SectionListAdapter, which is also the list's scroll listener. It starts
        // the next page only when no request is running, the last page was full, and the end has
        // not yet been flagged.
        mLoadListener = new SectionListAdapter.LoadListener() {
            public void onLoad() {
                LocalLog.d(TAG,
                        "&&&&&  size = " + mListView_Record.getAdapter().getCount());
                if (!mIsLoading && ifCanLoad && !mHasShowNoMore) {
                    Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT)
                            .show();
                    ((MyRecordListActivity) mActivity).onLoad(1000);
                } else if (!ifCanLoad && !mHasShowNoMore) {
                    // Reached when the last page was short or empty. It only sets the flag, so
                    // later calls do nothing until onLoad clears it.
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

    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking is paired with onPause.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Opens the records for the tapped row. Double and team contests stop with a message. A row
     * with stageNow of -1, or a stage already in details, opens RecordMatchListActivity at once.
     * Any other row first fetches that stage's matches and opens the screen only if at least one
     * usable match or group is found.
     */
    private void loadDetail(int position) {
        // The item is cast to SectionContestListItem, so every row the adapter returns here must
        // be one.
        final SectionContestListItem item = (SectionContestListItem) mListView_Record
                .getAdapter().getItem(position);
        final GameContest contest = item.contest;
        // TextUtils.equals accepts a null mode, which falls through to the normal path.
        if(TextUtils.equals(contest.mode, "double")) {
            Toast.makeText(mActivity, R.string.message_double_record_unavailable, Toast.LENGTH_LONG).show();
            return;
        } else if(TextUtils.equals(contest.mode, "team")) {
            Toast.makeText(mActivity, R.string.message_team_record_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // Only rows built from schemeText get a stage index (0, 1, …) in onLoad. Other rows keep
        // whatever GameContest.createFromJson set.
        if (contest.stageNow != -1) {
            if (!details.containsKey(contest.id + ":" + contest.stageNow)) {
                mLoad.setProgressDialogVisiility(true);
                RequestRecordMatches request = new RequestRecordMatches();
                request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
                request.mContestId = contest.id;
                request.stage = contest.stageNow;
                // Every exit shows a toast or starts the activity. Any JSON or null error falls
                // through to the "加载数据失败" toast at the end.
                mLoad.load(request, new ICallback() {

                    @Override
                    public void callback(boolean ifSuccess, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A false "result" skips both branches and reaches the failure toast.
                            if (object.getBoolean("result")) {
                                object = object.getJSONObject("data");
                                // A data object that has "groupCount" is treated as a group stage.
                                // Its groupMatch object is keyed by group, and each group is keyed
                                // by slot.
                                if (object.has("groupCount")) {
                                    object = object.getJSONObject("groupMatch");
                                    Iterator<?> ite = object.keys();
                                    // Only the first group is read. If groupMatch has no keys, the
                                    // stage has not started and the toast below is shown.
                                    if (ite.hasNext()) {
                                        String k = (String) ite.next();
                                        JSONObject temp = object.getJSONObject(k);
                                        FirstStateFragment.GroupMatch match = new FirstStateFragment.GroupMatch();
                                        Map<String, FirstStateFragment.Opponent> opponents = new HashMap<String, FirstStateFragment.Opponent>();
                                        // Each slot must hold an "opponent" with "id" and "name".
                                        // A missing field throws and ends at the failure toast.
                                        Iterator<?> ite1 = temp.keys();
                                        while (ite1.hasNext()) {
                                            String k1 = (String) ite1.next();
                                            JSONObject oo = temp.getJSONObject(k1)
                                                    .getJSONObject("opponent");
                                            FirstStateFragment.Opponent opp = new FirstStateFragment.Opponent();
                                            opp.id = oo.getString("id");
                                            opp.name = oo.getString("name");
                                            opponents.put(k1, opp);
                                        }
                                        // Slots are read back by the keys "1" to "n" in order. For
                                        // slots keyed {"1","2","3"}, the list is opponents 1, 2,
                                        // 3. A gap in the keys adds a null.
                                        for (int i = 1; i < opponents.size() + 1; i++) {
                                            match.opps.add(opponents.get(i + ""));
                                        }
                                        // Caching the key before opening means the next tap on
                                        // this stage skips the request.
                                        details.put(contest.id + ":" + contest.stageNow, result);
                                        Intent intent = new Intent(mActivity,
                                                RecordMatchListActivity.class);
                                        intent.putExtra("contest", contest);
                                        startActivity(intent);
                                        return;
                                    }
                                    // Shown when groupMatch is empty. A stage index of 0 produces
                                    // the "一" (first) form; any other index produces "二".
                                    Toast.makeText(
                                            MyRecordListActivity.this,
                                            "很抱歉，当前比赛第"
                                                    + (contest.stageNow == 0 ? "一" : "二")
                                                    + "阶段尚未开始录分", Toast.LENGTH_LONG)
                                            .show();
                                    return;

                                } else {
                                    // Knockout-style data: groupMatch["1"] may be an array of
                                    // match entries or an object whose values are entries. The
                                    // loop below walks whichever one is present.
                                    if (!object.isNull("groupMatch")) {
                                        object = object.getJSONObject("groupMatch");
                                        JSONArray jsonArray = object.optJSONArray("1");
                                        JSONObject jsonObject = null;
                                        if (jsonArray == null) {
                                            jsonObject = object.optJSONObject("1");
                                        }
                                        Iterator<String> keys = jsonObject == null ? null
                                                : jsonObject.keys();
                                        int index = 0;
                                        // Matches are either keyed entries of an object or items of an array
                                        while ((keys != null && keys.hasNext())
                                                || (keys == null
                                                && index < jsonArray.length())) {
                                            // getJSONObject throws instead of returning null, so
                                            // every entry that reaches the next check is non-null.
                                            JSONObject matchM = null;
                                            if (keys != null) {
                                                matchM = jsonObject.getJSONObject("" + keys
                                                        .next());
                                            } else {
                                                matchM = jsonArray.getJSONObject(index++);
                                            }
                                            Match match = null;
                                            if (matchM != null) {
                                                match = Match.createFromJson(matchM
                                                        .getJSONObject("match"));
                                                String venue = matchM.getJSONObject("venue")
                                                        .optString("number");
                                                // optString gives "" for a missing number. A literal
                                                // "null" is also ignored, so match.venue keeps its
                                                // default.
                                                if (!TextUtils.isEmpty(venue)
                                                        && !"null".equals(venue)) {
                                                    match.venue = venue;
                                                }
                                                match.opponent1 = Opponent
                                                        .createFromJson(matchM
                                                                .getJSONObject("opponent1"));
                                                match.opponent2 = Opponent
                                                        .createFromJson(matchM
                                                                .getJSONObject("opponent2"));
                                                // A name comes from the user's profile fullname, or
                                                // otherwise from the team name. The server's literal
                                                // "null" becomes "".
                                                if (match.opponent1 != null) {
                                                    if (match.opponent1.user != null
                                                            && match.opponent1.user.profile != null) {
                                                        match.opponent_one = match.opponent1.user.profile.fullname;
                                                    } else if (match.opponent1.team != null) {
                                                        match.opponent_one = match.opponent1.team.name;
                                                    }
                                                    match.opponent_one = "null"
                                                            .equals(match.opponent_one) ? ""
                                                            : match.opponent_one;
                                                }
                                                if (match.opponent2 != null) {
                                                    if (match.opponent2.user != null
                                                            && match.opponent2.user.profile != null) {
                                                        match.opponent_two = match.opponent2.user.profile.fullname;
                                                    } else if (match.opponent2.team != null) {
                                                        match.opponent_two = match.opponent2.team.name;
                                                    }
                                                    match.opponent_two = "null"
                                                            .equals(match.opponent_two) ? ""
                                                            : match.opponent_two;
                                                }
                                                // An entry with no name on either side is skipped,
                                                // and the loop moves to the next entry.
                                                if (TextUtils.isEmpty(match.opponent_one)
                                                        && TextUtils
                                                        .isEmpty(match.opponent_two)) {
                                                    continue;
                                                }
                                                // A single missing side is shown as "(轮空)", which
                                                // marks a bye.
                                                match.opponent_one = TextUtils
                                                        .isEmpty(match.opponent_one) ? "(轮空)"
                                                        : match.opponent_one;
                                                match.opponent_two = TextUtils
                                                        .isEmpty(match.opponent_two) ? "(轮空)"
                                                        : match.opponent_two;
                                                if (matchM.has("result")) {
                                                    match.result = MatchResult
                                                            .createFromJson(matchM
                                                                    .getJSONObject("result"));
                                                }
                                                if (matchM.has("matchResultDetail")) {
                                                    // This local JSONArray named details hides the
                                                    // static map only inside this block. The details.put
                                                    // below refers to the map again.
                                                    JSONArray details = matchM
                                                            .getJSONArray("matchResultDetail");
                                                    if (details != null && details.length() > 0) {
                                                        int length = details.length();
                                                        for (int i = 0; i < length; i++) {
                                                            MatchRoundDetail detail = MatchRoundDetail
                                                                    .createFromJson(details
                                                                            .optJSONObject(i));
                                                            match.result.details.add(detail);
                                                        }
                                                    }
                                                }
                                                // The first entry with at least one named side
                                                // decides the outcome: its stage is cached and the
                                                // record screen opens, and no further entries are
                                                // read.
                                                details.put(contest.id + ":" + contest.stageNow,
                                                        result);
                                                Intent intent = new Intent(mActivity,
                                                        RecordMatchListActivity.class);
                                                intent.putExtra("contest", contest);
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                        // Reached when every entry had two empty sides, or the "1"
                                        // array or object had no entries.
                                        Toast.makeText(
                                                MyRecordListActivity.this,
                                                "很抱歉，当前比赛第"
                                                        + (contest.stageNow == 0 ? "一" : "二")
                                                        + "阶段尚未开始录分", Toast.LENGTH_LONG)
                                                .show();

                                        return;
                                    }
                                    // Reached when groupMatch is JSON null or missing.
                                    Toast.makeText(
                                            MyRecordListActivity.this,
                                            "很抱歉，当前比赛第"
                                                    + (contest.stageNow == 0 ? "一" : "二")
                                                    + "阶段尚未开始录分", Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Also reached when "result" is false, as well as after any caught
                        // exception.
                        Toast.makeText(MyRecordListActivity.this, "加载数据失败", Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } else {
                // The stage was already checked once in this activity's lifetime, so no request is
                // made.
                Intent intent = new Intent(mActivity, RecordMatchListActivity.class);
                intent.putExtra("contest", contest);
                startActivity(intent);
            }

        } else {
            // Rows without a stage index open the record screen without checking with the server.
            Intent intent = new Intent(mActivity, RecordMatchListActivity.class);
            intent.putExtra("contest", contest);
            startActivity(intent);
        }
    }

    /**
     * Requests the next page and appends its rows. The action argument is not read.
     */
    private void onLoad(int action) {
        // Set here and cleared when the response arrives.
        mIsLoading = true;
        mHasShowNoMore = false;
        // A view that already has a parent cannot be added again, so mNoneView is removed before
        // the callback may add it back.
        if (mRelativeLayout.indexOfChild(mNoneView) != -1) {
            mRelativeLayout.removeView(mNoneView);
        }
        RequestMyXX request = new RequestMyXX();
        request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        request.mType = "score";
        request.mPage = mPageNumber + 1;
        request.mLimit = COUNT_PER_PAGE;
        // Only the first page blocks the screen with a progress dialog. Later pages rely on the
        // "load next page" toast.
        if (mPageNumber > 0) {
            mLoad.setProgressDialogVisiility(false);
        } else {
            mLoad.setProgressDialogVisiility(true);
        }
        mLoad.load(request, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                LocalLog.i(TAG, "********");
                // Cleared before parsing, so a parse failure does not leave loading stuck on.
                mIsLoading = false;
                if (ifSuccess) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.optJSONArray("contests");
                        List<SectionContestListItem> list = new ArrayList<SectionContestListItem>();
                        // A missing "contests" array is treated as an empty page.
                        int length = array == null ? 0 : array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonContest = array.optJSONObject(i);
                            // A contest with schemeText becomes one row per stage. For example,
                            // two labels give two rows, each with a fresh GameContest whose
                            // stageNow is 0 or 1.
                            if (jsonContest.has("schemeText")) {
                                JSONArray schemeText = jsonContest.getJSONArray("schemeText");
                                for (int j = 0; j < schemeText.length(); j++) {
                                    String label = schemeText.getString(j);
                                    // The label is cut at the full-width colon, and only when the
                                    // colon is not the first character. "小组赛：8组" becomes "小组赛" and
                                    // then "小组赛对阵".
                                    int in = label.indexOf("：");
                                    if (in > 0) {
                                        label = label.substring(0, in);
                                    }
                                    label += "对阵";
                                    GameContest contest = GameContest
                                            .createFromJson(jsonContest);
                                    contest.stageName = contest.name + "  " + label;
                                    contest.stageNow = j;
                                    JSONObject jsonGame = jsonContest.optJSONObject("game");
                                    contest.regionText = jsonGame.optString("regionText");
                                    contest.regionTextShort = jsonGame.optString("regionTextShort");
                                    contest.region = jsonGame.optString("region");
                                    // The game's name becomes the section header that groups the
                                    // rows in the pinned list.
                                    String section = jsonGame.optString("name");
                                    SectionContestListItem item = new SectionContestListItem();
                                    item.contest = contest;
                                    item.section = section;
                                    list.add(item);
                                }
                            } else {
                                GameContest contest = GameContest.createFromJson(jsonContest);
                                JSONObject jsonGame = jsonContest.optJSONObject("game");
                                contest.regionText = jsonGame.optString("regionText");
                                contest.regionTextShort = jsonGame.optString("regionTextShort");
                                contest.region = jsonGame.optString("region");
                                String section = jsonGame.optString("name");
                                SectionContestListItem item = new SectionContestListItem();
                                item.contest = contest;
                                item.section = section;
                                list.add(item);
                            }
                        }
                        // Rows already shown from a short page are dropped before the same page's
                        // new rows are appended, so they are not listed twice.
                        if (list.size() > 0) {
                            dropShortPageRows();
                            // length counts contests, not rows. A page of 20 contests with 3
                            // two-stage contests adds 23 rows but still counts as full.
                            if (length == COUNT_PER_PAGE) {
                                mPageNumber++;
                                ifCanLoad = true;
                                mShortPageRows = 0;
                            } else {
                                // mPageNumber is not advanced, so refresh asks for this page
                                // again. Its row count is kept so those rows can be replaced.
                                ifCanLoad = false;
                                mShortPageRows = list.size();
                            }
                            setAdapter(list);
                        } else {
                            // An empty page is handled like a failure, so on page 0 it shows the
                            // empty view. On later pages it only marks the end of the list.
                            ifSuccess = false;
                            ifCanLoad = false;
                            if (mPageNumber > 0) {
                                mHasShowNoMore = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The empty view goes at child index 1 of mRelativeLayout, and only while no full
                // page has been received.
                if (!ifSuccess && mPageNumber == 0) {
                    mRelativeLayout.addView(mNoneView, 1);
                    Toast.makeText(mActivity, R.string.message_no_match_record, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * The first call builds the adapters and header view. Later calls append to the existing
     * source list and notify it, so list position and headers are kept.
     */
    private void setAdapter(List<SectionContestListItem> list) {
        @SuppressWarnings("unchecked")
        SectionListAdapter<MyContestAdapter> adapter = (SectionListAdapter<MyContestAdapter>) mListView_Record
                .getAdapter();
        // getAdapter returns the SectionListAdapter that the else branch set, which is why the
        // cast holds.
        if (adapter != null) {
            MyContestAdapter contestAdapter = adapter.getSourceAdapter();
            if (contestAdapter != null) {
                List<SectionContestListItem> oldList = contestAdapter.getSrcList();
                oldList.addAll(list);
                contestAdapter.notifyDataSetChanged();
            }
        } else {
            MyContestAdapter contestAdapter = new MyContestAdapter(mActivity, list, true);
            adapter = new SectionListAdapter<MyContestAdapter>(mActivity, contestAdapter);
            adapter.setLoadListener(mLoadListener);
            mListView_Record.setAdapter(adapter);
            // The SectionListAdapter is also the scroll listener, which is how it reaches
            // mLoadListener.
            mListView_Record.setOnScrollListener(adapter);
            mListView_Record.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.recode_header,
                    mListView_Record, false));
        }
        // Cleared again here, so a load listener call made during the adapter update can start the
        // next page.
        mIsLoading = false;
    }

    /**
     * Created in init, used by both onLoad and loadDetail, and cancelled in onDestroy.
     */
    private Load mLoad;

    /**
     * Removes the trailing rows added by the last short page. For example, with 30 rows where the
     * last 7 came from a short page, rows 23 to 29 are cleared and 23 remain for the refetched
     * page to follow.
     */
    private void dropShortPageRows() {
        @SuppressWarnings("unchecked")
        SectionListAdapter<MyContestAdapter> adapter = (SectionListAdapter<MyContestAdapter>) mListView_Record
                .getAdapter();
        if (adapter != null && adapter.getSourceAdapter() != null && mShortPageRows > 0) {
            List<SectionContestListItem> rows = adapter.getSourceAdapter().getSrcList();
            // subList().clear() removes the rows from the adapter's own list. The adapter is
            // notified when setAdapter appends the new page.
            rows.subList(rows.size() - mShortPageRows, rows.size()).clear();
        }
        // Reset even when there was no adapter, so a stale count is never applied to a later list.
        mShortPageRows = 0;
    }

    @Override
    public void onClick(View v) {
        // Back calls onBack from the base class, while the shortcut button just finishes this
        // activity.
        if (v == mImageView_Back) {
            onBackPressed();
        } else if (v == mImageView_Shortcut) {
            finish();
        }
    }

    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request so its callback does not touch this activity after it is
        // gone. Clearing the static cache means a new instance checks every stage again.
        mLoad.cancel();
        details.clear();
        super.onDestroy();
    }

    @Override
    protected void refresh() {
        // mPageNumber is left as it is, so this asks for the page after the last full one and
        // appends it, replacing the rows of a short last page.
        onLoad(1001);
    }
}
