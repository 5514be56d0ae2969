/*
 * Shows the signed-in user's matches in one contest as a sectioned list with a pinned header, and
 * opens a match's detail screen when a row is tapped. The contest comes from the "contest" intent
 * extra, or else from an index in the intent's URI into ChatRoomActivity.mGame.contests; without a
 * contest the screen finishes. The rows come from the static list when another screen has filled
 * it, or else from a VsListLoad request whose JSON is turned into SectionMatchListItem rows. Once
 * the adapter is set, each popup check goes through the VsAdapter's PopTextViewHelper. The static
 * list is cleared in onDestroy.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.business.VsListLoad;
import com.eldarix.happypingpang.android.activities.utils.PopTextViewHelper;
import com.eldarix.happypingpang.android.adapter.VsAdapter;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.chat.ChatRoomActivity;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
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
 * 我的对战列表
 */
public class VsListActivity extends ShortcutActivity implements View.OnClickListener {
    /**
     * Tag used for every LocalLog call in this class.
     */
    private static final String TAG = "VsListActivity";

    // 返回
    private ImageView mImageView_Back;
    // 快捷
    private ImageView mImageView_Shortcut;
    // 搜索
    private ImageView mImageView_Search;
    // 标题
    private TextView mTextView_Title;

    // 列表
    private PinnedHeaderListView mListView_Vs;
    // 请求用
    private VsListLoad mVsListLoad;
    // 赛事数据
    private GameContest mGameContest;
    // 外卖用
    private DiliverInfo mDiliverInfo;
    // 当前Activity
    private Activity mActivity;

    // 整体布局
    private RelativeLayout mRelativeLayout_Whole;

    // 无数据时显示的View
    private View mNoneView;

    // 预先提供的对战列表
    public static List<SectionMatchListItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init(), because findViews() looks up views inside it.
        setContentView(R.layout.vs_list);

        mActivity = this;

