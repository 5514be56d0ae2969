/*
 * Shows one contest, taken from the launching intent, as two swipeable pages. The first is a
 * detail page that init builds once from the contest's fields. The second is an entrant list that
 * onOpponentLoad fetches from the server one page at a time. Search, the two filter buttons,
 * pull-to-refresh and scrolling to the bottom each change the shared page number, search key,
 * filter sign or action flag, then call onOpponentLoad, which replaces the list on page 1 and
 * appends on later pages. Applying, cancelling and paying change the contest object in place,
 * refresh the adapter and set result code 100 with the contest so the caller can update its own
 * copy.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.oldandroid.activities.business.VsListLoad;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.ContestHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.ResultApply;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.game.ContestResultActivity;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.CostPopupWindow;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContestDetailActivity extends MyFragmentActivity implements View.OnClickListener, SearchView.OnSearchListener, AbsListView.OnScrollListener, RTPullListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Pager adapter over a fixed list of prebuilt views. instantiateItem adds the view at that
     * position to the container and returns the view itself as the page key, which is why
     * isViewFromObject compares by identity.
     */
    class MyAdapter extends PagerAdapter {
        List<View> views;

        MyAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private View cost_split;

    private View search;

    /**
     * Contest shown by this screen. Every handler changes this same instance and hands it back
     * through setResult, so the caller always receives the latest local state.
     */
    private GameContest contest;
    private TextView tabContestPerson;
    private View tabContestDetail;
    /**
     * Set once the last page of entrants has arrived. onScroll then stops asking for pages until a
     * refresh, a search or a filter change clears it.
     */
    private boolean mHasShowNoMore;

    private View all;
    private View phone;
    private SearchView searchView;
    private SimpleDateFormat dateFormat;
    /**
     * Rows of the entrant list, shared with the adapter. They are User or Team objects depending
     * on the contest mode, so readers cast according to mode.
     */
    private List<Object> users = new ArrayList<Object>();
    private GameContestPersonAdapter adapter;
    private RTPullListView personsView;
    /**
     * True while an entrant request is in flight, which stops onScroll from starting a second page
     * request at the same time.
     */
    private boolean isLoad;
    private ContestApply mContestApply;
    private OpponentListLoad mLoad;
    /**
     * Search text from the search view. It is sent with every load and stays in effect across
     * paging and refresh.
     */
    private String key;
    /**
     * Page of entrants to request next, counting from 1. Page 1 replaces the list and higher pages
     * append to it.
     */
    private int mPageNumber = 1;
    /**
     * Action code sent with each entrant load. It starts at 1000, becomes 1001 after the first
     * pull-to-refresh, and stays 1001 afterwards.
     */
    private int mActionFlag = 1000;
    /**
     * Entrant filter sent with each load, either "all" or "phone", switched by the two filter
     * buttons.
     */
    private String sign = "all";

    private ViewPager content_layout;

    /**
     * Payment popup opened from the cost button. A result with request code
     * CostPopupWindow.REQ_COST is treated as a completed payment in onActivityResult.
     */
    private CostPopupWindow costPopWindow;

    /**
     * The contest must be read before init, because init dereferences it throughout and needs it
     * non-null. The month-day formatter is used for the match dates on the detail page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_contest_detail);
        contest = (GameContest) getIntent().getSerializableExtra("contest");
        dateFormat = new SimpleDateFormat("M月d日");
        costPopWindow = new CostPopupWindow(this);
        init();
    }

    /**
     * 申请操作
     *
     * @param contest
     * @param where
     * @param ifStart
     */
    public void onApply(final GameContest contest, String where, int ifStart) {
        // When checkLoginDialog returns true, nothing is applied. The same guard opens cancelApply
        // and several click handlers.
        if (LoginHelper.checkLoginDialog(this)) {
            return;
        }
        // Team mode without a where value hands enrollment to a team selection screen, with type
        // "enroll" and request code 200.
        if (contest.mode.equals("team") && where == null) {
            Intent intent = new Intent(GameContestDetailActivity.this,
                    TeamGroupActivity.class);
            Bundle bundle = new Bundle();
            contest.toBundle(bundle, "contest");
            bundle.putString("contest_apply_type", "enroll");
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
        } else if (contest.mode.equals("double")) {
            this.contest = contest;
            Intent intent = new Intent(this, ShuangdaSelectActivity.class);
            intent.putExtra("contestId", contest.id);

            startActivityForResult(intent, 201);
        } else {
            // ContestApply is created lazily and reused for normal apply, double apply and cancel.
            // Its callbacks read isSuccess from it rather than the ok flag.
            if (mContestApply == null)
                mContestApply = new ContestApply(this);
            mContestApply.apply(contest.id, where, ifStart, new ICallback() {
                @Override
                public void callback(boolean ok, String error) {
                    if (mContestApply.isSuccess()) {
                        Toast.makeText(GameContestDetailActivity.this,
                                getString(R.string.apply_success),
                                Toast.LENGTH_SHORT).show();
                        // On success the contest is marked approved and its count raised locally
                        // instead of being reloaded. The updated contest is then returned with
                        // result code 100.
                        contest.enrollmentStatus = "approve";
                        contest.enrollCount++;
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.putExtra("contest", contest);
                        setResult(100, intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 counts as success. Any other code, including a cancelled screen, is
        // ignored for every request code.
        if (resultCode != 100) {
            return;
        }
        // Payment succeeded: the first pay item gets payment type 4, which no longer passes init's
        // payment_type < 3 check, so the cost button is hidden to match. The entrant list is then
        // reloaded.
        if (requestCode == CostPopupWindow.REQ_COST) {
            Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
            if (contest != null && contest.pay != null && contest.pay.size() > 0) {
                contest.pay.get(0).payment_type = 4;
                View costBtn = findViewById(R.id.cost_btn);
                if (costBtn != null) costBtn.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            onOpponentLoad();

            Intent intent = new Intent();
            intent.putExtra("contest", contest);
            setResult(100, intent);
        }
        // Partner chosen for double mode: applies with the contest id and the partner id read from
        // the static ShuangdaSelectActivity.selectP. Integer.parseInt throws if that id is not
        // numeric text.
        if (requestCode == 201) {
            if (mContestApply == null)
                mContestApply = new ContestApply(this);
            mContestApply.apply(contest.id, Integer.parseInt(ShuangdaSelectActivity.selectP.id), new ICallback() {
                @Override
                public void callback(boolean ok, String error) {
                    if (mContestApply.isSuccess()) {
                        Toast.makeText(GameContestDetailActivity.this,
                                getString(R.string.apply_success),
                                Toast.LENGTH_SHORT).show();
                        contest.enrollmentStatus = "approve";
                        contest.enrollCount++;
                        adapter.notifyDataSetChanged();
                        onOpponentLoad();

                        Intent intent = new Intent();
                        intent.putExtra("contest", contest);
                        setResult(100, intent);
                    }
                }
            });
        }
    }

    /**
     * Cancels the current user's enrollment. Team mode hands off to a team list screen with type
     * "cancel" under request 200. Other modes call ContestApply.cancelApply with the logged-in
     * user's id.
     */
    public void cancelApply(final GameContest contest) {
        if (LoginHelper.checkLoginDialog(this)) {
            return;
        }
        if (contest.mode.equals("team")) {
            Intent intent = new Intent(
                    GameContestDetailActivity.this,
                    TeamListActivity.class
            );
            Bundle bundle = new Bundle();
            contest.toBundle(bundle, "contest");
            bundle.putString("contest_apply_type", "cancel");
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
            return;
        }
        if (mContestApply == null)
            mContestApply = new ContestApply(this);
        int userId = SportsApp.mAppInstance.mAccount.mUser.id;
        mContestApply.cancelApply(contest.id, userId, new ICallback() {
            @Override
            public void callback(boolean ok, String error) {
                if (mContestApply.isSuccess()) {
                    Toast.makeText(GameContestDetailActivity.this,
                            getString(R.string.cancel_apply_success),
                            Toast.LENGTH_SHORT).show();
                    // Resets the local state to an open, unenrolled contest. The count is clamped
                    // at zero, so a stale count of 0 stays 0 instead of becoming -1.
                    contest.enrollmentStatus = null;
                    contest.status = "open";
                    contest.enrollCount--;
                    if (contest.enrollCount < 0)
                        contest.enrollCount = 0;
                    // Sets the static GameDetailActivity.needRefresh flag as a signal to that
                    // screen.
                    GameDetailActivity.needRefresh = true;
                    users.remove(0);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("contest", contest);
                    setResult(100, intent);
                }
            }
        });
    }

    /**
     * Requests one page of entrants using the current action flag, page number, search key and
     * filter sign. isLoad is set before the request and cleared in the callback whether it
     * succeeded or not. The pull-to-refresh header is closed every time.
     */
    private void onOpponentLoad() {
        if (mLoad == null)
            mLoad = new OpponentListLoad(this);
        isLoad = true;
        mLoad.load(mActionFlag, contest.id, mPageNumber, key, sign, new ICallback() {
            @Override
            public void callback(boolean ok, String error) {
                isLoad = false;
                personsView.onRefreshComplete();
                if (ok) {
                    try {
                        // On success the callback's second argument carries the response body, not
                        // error text. Rows come from its "data" object; a missing "data" returns
                        // early and leaves both the list and the adapter untouched.
                        JSONObject jo = new JSONObject(error).optJSONObject("data");
                        if (jo == null) return;

                        // Page 1 replaces the list and later pages append. The size before
                        // appending is kept so a page that added nothing can be detected.
                        if (mPageNumber == 1) {
                            users.clear();
                        }
                        int before = users.size();
                        // Which array is read depends on mode. "single" gives User rows and
                        // "double" gives Team rows. "single_team" prefers a "single" array and
                        // reads "team" only when "single" is absent. Any other mode, including
                        // "team", reads "team" as Team rows.
                        if (contest.mode.equals("single")) {
                            JSONArray ja = jo.optJSONArray("single");
                            if (ja != null)
                                for (int i = 0; i < ja.length(); i++) {
                                    User u = User.createFromContest(ja.getJSONObject(i));
                                    users.add(u);
                                }
                        } else if (contest.mode.equals("double")) {
                            JSONArray ja = jo.optJSONArray("double");
                            if (ja != null)
                                for (int i = 0; i < ja.length(); i++) {
                                    Team t = Team.fromContestJson(ja.getJSONObject(i));
                                    users.add(t);
                                }
                        } else if (contest.mode.equals("single_team")) {
                            JSONArray ja = jo.optJSONArray("single");
                            if (ja != null)
                                for (int i = 0; i < ja.length(); i++) {
                                    User u = User.createFromContest(ja.getJSONObject(i));
                                    users.add(u);
                                }
                            else {
                                ja = jo.optJSONArray("team");
                                if (ja != null)
                                    for (int i = 0; i < ja.length(); i++) {
                                        Team t = Team.fromContestJson(ja.getJSONObject(i));
                                        users.add(t);
                                    }
                            }
                        } else {
                            JSONArray ja = jo.optJSONArray("team");
                            if (ja != null)
                                for (int i = 0; i < ja.length(); i++) {
                                    Team t = Team.fromContestJson(ja.getJSONObject(i));
                                    users.add(t);
                                }
                        }
                        // Paging assumes 20 entries per page and counts everything loaded so far.
                        // For example, 37 entries after two requests means the last page was
                        // short, so no further pages are requested. An empty result also stops
                        // paging, and so does a page that adds no rows. A total that is an exact
                        // multiple such as 40 leaves paging open.
                        if (users.size() == 0 || users.size() % 20 != 0 || users.size() == before) {//已到最后一页
                            mHasShowNoMore = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds both pager pages from the contest and wires up the listeners. contest.mode and
     * contest.status must be non-null, since equals is called on them.
     */
    private void init() {
        // The view with id share toggles the search view. It is shown when the entrant tab is
        // chosen and hidden when the detail tab is chosen.
        search = findViewById(R.id.share);
        search.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        tabContestDetail = findViewById(R.id.contest_detail);
        tabContestPerson = (TextView) findViewById(R.id.contest_person);
        tabContestDetail.setOnClickListener(this);
        tabContestPerson.setOnClickListener(this);
        tabContestDetail.setSelected(true);
        if (contest.mode.equals("team")) {
            tabContestPerson.setText("参赛队伍");
        }

        content_layout = (ViewPager) findViewById(R.id.content_layout);

        View detail_layout = View.inflate(this, R.layout.contest_detail_layout,
                null);
        ((TextView) detail_layout.findViewById(R.id.contest_name))
                .setText(contest.name);
        TextView date = (TextView) detail_layout.findViewById(R.id.date);
        cost_split = detail_layout.findViewById(R.id.cost_split);
        // When start and end fall on the same calendar day, one month-day date is shown; otherwise
        // a range is shown. The days are compared as yyyy-MM-dd strings, so times are ignored. If
        // either date is missing, a fixed no-time string is shown.
        if (contest.scheduledStartDate != null
                && contest.scheduledEndDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (TextUtils.equals(sdf.format(contest.scheduledStartDate),
                    sdf.format(contest.scheduledEndDate))) {
                date.setText(String.format("比赛日: %s",
                        dateFormat.format(contest.scheduledStartDate)));
            } else {
                date.setText(String.format("比赛日: %s-%s",
                        dateFormat.format(contest.scheduledStartDate),
                        dateFormat.format(contest.scheduledEndDate)));
            }
        } else {
            date.setText(getString(R.string.game_no_time));
        }
        TextView sex_des = (TextView) detail_layout.findViewById(R.id.sex_des);
        TextView location = (TextView) detail_layout
                .findViewById(R.id.location);
        ((TextView) detail_layout.findViewById(R.id.cost)).setText(contest.enrollCost+"元");
        // enrollCost is numeric text, and Float.parseFloat throws on null or non-numeric input.
        // The cost row is hidden for free contests or team mode. Because NaN > 0 is false, a NaN
        // cost is hidden too.
        final float cost = Float.parseFloat(contest.enrollCost);
        if (!(cost > 0) || TextUtils.equals(contest.mode, "team")) {
            detail_layout.findViewById(R.id.cost_linear).setVisibility(View.GONE);
            cost_split.setVisibility(View.GONE);
        } else {
            final List<GameContest.payItem> items = contest.pay;
            // The cost button shows only when the first pay item has an enrollment (id > 0) with
            // payment_type below 3. For example, type 2 shows it and type 4, set after a payment,
            // hides it. With no pay items the cost row keeps whatever visibility the layout gives
            // it.
            if (items != null && items.size() > 0) {
                final TextView cost_btn = (TextView) detail_layout.findViewById(R.id.cost_btn);
                if (items.get(0).enrollment_id > 0 && items.get(0).payment_type < 3) {
                    cost_btn.setVisibility(View.VISIBLE);
                } else {
                    cost_btn.setVisibility(View.GONE);
                }
                detail_layout.findViewById(R.id.cost_linear).setVisibility(View.VISIBLE);
                cost_btn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The popup receives the enrollment id and the current user id as strings,
                        // plus the cost parsed above.
                        ResultApply item = new ResultApply(items.get(0).enrollment_id+"", SportsApp.mAppInstance.getUserId()+"", cost);
                        costPopWindow.show(GameContestDetailActivity.this, item);
                    }
                });
            }
        }
        location.setText(contest.arena);
        detail_layout.findViewById(R.id.chouqian_see).setOnClickListener(this);
        // The tag holds region text plus arena, the address the location click handler uses. The
        // label itself shows only the arena.
        location.setTag(contest.regionText + contest.arena);
        location.setOnClickListener(this);
        // The draw section is shown only when schemeText has exactly two entries.
        if(contest.schemeText == null || contest.schemeText.size()!=2){
        	detail_layout.findViewById(R.id.chouqianLayout).setVisibility(View.GONE);
        	detail_layout.findViewById(R.id.chouqianSplit).setVisibility(View.GONE);
        }
        sex_des.setText("性别限制： ");
        if (TextUtils.equals(contest.gender, "male")) {
            sex_des.append("男");
        } else if (TextUtils.equals(contest.gender, "female")) {
            sex_des.append("女");
        } else {
            sex_des.append("混合");
        }
        ((TextView) detail_layout.findViewById(R.id.chouqian)).setText(contest.drawType);

        TextView rule = (TextView) detail_layout.findViewById(R.id.rule);
        // Appends every scheme line to the rule text, separated by newlines with no trailing
        // newline. A null list leaves the text unchanged.
        for (int i = 0; contest.schemeText != null && i < contest.schemeText.size(); i++) {
            rule.append(contest.schemeText.get(i));
            if (i != contest.schemeText.size() - 1) {
                rule.append("\n");
            }
        }
        ((TextView) detail_layout.findViewById(R.id.other_des)).setText("比赛说明: "
                + contest.misc);
        // Score entry is offered only in single mode.
        if (!contest.mode.equals("single")) {
            detail_layout.findViewById(R.id.lufen).setVisibility(View.GONE);
        }
        detail_layout.findViewById(R.id.duizhen).setOnClickListener(this);
        detail_layout.findViewById(R.id.result).setOnClickListener(this);
        detail_layout.findViewById(R.id.lufen).setOnClickListener(this);

        // ifCanceled and ifDraft each show a toast when they match, so opening a cancelled or
        // draft contest shows that toast here. When ifCanceled is true, ifDraft is not evaluated.
        if (!(ifCanceled() || ifDraft()) && !contest.mode.equals("team")) {
            onLoadRecode();
        }

        View person_layout = View
                .inflate(this, R.layout.contest_person_layout, null);
        searchView = (SearchView) person_layout.findViewById(R.id.search_view);
        searchView.setOnSearchListener(this);
        all = person_layout.findViewById(R.id.all);
        phone = person_layout.findViewById(R.id.phone);
        personsView = (RTPullListView) person_layout
                .findViewById(R.id.all_person);
        all.setSelected(true);
        all.setOnClickListener(this);
        phone.setOnClickListener(this);

        // The adapter wraps the shared users list directly. The list is therefore changed in place
        // and then notified, never reassigned.
        adapter = new GameContestPersonAdapter(this, users, contest);
        personsView.setAdapter(adapter);

        List<View> list = new ArrayList<View>();
        list.add(detail_layout);
        list.add(person_layout);

        content_layout.setAdapter(new MyAdapter(list));
        // Swiping a page is routed through onClick with the matching tab, so swipes and tab taps
        // share the same selection, search-button and first-load logic.
        content_layout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        GameContestDetailActivity.this.onClick(tabContestDetail);
                        break;
                    case 1:
                        GameContestDetailActivity.this.onClick(tabContestPerson);
                        break;
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        // A true "goPerson" extra opens straight on the entrant page. mLoad stays null until the
        // first load, so the check stops the list from loading twice.
        if (getIntent().getBooleanExtra("goPerson", false)) {
            tabContestDetail.setSelected(false);
            tabContestPerson.setSelected(true);
            content_layout.setCurrentItem(1);
            if (mLoad == null) {
                onOpponentLoad();
            }
        }
        personsView.setOnScrollListener(this);
        personsView.setonRefreshListener(this);
        personsView.setOnItemClickListener(this);
    }

    /**
     * Returns true for status "cancel" and shows a toast as a side effect; callers use it as a
     * guard.
     */
    private boolean ifCanceled() {
        if (contest.status.equals("cancel")) {
            Toast.makeText(this, R.string.contest_canceled, Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        return false;
    }

    private boolean ifDraft() {
        if (contest.status.equals("draft")) {
            Toast.makeText(this, R.string.contest_draft, Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Dispatches by view id for every view this activity registered, including tab clicks
     * forwarded from the pager.
     */
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.chouqian_see) {
			MobclickAgent.onEvent(this, "2028");
            // Shows the fixed draw rules as HTML. The runs of &nbsp; indent the sub-lines, because
            // plain spaces collapse in HTML.
            new AlertDialog.Builder(GameContestDetailActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(Html.fromHtml("<b>第二阶段淘汰赛抽签规则</b><br> <br>一、小组晋级前2名 <br>" +
                    		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一对小组第二 <br>" +
                    		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;同小组第一第二名上下半区分开 <br><br>" +
                    		"二、小组晋级前4名 <br>" +
                    		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名和第二名上下半区分开 <br>" +
                    		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名对小组第四名，小组第二名对小组第三名，同组的第一轮不相遇 <br><br>" +
                    		"三、抢位赛 <br>" +
                    		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组的最后一名自动抽签参加抢位赛，胜者进入第二阶段淘汰赛 <br><br>" +
                    		"四、轮空 <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小组第一名先轮空 "))
                    .setPositiveButton(android.R.string.ok, null).show();

        } else if (i == R.id.share) {
            searchView.toggle();
        } else if (i == R.id.back) {
            finish();
        } else if (i == R.id.location) {
            MobclickAgent.onEvent(this, "2029");
            // Tries a map app through an intent URI built from the region-plus-arena address.
            // Intent.getIntent throws URISyntaxException on a malformed URI, and startActivity
            // throws when no app handles it; both send control to the web fallback.
            String str = (String) ((TextView) view).getTag();// location
            try {
                Intent intent = Intent
                        .getIntent("intent://map/geocoder?address=" + str
                                + "&src=haibei|pingpang#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent); // 启动调用
            } catch (Exception e) { // 调用地图客户端失败时改用网页版
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The web fallback URL-encodes the address as UTF-8. If this fails as well, the
                // exception is swallowed and nothing opens.
                try {
                    intent.setData(Uri.parse("http://api.map.baidu.com/geocoder?address="
                            + URLEncoder.encode(str, "utf-8")
                            + "&output=html&src=haibei|pingpang"));
                    startActivity(intent);
                } catch (Exception e1) {
                }
            }
        } else if (i == R.id.contest_detail) {
            MobclickAgent.onEvent(this, "2027", "详情");
            tabContestDetail.setSelected(true);
            tabContestPerson.setSelected(false);
            content_layout.setCurrentItem(0);
            search.setVisibility(View.GONE);
        } else if (i == R.id.contest_person) {
            MobclickAgent.onEvent(this, "2027", "参赛人");
            tabContestDetail.setSelected(false);
            tabContestPerson.setSelected(true);
            content_layout.setCurrentItem(1);
            search.setVisibility(View.VISIBLE);
            // mLoad is null only before the first load, so the list loads once on first entry.
            // Later tab switches keep the rows already loaded.
            if (mLoad == null) {
                onOpponentLoad();
            }
        } else if (i == R.id.all) {
            // Switching filter restarts at page 1 and clears the end flag, so paging can resume
            // under the new filter.
            all.setSelected(true);
            phone.setSelected(false);
            sign = "all";
            mPageNumber = 1;
            mHasShowNoMore = false;
            onOpponentLoad();
        } else if (i == R.id.phone) {
            all.setSelected(false);
            phone.setSelected(true);
            sign = "phone";
            mPageNumber = 1;
            mHasShowNoMore = false;
            onOpponentLoad();
        } else if (i == R.id.duizhen) {
            // The match list needs a published, non-cancelled contest and a logged-in user. The
            // checks run in that order, so a cancelled contest shows its toast before any login
            // prompt.
            if (ifCanceled() || ifDraft()) {
                return;
            }
            if (LoginHelper.checkLoginDialog(GameContestDetailActivity.this))
                return;
			MobclickAgent.onEvent(this, "2030");
            onLoadVs();
        } else if (i == R.id.result) {
            //查看结果
            if (ifCanceled() || ifDraft()) {
                return;
            }
            // Results open only for completed contests; otherwise a helper dialog is shown. The
            // launching intent is reused with its class changed, so its existing extras go along.
            if (contest.ifCompleted()) {
                Intent intent = getIntent();
                intent.setClass(this, ContestResultActivity.class);
                intent.putExtra("contest", contest);
                intent.putExtra("contestid", String.valueOf(contest.id));
                startActivity(intent);
                MobclickAgent.onEvent(this, "2031");
            } else {
                ContestHelper.showDialogUncompleted(contest, this);
            }
        } else if (i == R.id.lufen) {
            //录分
            if (LoginHelper.checkLoginDialog(GameContestDetailActivity.this))
            {
                return;
            }
            // The launching intent is reused here as well, so score entry receives the original
            // extras plus the current contest.
            Intent intent = getIntent();
            intent.putExtra(
                    "contest", contest);
            intent.setClass(this, RecordMatchListActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(this, "2032");
        }
    }

    /**
     * Loads the current user's matches in this contest. When any exist, they are handed to
     * VsListActivity through its static list field before that activity starts. Nothing happens
     * without a current user or when the response failed or is null.
     */
    public void onLoadVs() {
        VsListLoad l = new VsListLoad(this);
        User mUser = SportsApp.mAppInstance.mAccount.mUser;
        if (mUser == null) return;
        l.load(mUser.id, contest.id, new ICallback() {

            @Override
            public void callback(boolean ok, String error) {
                if (!ok || error == null) {
                    return;
                }
                List<SectionMatchListItem> list = new ArrayList<SectionMatchListItem>();
                User mUser = SportsApp.mAppInstance.mAccount.mUser;
                try {
                    JSONObject jo = new JSONObject(error);
                    // latestRecord becomes the first row when present. Wherever the current user
                    // appears as an opponent by id, the parsed user is replaced with the in-memory
                    // user.
                    JSONObject current = jo.optJSONObject("latestRecord");
                    if (current != null) {
                        Match item = Match.createFromJson(current);
                        if (item != null) {
                            if (item.opponent1 != null) {
                                if (item.opponent1.user.id == mUser.id) {
                                    item.opponent1.user = mUser;
                                }
                            }
                            if (item.opponent2 != null) {
                                if (item.opponent2.user.id == mUser.id) {
                                    item.opponent2.user = mUser;
                                }
                            }
                        }
                        SectionMatchListItem ii = new SectionMatchListItem(item,
                                Utils.getSection(GameContestDetailActivity.this, item));
                        list.add(ii);
                    }
                    // activeMatchs follow as further rows; a missing array counts as zero entries.
                    JSONArray ja = jo.optJSONArray("activeMatchs");
                    final int length = ja == null ? 0 : ja.length();
                    final boolean isTeam = contest.mode.equals("team");

                    for (int i = 0; i < length; i++) {
                        JSONObject item = ja.getJSONObject(i);

                        // currentOpponent and currentOpponentLabel describe the other side of each
                        // match. Only non-team contests use them for names.
                        JSONObject jsonOpponent = item.optJSONObject("currentOpponent");
                        String opponentLabel = item.optString("currentOpponentLabel");
                        User opponent = null;
                        if (jsonOpponent != null) {
                            if (isTeam) {
                                Team.createFromJson(jsonOpponent);
                            } else {
                                opponent = User.createFromJson(jsonOpponent);
                            }

                        }
                        if (item != null) {
                            Match it = Match.createFromJson(item);
                            if (it != null) {
                                // For non-team contests, names are filled from the current user's
                                // side. When the user is opponent1, opponent_two gets the
                                // opponent's full name, or the label when no profile was parsed.
                                // When the user is opponent2, opponent_one gets it.
                                if (it.opponent1 != null && !isTeam)
                                    if (it.opponent1.user.id == mUser.id) {
                                        it.opponent1.user = mUser;
                                        Opponent opp = it.opponent2;
                                        if (opponent != null && opponent.profile != null) {
                                            it.opponent_two = opponent.profile.fullname;
                                        } else {
                                            it.opponent_two = opponentLabel;
                                        }
                                        it.opponent_one = it.opponent1.user.profile.fullname;
                                    }
                                if (it.opponent2 != null && !isTeam)
                                    if (it.opponent2.user.id == mUser.id) {
                                        it.opponent2.user = mUser;
                                        if (opponent != null && opponent.profile != null) {
                                            it.opponent_one = opponent.profile.fullname;
                                        } else {
                                            it.opponent_one = opponentLabel;
                                        }
                                    }
                            }
                            SectionMatchListItem ii = new SectionMatchListItem(
                                    it,
                                    Utils.getSection(GameContestDetailActivity.this, it));
                            list.add(ii);
                        }
                    }

                    // With no rows nothing starts, and the user stays on this screen.
                    if (list.size() > 0) {
                        VsListActivity.list = list;
                        MobclickAgent.onEvent(GameContestDetailActivity.this, "2030");
                        Intent intent = getIntent();
                        intent.putExtra("contest", contest);
                        intent.setClass(GameContestDetailActivity.this, VsListActivity.class);
						startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onSearch(String key) {
        MobclickAgent.onEvent(this, "2033");
        this.key = key;
        mPageNumber = 1;
        mHasShowNoMore = false;
        onOpponentLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page when the last row is visible, no load is running, the end has not
     * been reached and the adapter count is a multiple of 20. For example, with 40 rows after page
     * 2, page 3 is requested; with 37 rows nothing is requested. A firstVisibleItem of 0 returns
     * early, so a list that fits on one screen never pages.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0)
            return;
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount > 0 && !isLoad && !mHasShowNoMore) {
            if (adapter == null || adapter.getCount() % 20 != 0) {
                return;// 小于一页
            }
            Toast.makeText(this, R.string.load_next_page, Toast.LENGTH_SHORT)
                    .show();
            mPageNumber++;
            onOpponentLoad();
        }
    }

    @Override
    public void onRefresh() {
        mActionFlag = 1001;
        mPageNumber = 1;
        mHasShowNoMore = false;
        onOpponentLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = adapter.getItem(position - personsView.getHeaderViewsCount());
        if (contest.mode.equals("single")) {// 单人
            User user = (User) o;
            Intent intent = new Intent(this, UserInfoActivity.class);
            Bundle bundle = new Bundle();
            if (SportsApp.mAppInstance.isLogined()) {
                if (SportsApp.mAppInstance.mAccount.mUser.id != user.id) {
                    user.toBundle(bundle, "user");
                    intent.putExtras(bundle);
                }
            } else {// 没登陆展示
                user.toBundle(bundle, "user");
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else if (contest.mode.equals("team")) {
            Team t = (Team) o;
            Intent intent = new Intent(this, TeamPersonActivity.class);
            intent.putExtra("contest", contest);
            intent.putExtra("users", (ArrayList<User>) t.memberList);
            startActivity(intent);
        }

    }

    /**
     * Analytics session and page tracking are paired: onResume starts them and onPause ends them
     * under the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("GameContestDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("GameContestDetailActivity");
    }

    private void onLoadRecode() {

    }
}
