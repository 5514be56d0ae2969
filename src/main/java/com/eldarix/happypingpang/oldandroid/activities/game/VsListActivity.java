/*
 * Shows the current user's matches in one contest as a sectioned list with a pinned header, and
 * opens VsActivity when a row is tapped. onCreate sets the layout and runs init, which finds
 * views, wires listeners and then reads the contest from the launching intent; if no contest is
 * found the activity finishes. Rows come either from the static list, when a caller filled it
 * before launch, or from a VsListLoad request whose JSON reply is turned into SectionMatchListItem
 * entries. setAdapter wraps a VsAdapter in a SectionListAdapter, and both the back key and
 * scrolling close the full-text popup held by that VsAdapter's PopTextViewHelper. onDestroy
 * cancels any pending load and resets the static list.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.VsListLoad;
import com.eldarix.happypingpang.oldandroid.activities.utils.PopTextViewHelper;
import com.eldarix.happypingpang.oldandroid.adapter.VsAdapter;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.chat.ChatRoomActivity;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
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

public class VsListActivity extends ShortcutActivity implements
        View.OnClickListener {
    private static final String TAG = "VsListActivity";

    /**
     * Preloaded match list; shown instead of loading when not empty
     */
    public static List<SectionMatchListItem> list = null;
    private ImageView mImageView_Shortcut;
    private ImageView mImageView_Back;
    private ImageView mImageView_Search;
    /**
     * Show Match list
     */
    private PinnedHeaderListView mListView_Vs;
    private TextView mTextView_Title;
    private GameContest mGameContest;
    private DiliverInfo mDiliverInfo;

    /**
     * Same object as this, kept so anonymous listeners and callbacks can hand the activity out as
     * a Context.
     */
    private Activity mActivity;
    /**
     * Empty-state view, inflated without a parent so onLoad can add it to mRelativeLayout_Whole
     * when no matches come back.
     */
    private View mNoneView;
    private RelativeLayout mRelativeLayout_Whole;
    /**
     * Created on the first onLoad call and cancelled in onDestroy.
     */
    private VsListLoad mVsListLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vs_list);

        mActivity = this;

        init();
    }


    private void init() {
        findViews();
        setListeners();
        parse();
        // parse may already have called finish(), which does not stop onCreate, so this return
        // keeps the code below from using a null contest.
        if (mGameContest == null) {
            return;
        }
        // Replaces the default title that findViews set with the contest's name.
        mTextView_Title.setText(mGameContest.name);
        // A non-empty static list is shown directly; a null or empty one falls through to a
        // network load.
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

        // Search is removed and the real back button hidden; the shortcut button gets the back
        // icon and acts as back through onClick.
        mImageView_Search.setVisibility(View.GONE);
        mImageView_Back.setVisibility(View.INVISIBLE);
        mImageView_Shortcut.setImageResource(R.drawable.btn_back);

        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.my_vs);
        mTextView_Title.setSelected(true);
        mListView_Vs = (PinnedHeaderListView) findViewById(R.id.lv_vs);
        mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
        mNoneView = getLayoutInflater().inflate(R.layout.none, null);

        super.findViews();
    }

    @Override
    protected void setListeners() {
        mImageView_Shortcut.setOnClickListener(this);
        mImageView_Back.setOnClickListener(this);

        // Jump to the match page
        mListView_Vs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The launching intent is reused, so every extra the caller passed is forwarded to
                // VsActivity along with the keys written below.
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                SectionListAdapter adp = (SectionListAdapter) mListView_Vs
                        .getAdapter();
                // The tapped position is looked up in the SectionListAdapter and the item cast to
                // SectionMatchListItem to reach its match.
                SectionMatchListItem pair = (SectionMatchListItem) adp.getItem(position);

                // VsActivity receives the match under match111 and the contest under contest;
                // diliver_info is added only when this screen was given one.
                pair.match.toBundle(bundle, "match111");
                mGameContest.toBundle(bundle, "contest");
                if (mDiliverInfo != null) {
                    mDiliverInfo.toBundle(bundle, "diliver_info");
                }
                intent.putExtras(bundle);
                intent.setClass(mActivity, VsActivity.class);
                startActivity(intent);
            }
        });

        mListView_Vs.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Any scroll closes the full-text popup; while no adapter is set this does
                // nothing.
                hidePopupWindowIfShowing();

            }
        });

        super.setListeners();
    }

    private void parse() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The try also covers a launch without extras, where bundle is null; mDiliverInfo then
        // stays null.
        try {
            if (bundle.containsKey("diliver_info")) {
                mDiliverInfo = DiliverInfo.createFromBundle(bundle,
                        "diliver_info");
            }
        } catch (Exception e) {
            LocalLog.e(TAG, "exception", e);
        }

        // First source of the contest: a serialized extra under contest.
        mGameContest = (GameContest) intent.getSerializableExtra("contest");
        if (mGameContest == null) {
            // Fallback: ContentUris.parseId reads the last path segment of the data URI as a
            // number, e.g. a URI ending in /5 gives 5, which is passed to
            // ChatRoomActivity.mGame.contests.get; any failure here is swallowed and the contest
            // stays null.
            Uri data = getIntent().getData();
            long contestId = -1;
            if (data != null) {
                try {
                    contestId = ContentUris.parseId(data);
                    if (contestId >= 0 && ChatRoomActivity.mGame != null) {
                        mGameContest = ChatRoomActivity.mGame.contests
                                .get((int) contestId);
                    }

                } catch (Exception e) {
                }
                // Runs for every intent that carries data, whether or not a contest was found.
                ReadMessageUtil.readMsg(VsListActivity.this, data);
            }
        }
        if (mGameContest == null) {
            finish();
        }
    }

    @Override
    protected void refresh() {

    }

    public void onLoad() {

        if (mVsListLoad == null) {
            mVsListLoad = new VsListLoad(mActivity);
        }
        // With no user in the app account nothing is requested and the empty-state view is not
        // shown.
        User me = SportsApp.mAppInstance.mAccount.mUser;
        if (me == null) {
            return;
        }

        // The callback gets the raw reply text; entries are built in order, latestRecord first
        // when present, then each element of activeMatchs.
        mVsListLoad.load(me.id, mGameContest.id, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                LocalLog.i(TAG, "ifSuccess = " + ifSuccess);
                List<SectionMatchListItem> listGets = null;

                // listGets stays null on failure or a null reply, which the final check treats the
                // same as an empty result.
                if (ifSuccess && result != null) {
                    listGets = new ArrayList<>();
                    User me = SportsApp.mAppInstance.mAccount.mUser;
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject latest = json.optJSONObject("latestRecord");

                        if (latest != null) {

                            Match match = Match.createFromJson(latest);
                            // Any side whose user id equals the current user's id gets the app's
                            // own User object in place of the parsed one.
                            if (match != null) {
                                if (match.opponent1 != null)
                                    if (match.opponent1.user.id == me.id)
                                        match.opponent1.user = me;

                                if (match.opponent2 != null)
                                    if (match.opponent2.user.id == me.id)
                                        match.opponent2.user = me;
                            }
                            listGets.add(new SectionMatchListItem(match,
                                    Utils.getSection(mActivity, match)));
                        }
                        JSONArray jarray = json.optJSONArray("activeMatchs");
                        // A missing activeMatchs array counts as zero entries.
                        int length = jarray == null ? 0 : jarray.length();

                        JSONObject obj2;
                        String label2;
                        Object opponent2;
                        // The contest mode decides how currentOpponent is parsed: team mode builds
                        // a Team, any other mode a User.
                        boolean isTeamMatch = mGameContest.mode
                                .equals("team");
                        boolean ifDoubleMatch = mGameContest.mode
                                .equals("double");

                        Match match;

                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jarray.getJSONObject((i));

                            obj2 = obj.optJSONObject("currentOpponent");
                            label2 = obj.optString("currentOpponentLabel");
                            // Reset for each element so an entry without currentOpponent does not
                            // reuse the previous element's opponent.
                            opponent2 = null;
                            if (obj2 != null) {
                                if (!isTeamMatch) {
                                    opponent2 = User.createFromJson(obj2);
                                } else {
                                    opponent2 = Team.createFromJson(obj2);
                                }
                            }

                            if (obj != null) {
                                match = Match.createFromJson(obj);
                                if (match != null) {
                                    // For non-team contests the display names follow the current
                                    // user's side: as opponent1, opponent_one becomes the user's
                                    // full name and opponent_two the current opponent's full name,
                                    // or currentOpponentLabel when that opponent has no profile;
                                    // as opponent2, only opponent_one is set, to the opponent's
                                    // name or the label. E.g. user id 7 in opponent2 with a
                                    // profileless opponent gives opponent_one =
                                    // currentOpponentLabel.
                                    if (match.opponent1 != null && !isTeamMatch)
                                        if (match.opponent1.user.id == me.id) {
                                            match.opponent1.user = me;

                                            if (opponent2 != null &&
                                                    ((User) opponent2).profile != null) {
                                                match.opponent_two = ((User) opponent2).profile.fullname;
                                            } else {
                                                match.opponent_two = label2;
                                            }
                                            match.opponent_one = match.opponent1.user.profile.fullname;
                                        }

                                    if (match.opponent2 != null && !isTeamMatch)
                                        if (match.opponent2.user.id == me.id) {
                                            match.opponent2.user = me;

                                            if (opponent2 != null &&
                                                    ((User) opponent2).profile != null) {
                                                match.opponent_one = ((User) opponent2).profile.fullname;
                                            } else {
                                                match.opponent_one = label2;
                                            }
                                        }
                                }
                                listGets.add(new SectionMatchListItem(match,
                                        Utils.getSection(mActivity, match)));
                            }
                        }
                        // The adapter is replaced only for a non-empty result.
                        if (listGets.size() > 0) {
                            setAdapter(listGets);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is handled like a failed request, so no adapter is set
                        // and the empty-state view is added below.
                        ifSuccess = false;
                        LocalLog.e(TAG, "callback()", e);
                    }
                }

                if (!ifSuccess || listGets == null || listGets.size() <= 0) {
                    // Inserted as the second child of mRelativeLayout_Whole.
                    mRelativeLayout_Whole.addView(mNoneView, 1);
                }
            }
        });
    }

    private boolean ifContainUserInTeam(Team team, int userId) {
        if (team != null) {
            List<User> members = team.memberList;
            int count = members.size();
            for (int i = 0; i < count; i++) {
                if (members.get(i).id == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setAdapter(List<SectionMatchListItem> listGets) {
        // Each new adapter gets its own PopTextViewHelper bound to the root layout;
        // hidePopupWindowIfShowing and isPopWindowShowing reach it through the
        // SectionListAdapter's source adapter.
        PopTextViewHelper popTextViewHelper = new PopTextViewHelper(mActivity, mRelativeLayout_Whole);
        VsAdapter vsAdapter = new VsAdapter(this, listGets, mGameContest);
        vsAdapter.setPopTextViewHelper(popTextViewHelper);
        SectionListAdapter sectionAdapter = new SectionListAdapter(mActivity,
                vsAdapter);
        mListView_Vs.setAdapter(sectionAdapter);
        // The SectionListAdapter is also passed to setOnScrollListener, after the listener
        // installed in setListeners.
        mListView_Vs.setOnScrollListener(sectionAdapter);
        // The pinned header is inflated against the list for layout params but not attached to it.
        mListView_Vs.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.vs_section_list_section, mListView_Vs, false));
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

        // Only the shortcut button is handled; it carries the back icon set in findViews.
        if (v == mImageView_Shortcut) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open popup; super.onBack() runs only when none is showing.
        if (isPopWindowShowing()) {
            hidePopupWindowIfShowing();
        } else {
            super.onBack();
        }
    }

    /**
     * hide popup window which displays whole text of one view
     */
    private void hidePopupWindowIfShowing() {
        SectionListAdapter adapter = (SectionListAdapter) mListView_Vs
                .getAdapter();

        // A null adapter means no rows have been set yet, so no popup can be open.
        if (adapter != null) {
            VsAdapter vsAdapter = (VsAdapter) adapter.getSourceAdapter();
            PopTextViewHelper popTextViewHelper = vsAdapter
                    .getPopTextViewHelper();
            if (popTextViewHelper.isShowing()) {
                popTextViewHelper.hidePopupWindow();
            }
        }
    }

    /**
     * if popup window which displays whole text of one view is showing
     *
     * @return true if showing
     */
    private boolean isPopWindowShowing() {
        boolean result = false;
        SectionListAdapter adapter = (SectionListAdapter) mListView_Vs
                .getAdapter();

        if (adapter != null) {
            VsAdapter vsAdapter = (VsAdapter) adapter.getSourceAdapter();
            PopTextViewHelper popTextViewHelper = vsAdapter
                    .getPopTextViewHelper();
            result = popTextViewHelper.isShowing();
        }
        return result;
    }

    @Override
    protected void onDestroy() {

        if (mVsListLoad != null) {
            // Cancels a request still outstanding from onLoad, whose callback works on this
            // activity's views.
            mVsListLoad.cancel();
        }

        // Clearing the static list makes the next launch load from the network unless a caller
        // fills it again.
        list = null;

        super.onDestroy();
    }
}