        init();
    }

    /**
     * The order matters: views must exist before listeners are attached, and parse() must run
     * before mGameContest is read. When parse() finds no contest it has already called finish(),
     * so this method just returns. The contest name replaces the my_vs title that findViews() set.
     */
    private void init() {
        findViews();
        setListeners();
        parse();
        if (mGameContest == null) {
            return;
        }

        mTextView_Title.setText(mGameContest.name);

        // A non-empty static list preset by another screen is shown as is; otherwise the matches
        // are requested from the server.
        if (list != null && list.size() > 0) {
            setAdapter(list);
        } else {
            onLoad();
        }
    }

    @Override
    protected void findViews() {
        mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
        mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mImageView_Search.setVisibility(View.GONE);
        // The back icon is hidden, and the shortcut icon is given the back drawable, so the
        // shortcut button acts as back (see onClick).
        mImageView_Back.setVisibility(View.INVISIBLE);
        mImageView_Shortcut.setImageResource(R.drawable.btn_back);

        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.my_vs);
        mTextView_Title.setSelected(true);

        mListView_Vs = (PinnedHeaderListView) findViewById(R.id.lv_vs);

        mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);

        // Inflated without a parent, so the callback in onLoad() can insert it into
        // mRelativeLayout_Whole when no matches are found.
        mNoneView = super.getLayoutInflater().inflate(R.layout.none, null);
        super.findViews();
    }

    @Override
    protected void setListeners() {
        mImageView_Shortcut.setOnClickListener(this);
        mImageView_Back.setOnClickListener(this);

        // The incoming intent is reused, so its extras (contest, diliver_info and any others) go
        // on to VsActivity along with the tapped match under the key "match111".
        mListView_Vs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toIntent = VsListActivity.this.getIntent();
                Bundle toBundle = toIntent.getExtras();
                if (toBundle == null) {
                    toBundle = new Bundle();
                }
                @SuppressWarnings("unchecked")
                SectionListAdapter<VsAdapter> sectionListAdapter = (SectionListAdapter<VsAdapter>)mListView_Vs.getAdapter();
                // The row position is passed as is to the section adapter's getItem, and the
                // result is cast to SectionMatchListItem.
                SectionMatchListItem sectionMatchListItem = (SectionMatchListItem)sectionListAdapter.getItem(position);
                sectionMatchListItem.match.toBundle(toBundle, "match111");

                mGameContest.toBundle(toBundle, "contest");
                if (mDiliverInfo != null) {
                    mDiliverInfo.toBundle(toBundle, "diliver_info");
                }

                toIntent.putExtras(toBundle);

                // 到Vs
                toIntent.setClass(mActivity, VsActivity.class);
                VsListActivity.this.startActivity(toIntent);
            }
        });
        // Scrolling closes any open popup. setAdapter() later passes the section adapter to
        // setOnScrollListener, and from then on that listener is the one called.
        mListView_Vs.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                VsListActivity.this.hidePopupWindowIfShowing();
            }
        });

        super.setListeners();
    }

    /**
     * Left empty: this screen reloads only through init().
     */
    @Override
    protected void refresh() {
        // 留空
    }

    /**
     * Reads the optional delivery info, then the contest. An exception thrown while reading the
     * delivery info, including one caused by an intent with no extras, is logged, and parsing goes
     * on.
     */
    private void parse() {
        Intent toInent = getIntent();
        Bundle toBundle = toInent.getExtras();

        try {
            if (toBundle.containsKey("diliver_info")) {
                mDiliverInfo = DiliverInfo.createFromBundle(toBundle, "diliver_info");
            }
        } catch (Exception e) {
            LocalLog.e(TAG, "exception", e);
        }

        mGameContest = (GameContest)toInent.getSerializableExtra("contest");

        // Fallback for entry from a message. A URI whose last segment is 2 selects
        // ChatRoomActivity.mGame.contests.get(2). A non-numeric segment or an index out of range
        // throws an exception, which is swallowed, and the contest stays null.
        if (mGameContest == null) {
            // 从消息进入时，按URI中的序号取聊天室赛事
            Uri uri = this.getIntent().getData();
            if (uri != null) {
                try {
                    long position = ContentUris.parseId(uri);

                    if (position >= 0 && ChatRoomActivity.mGame != null) {
                        mGameContest = ChatRoomActivity.mGame.contests.get((int)position);
                    }
                } catch (Exception e) {
                }

                // The message is marked read whenever a URI is present, even when no contest was
                // found for it.
                ReadMessageUtil.readMsg(this, uri);
            }
        }

        if (mGameContest == null) {
            finish();
        }
    }

    /**
     * 加载
     */
    public void onLoad() {
        // The loader is created once and reused, so onDestroy() can cancel it.
        if (mVsListLoad == null) {
            mVsListLoad = new VsListLoad(mActivity);
        }

        User user = SportsApp.mAppInstance.mAccount.mUser;
        // With no signed-in user no request is made, and the list and the empty view both stay
        // hidden.
        if (user != null) {
            // The response is expected to hold an optional "latestRecord" object, which becomes
            // the first row, followed by an optional "activeMatchs" array.
            mVsListLoad.load(user.id, mGameContest.id, new ICallback() {
                @Override
                public void callback(boolean ifSuccess, String result) {
                    LocalLog.i(TAG, "ifSuccess = " + ifSuccess);

                    List<SectionMatchListItem> list = null;
                    if (ifSuccess && result != null) {
                        list = new ArrayList<SectionMatchListItem>();
                        User currentUser = SportsApp.mAppInstance.mAccount.mUser;

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonRecord = jsonObject.optJSONObject("latestRecord");
                            if (jsonRecord != null) {
                                Match match = Match.createFromJson(jsonRecord);
                                if (match != null) {
                                    // A parsed side whose user id equals the account's is replaced
                                    // by the account's own User object, so rows hold the full
                                    // current profile.
                                    if (match.opponent1 != null && match.opponent1.user.id == currentUser.id) {
                                        match.opponent1.user = currentUser;
                                    }
                                    if (match.opponent2 != null && match.opponent2.user.id == currentUser.id) {
                                        match.opponent2.user = currentUser;
                                    }
                                }

                                SectionMatchListItem matchListItem = new SectionMatchListItem(match, Utils.getSection(mActivity,
                                    match));
                                list.add(matchListItem);
                            }

                            JSONArray jsonArray = jsonObject.optJSONArray("activeMatchs");

                            // A missing array gives length 0, so only the latest record, if any,
                            // is listed.
                            int length = jsonArray != null ? jsonArray.length() : 0;
                            boolean ifTeam = mGameContest.mode.equals("team");
                            boolean ifDouble = mGameContest.mode.equals("double");

                            for (int i = 0; i < length; ++i) {
                                JSONObject jsonMatch = jsonArray.getJSONObject(i);
                                JSONObject jsonOpponent = jsonMatch.optJSONObject("currentOpponent");
                                String currentLabel = jsonMatch.optString("currentOpponentLabel");
                                User opponentUser = null;
                                // The current opponent is parsed as a User only outside team mode.
                                // In team mode opponentUser stays null.
                                if (jsonOpponent != null) {
                                    if (ifTeam) {
                                        Team.createFromJson(jsonOpponent);
                                    }
                                    else {
                                        opponentUser = User.createFromJson(jsonOpponent);
                                    }
                                }

                                if (jsonMatch != null) {
                                    Match match = Match.createFromJson(jsonMatch);
                                    if (match != null) {
                                        // When the account plays side one in a non-team contest,
                                        // the display names are set. opponent_one becomes the
                                        // account's full name, and opponent_two becomes the
                                        // opponent's full name, or the "currentOpponentLabel" text
                                        // when no profile was parsed.
                                        if (match.opponent1 != null && !ifTeam && match.opponent1.user.id == currentUser.id) {
                                            match.opponent1.user = currentUser;

                                            Opponent opponent = match.opponent2;
                                            if (opponentUser != null && opponentUser.profile != null) {
                                                match.opponent_two = opponentUser.profile.fullname;
                                            }
                                            else {
                                                match.opponent_two = currentLabel;
                                            }
                                            match.opponent_one = match.opponent1.user.profile.fullname;
                                        }
                                        // Mirror case for side two. Only opponent_one is set here,
                                        // to the opponent's name or label, and opponent_two keeps
                                        // the value parsed from the match.
                                        if (match.opponent2 != null && !ifTeam && match.opponent2.user.id == currentUser.id) {
                                            match.opponent2.user = currentUser;

                                            if (opponentUser != null && opponentUser.profile != null) {
                                                match.opponent_one = opponentUser.profile.fullname;
                                            }
                                            else {
                                                match.opponent_one = currentLabel;
                                            }
                                        }
                                    }

                                    // Every parsed entry becomes a row, whether or not the account
                                    // takes part in it.
                                    SectionMatchListItem matchListItem = new SectionMatchListItem(match, Utils.getSection(mActivity,
                                        match));
                                    list.add(matchListItem);
                                }
                            }

                            // The adapter is only installed when there is at least one row; an
                            // empty result leaves the list without an adapter.
                            if (list.size() > 0) {
                                setAdapter(list);
                            }
                        }
                        catch (JSONException e) {
                            // Marking the load as failed makes the empty view appear. Rows parsed
                            // before the error are not shown, because setAdapter is never reached.
                            ifSuccess = false;
                            LocalLog.e(TAG, "callback()", e);
                        }
                    }

                    if (!ifSuccess || list == null || list.size() <= 0) {
                        // The empty view is inserted at child index 1 of the whole layout.
                        mRelativeLayout_Whole.addView(mNoneView, 1);
                    }
                }
            });
        }
    }

    /**
     * Linear scan of the team's members. It returns true at the first member whose id equals
     * userId, and false for a null team.
     */
    private boolean ifContainUserInTeam(Team team, int userId) {
        boolean result = false;

        if (team != null) {
            List<User> members = team.memberList;
            int length = members.size();

            for (int i = 0; i < length; ++i) {
                User member = members.get(i);
                if (member.id == userId) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The VsAdapter is wrapped in a SectionListAdapter, which supplies the section rows. The popup
     * helper is anchored to the whole layout so popups can appear over the list.
     */
    private void setAdapter(List<SectionMatchListItem> list) {
        PopTextViewHelper popTextViewHelper = new PopTextViewHelper(mActivity, mRelativeLayout_Whole);
        VsAdapter vsAdapter = new VsAdapter(this, list, this.mGameContest);
        vsAdapter.setPopTextViewHelper(popTextViewHelper);
        @SuppressWarnings({
                             "unchecked", "rawtypes"
        })
        SectionListAdapter sectionListAdapter = new SectionListAdapter(mActivity, vsAdapter);
        mListView_Vs.setAdapter(sectionListAdapter);

        // The section adapter is registered as the scroll listener, so it receives the list's
        // scroll events.
        mListView_Vs.setOnScrollListener((SectionListAdapter<?>)sectionListAdapter);

        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params while PinnedHeaderListView draws it itself.
        View pinedHeaderView = getLayoutInflater().inflate(R.layout.vs_section_list_section, mListView_Vs, false);
        mListView_Vs.setPinnedHeaderView(pinedHeaderView);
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
    public void onClick(View v) {
        // Only the shortcut button acts. The back icon has a listener too, but it is hidden and
        // this check ignores it.
        if (v == mImageView_Shortcut) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open popup; only a later press leaves the screen through
        // ShortcutActivity.onBack().
        if (isPopWindowShowing()) {
            hidePopupWindowIfShowing();
        }
        else {
            super.onBack();
        }
    }

    private void hidePopupWindowIfShowing() {
        @SuppressWarnings("unchecked")
        SectionListAdapter<VsAdapter> sectionListAdapter = (SectionListAdapter<VsAdapter>)mListView_Vs.getAdapter();
        // While no adapter has been set, there is no popup to hide.
        if (sectionListAdapter != null) {
            VsAdapter vsAdapter = sectionListAdapter.getSourceAdapter();
            PopTextViewHelper popTextViewHelper = vsAdapter.getPopTextViewHelper();
            if (popTextViewHelper.isShowing()) {
                popTextViewHelper.hidePopupWindow();
            }
        }
    }

    private boolean isPopWindowShowing() {
        boolean result = false;

        // Returns false until an adapter is set; after that it reports the VsAdapter helper's
        // state.
        @SuppressWarnings("unchecked")
        SectionListAdapter<VsAdapter> sectionListAdapter = (SectionListAdapter<VsAdapter>)mListView_Vs.getAdapter();
        if (sectionListAdapter != null) {
            VsAdapter vsAdapter = sectionListAdapter.getSourceAdapter();
            PopTextViewHelper popTextViewHelper = vsAdapter.getPopTextViewHelper();
            result = popTextViewHelper.isShowing();
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        if (mVsListLoad != null) {
            // Cancels any load still running on the shared loader.
            mVsListLoad.cancel();
        }
        
        // The static list is cleared so that a later instance fetches fresh data, unless another
        // screen fills the list again.
        list = null;

        super.onDestroy();
    }
}
