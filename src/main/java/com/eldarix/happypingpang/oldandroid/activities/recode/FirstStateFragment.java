/*
 * Shows one stage of a contest's draw, read either from the server as JSON or from the shared
 * MyRecordListActivity.details cache, keyed by contest id and stage. The host must call setParams
 * before loadData: loadData reads the contest and stage, and setParams writes into the inflated
 * view. parseDetail then picks one of two layouts. If the data carries groupCount, groups of
 * opponents go into content_list through MyAdapter; otherwise each match becomes a
 * SectionMatchListItem in the pinned-header list, which search filters. Tapping a group or a match
 * opens a scoring screen, and some of those screens returning code 100 force a reload that
 * bypasses the cache.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamVsSettingActivity;
import com.eldarix.happypingpang.oldandroid.adapter.MatchAdapter;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab page whose own item-click handler serves content_list in group mode, while the pinned list
 * in match mode gets a separate anonymous listener.
 */
public class FirstStateFragment extends TabFragment implements AdapterView.OnItemClickListener {
    
    /**
     * Root view inflated in onCreateView; setParams and parseDetail look up child views through
     * it, so both need onCreateView to have run first.
     */
    private View content;
    /**
     * Group-mode list; parseDetail shows it and gives it a MyAdapter only when the reply carries
     * groupCount, and hides it otherwise.
     */
    private ListView content_list;
    
    private MyAdapter adapter;
    
    private GameContest mGameContest;
    /**
     * Stage index sent with the request and combined with the contest id in the cache key
     * "id:stage".
     */
    private int stageIndex;
    /**
     * Screen width in pixels, read once in onCreateView and used by MyAdapter to size each
     * opponent column.
     */
    private int screeenWidth;
    /**
     * Groups parsed in group mode, in numeric key order; a non-empty list also tells loadData the
     * page is already loaded.
     */
    private List<GroupMatch> groupMatches = new ArrayList<>();
    
    /**
     * Number of groups reported by the server, printed in every group row title.
     */
    private int groupCount;
    /**
     * Set to true on both parse paths before any adapter is built; MyAdapter chooses between its
     * compact and expanded table layouts on it.
     */
    private boolean canScore;
    
    private View mNoneView;
    /**
     * Created on the first network load and reused afterwards, with its toast turned off.
     */
    private Load mLoad;
    private final String TAG = "SecondStateFragment";
    private PinnedHeaderListView mListView;
    private int mPageNumber; // 已加载的页数, 也方便下一页的加载
    /**
     * Keeps mLoadListener from repeating the next-page toast while it is set.
     */
    private boolean mIsLoading = false;
    private int mActionFlag;
    private static final int REQUEST_CODE_TEAM = 101;
    private static final int REQUEST_CODE_SINGLE = 102;
    private int mLoadState;
    /**
     * Every match parsed in match mode; null until such a parse, and loadData treats non-null as
     * already loaded. search filters from this list.
     */
    private List<SectionMatchListItem> list;
    /**
     * Search results, cleared and refilled on each search and then handed to a new adapter.
     */
    private List<SectionMatchListItem> cache = new ArrayList<>();
    /**
     * Last key passed to search and returned by getSearchKey; null until the first search.
     */
    private String searchKey;

    /**
     * Turns the server reply into one of the two layouts, then stores the raw string in
     * MyRecordListActivity.details so the next loadData can skip the request. Any JSON or lookup
     * failure lands in the catch, which toasts and closes the host activity. A false result flag
     * leaves the view untouched and caches nothing.
     */
    private void parseDetail(String jsonString) {

        try {
            JSONObject json = new JSONObject(jsonString);
            Map<String, GroupMatch> map = new HashMap<String, FirstStateFragment.GroupMatch>();
            if (json.getBoolean("result")) {
                json = json.getJSONObject("data");
                // A missing canScore counts as false, so the host activity is closed before
                // anything is shown or cached.
                if (!json.optBoolean("canScore")) {
                    Toast.makeText(getActivity(), "该项目对阵还没有发布", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
                if (json.has("groupCount")) {
                    groupMatches.clear();
                    content_list.setVisibility(View.VISIBLE);
                    content.findViewById(R.id.second_layout).setVisibility(View.GONE);
                    // The server's canScore is read and then overwritten with true, so the flag
                    // MyAdapter sees is true on this path.
                    groupCount = json.getInt("groupCount");
                    canScore = json.getBoolean("canScore");
                    canScore = true;
                    JSONObject groupMatch = json.getJSONObject("groupMatch");
                    Iterator<String> keys = groupMatch.keys();
                    // groupMatch maps group keys to objects, which in turn map seat keys to
                    // entries holding an opponent; only the opponent's id and name are read.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject result = groupMatch.getJSONObject(key);
                        GroupMatch groupMatch2 = new GroupMatch();
                        Map<String, Opponent> oppMap = new HashMap<String, Opponent>();
                        Iterator<String> keys2 = result.keys();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            JSONObject object2 = result.getJSONObject(key2);
                            JSONObject object = object2.getJSONObject("opponent");
                            Opponent opponent = new Opponent();
                            opponent.id = object.getString("id");
                            opponent.name = object.getString("name");
                            oppMap.put(key2, opponent);
                        }

                        // JSON key order is not fixed, so seats are rebuilt by looking up "1", "2"
                        // and so on up to the seat count. With keys 1 to 3 read as 3, 1, 2, the
                        // list still becomes seats 1, 2, 3.
                        for (int i = 1; i < oppMap.size() + 1; i++) {
                            groupMatch2.opps.add(oppMap.get(i + ""));
                        }
                        map.put(key, groupMatch2);

                    }
                    // The same lookup by "1" up to the group count puts the groups themselves in
                    // key order.
                    for (int i = 1; i < map.size() + 1; i++) {
                        groupMatches.add(map.get(i + ""));
                    }
                    adapter = new MyAdapter(getActivity(), groupMatches);
                    content_list.setAdapter(adapter);
                    // should indeed can not search
                    setCanSearch(false);
                    getMyActivity().refreshView();
                } else {
                    // Match mode starts a fresh list on every parse, so a refresh drops the old
                    // matches before the new ones are added.
                    list = new ArrayList<>();
                    content_list.setVisibility(View.GONE);
                    content.findViewById(R.id.second_layout).setVisibility(View.VISIBLE);
                    final boolean canScore = json.optBoolean("canScore");
                    this.canScore = true;
                    // A null groupMatch reports no data to the status listener and returns before
                    // the cache write, so the next loadData sends the request again.
                    if (json.isNull("groupMatch")) {
                        onStatusListener.onStatus(this, false);
                        return;
                    }
                    JSONObject groupMatch = json.getJSONObject("groupMatch");
                    Iterator<String> keys = groupMatch.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each group value may be an array or an object keyed by match. The loop
                        // below walks either one: it uses the key iterator when the value was an
                        // object and a running index otherwise.
                        JSONArray groups = groupMatch.optJSONArray(key);
                        JSONObject group = null;
                        if (groups == null) {
                            group = groupMatch.optJSONObject(key);
                        }
                        Iterator<String> keys2 = null;
                        if (group != null) {
                            keys2 = group.keys();
                        }
                        int num = 0;
                        while (keys2 != null ? keys2.hasNext() : num < groups.length()) {
                            JSONObject next = null;
                            if (keys2 != null) {
                                next = group.getJSONObject("" + keys2.next());
                            } else {
                                next = groups.getJSONObject(num);
                                num++;
                            }
                            if (next == null)
                                continue;
                            
                            Log.d("ddd", "" + next);
                            Match match = Match.createFromJson(next.getJSONObject("match"));
                            String venue = next.getJSONObject("venue").optString("number");
                            // The venue number is kept only when it is present and is not the
                            // literal text "null", which is what a JSON null becomes as a string.
                            if (!TextUtils.isEmpty(venue) && !"null".equals(venue)) {
                                match.venue = venue;
                            }

                            match.opponent1 = com.eldarix.happypingpang.oldandroid.business.Opponent
                                    .createFromJson(next.getJSONObject("opponent1"));
                            match.opponent2 = com.eldarix.happypingpang.oldandroid.business.Opponent
                                    .createFromJson(next.getJSONObject("opponent2"));

                            match.opponent_one = next.getJSONObject("opponent1").getString("label");

                            match.opponent_two = next.getJSONObject("opponent2").getString("label");
                            // An entry with neither side labelled is skipped. If only one side is
                            // empty, that side shows "(轮空)", so a match with only "A" labelled
                            // lists as A against (轮空).
                            if (TextUtils.isEmpty(match.opponent_one) && TextUtils.isEmpty(match.opponent_two)) {
                                continue;
                            }
                            match.opponent_one = TextUtils.isEmpty(match.opponent_one) ? "(轮空)" : match.opponent_one;
                            match.opponent_two = TextUtils.isEmpty(match.opponent_two) ? "(轮空)" : match.opponent_two;
                            if (next.has("result")) {
                                match.result = MatchResult.createFromJson(next.getJSONObject("result"));
                            }
                            // Each round detail is appended in array order to the match result's
                            // details list.
                            if (next.has("matchResultDetail")) {
                                JSONArray detailArray = next.getJSONArray("matchResultDetail");
                                if (detailArray != null && detailArray.length() > 0) {
                                    for (int i = 0, count = detailArray.length(); i < count; i++) {
                                        MatchRoundDetail detail = MatchRoundDetail.createFromJson(detailArray.optJSONObject(i));
                                        match.result.details.add(detail);
                                    }
                                }
                            }
                            Resources resources = getActivity().getResources();
                            String space = resources.getString(R.string.space);
                            // Stage and group round are zero-based in the data and shown
                            // one-based, while group is passed unchanged. Stage 0, group 2, round
                            // 0 format the stage, group and group_round strings with 1, 2 and 1,
                            // joined with the label by the space string.
                            String stage = resources.getString(R.string.stage, (match.stage + 1));
                            String matchLabel = match.label;
                            String groupLabel = resources.getString(R.string.group, match.group);
                            String roundLabel = resources.getString(R.string.group_round, match.groupRound + 1);
                            String section = stage + space + matchLabel + space + groupLabel + space + roundLabel;
                            SectionMatchListItem item = new SectionMatchListItem(match, section);
                            list.add(item);
                        }
                    }
                    // An empty list tells the status listener there is nothing to show. Otherwise
                    // flag 1000 builds a new section adapter over the list and search is enabled.
                    if (list.size() == 0 && onStatusListener != null) {
                        onStatusListener.onStatus(this, false);
                    } else {
                        setAdapter(1000, list);
                        // enable search, may be that unnecessary
                        setCanSearch(true);
                        getMyActivity().refreshView();
                    }
                }
                // Cached for both modes under "contestId:stageIndex"; parsing an already cached
                // string writes the same value back.
                MyRecordListActivity.details.put(mGameContest.id + ":" + stageIndex, jsonString);
            }
        } catch (Exception e) {
            // Any parse error, including a reply that is not JSON at all, toasts and closes the
            // host activity.
            e.printStackTrace();
            Toast.makeText(getActivity(), "对阵表尚未生成", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Only a screen started with REQUEST_CODE_SINGLE and returning code 100 triggers a reload. The
     * reload passes true, so the cached reply is dropped and the server is asked again; results
     * for REQUEST_CODE_TEAM are not acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SINGLE && resultCode == 100) {
            loadData(true);
        }
    }
    
    /**
     * Both lists are set up here, but parseDetail later makes only one of them visible. The screen
     * width is captured for MyAdapter's column sizing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = View.inflate(getActivity(), R.layout.first_stage, null);
        content_list = (ListView) content.findViewById(R.id.content_list);
        content_list.setOnItemClickListener(this);
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screeenWidth = dm.widthPixels;

        mListView = (PinnedHeaderListView) content.findViewById(R.id.lv_record_match);
        mNoneView = content.findViewById(R.id.none_view);
        mNoneView.setVisibility(View.GONE);
        // Touching the match list hides the search helper; returning false lets the list still
        // scroll and handle the touch.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearchHelper();
                return false;
            }
        });
        // register item click listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the section adapter currently on the list; if there is no
                // adapter or no item at that position, the tap is ignored.
                SectionListAdapter adapter = (SectionListAdapter) mListView.getAdapter();
                if (adapter != null) {
                    SectionMatchListItem item = (SectionMatchListItem) adapter.getItem(position);
                    if (item != null) {
                        startActivity(item);
                    }
                }
            }
        });

        return content;
        
    }
    
    /**
     * Default entry point from the tab host; it does nothing if data was already loaded.
     */
    @Override
    public void loadData() {
        loadData(false);
    }
    
    /**
     * @param refresh drop the cached detail and load it again
     */
    public void loadData(boolean refresh) {
        // Without refresh, a page that already holds groups or a match list is left as it is. With
        // refresh, the cache entry is removed first, so the lookup below misses and a request goes
        // out.
        if (!refresh && (groupMatches.size() > 0 || list != null)) {
            return;
        }
        if (refresh) {
            MyRecordListActivity.details.remove(mGameContest.id + ":" + stageIndex);
        }
        // A cache hit is parsed at once on the calling thread. A miss shows the progress dialog
        // and sends the request, whose reply reaches parseDetail through mCallback.
        String jsonString = MyRecordListActivity.details.get(mGameContest.id + ":" + stageIndex);
        if (TextUtils.isEmpty(jsonString)) {
            if (mLoad == null) {
                mLoad = new Load(getActivity());
                mLoad.ifShowToast(false);
            }
            mLoad.setProgressDialogVisiility(true);
            RequestRecordMatches request = new RequestRecordMatches();
            request.mUserId = SportsApp.mAppInstance.getUserId();
            request.mContestId = mGameContest.id;
            request.stage = stageIndex;
            mLoad.load(request, mCallback);
        } else {
            parseDetail(jsonString);
        }
    }
    
    /**
     * Expects the contest at index 0 and the Integer stage index at index 1. It writes the contest
     * name into the inflated view, so it must run after onCreateView and before loadData, which
     * builds the cache key from both values.
     */
    @Override
    public void setParams(Object... objects) {
        mGameContest = (GameContest) objects[0];
        TextView textView = (TextView) content.findViewById(R.id.title_name);
        textView.setText(mGameContest.name);
        stageIndex = (Integer) objects[1];
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the record screen for the tapped group with its index, the group total, the
        // serialized GroupMatch and the host's isfast flag (false if absent). It starts without a
        // request code, so returning from it does not reload this page.
        Intent intent = new Intent(getActivity(), FirstStagRecordActivity.class);
        intent.putExtra("contest", mGameContest);
        intent.putExtra("position", position);
        intent.putExtra("all", groupMatches.size());
        intent.putExtra("GroupMatch", groupMatches.get(position));
        intent.putExtra("isfast", getActivity().getIntent().getBooleanExtra("isfast", false));
        startActivity(intent);
    }

    /**
     * 显示覆盖比分提示对话框
     *
     * @param item the match to record
     */
    private void showOverridePointsDilog(final SectionMatchListItem item) {
        // Asks for confirmation before entering scoring for a match; only the positive button goes
        // on to startActivity, and the negative button just closes the dialog.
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
        builder.create().show();
    }

    /**
     * 选中item可进入比赛计分
     *
     * @param item the selected match
     */
    private void startActivity(SectionMatchListItem item) {
        // A contest whose mode is exactly "team" goes to TeamVsSettingActivity under
        // REQUEST_CODE_TEAM. Any other mode goes to RecordPointsActivity with the contest and the
        // host's isfast flag, under REQUEST_CODE_SINGLE, so a return code of 100 reloads the page.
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
            intent.putExtra("contest", mGameContest);
            intent.putExtra("isfast", getActivity().getIntent().getBooleanExtra("isfast", false));
            startActivityForResult(intent, REQUEST_CODE_SINGLE);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Draws each group as a horizontally scrollable row: a fixed-width header column, a 1dp
     * separator, then one column per opponent. The rows are built in code, and reusing a row
     * depends on exactly this child order.
     */
    class MyAdapter extends ArrayAdapter<GroupMatch> implements View.OnClickListener {

        public MyAdapter(Context context, List<GroupMatch> objects) {
            // getView is overridden, so the resource id -1 is not used for row views.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View value = convertView;
            GroupMatch groupMatch = getItem(position);
            
            int fixwidth = Utils.sp2px(getContext(), 40);
            // Five opponent columns are meant to share the width left after the header column,
            // minus 2dp each, with a floor of 60sp. If the conversions give 120px, 6px and 180px
            // on a 1080px screen, width = (1080 - 120) / 5 - 6 = 186, which is above the 180
            // floor.
            int width = (screeenWidth - fixwidth) / 5 - Utils.dip2px(getActivity(), 2);
            int min = Utils.sp2px(getContext(), 60);
            if (min > width) {
                width = min;
            }

            LinearLayout opres = null;
            LinearLayout teams = null;
            LinearLayout scores = null;
            // A new row view gets the scroll view, the inner row, the header column, the separator
            // and the score strip added in that order.
            if (convertView == null) {
                value = View.inflate(getContext(), R.layout.first_stage_item, null);
                RelativeLayout content = (RelativeLayout) value.findViewById(R.id.content);
                HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
                scrollView.setScrollbarFadingEnabled(true);
                content.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                opres = new LinearLayout(getContext());
                opres.setOrientation(LinearLayout.HORIZONTAL);
                opres.setOnClickListener(this);
                scrollView.addView(opres, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                teams = new LinearLayout(getContext());
                teams.setOrientation(LinearLayout.VERTICAL);
                teams.setBackgroundColor(Color.WHITE);
                opres.addView(teams, new ViewGroup.LayoutParams(fixwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                View splite = new View(getContext());
                splite.setBackgroundColor(Color.WHITE);
                opres.addView(splite, new ViewGroup.LayoutParams(Utils.dip2px(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT));

                scores = new LinearLayout(getContext());
                scores.setOrientation(LinearLayout.HORIZONTAL);
                opres.addView(scores, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // A recycled row is unpacked by position: the scroll view is the content's child
                // 0, the header column is child 0 of the inner row, and the score strip is child
                // 2, after the separator at 1.
                RelativeLayout content = (RelativeLayout) value.findViewById(R.id.content);
                HorizontalScrollView rela = (HorizontalScrollView) content.getChildAt(0);
                LinearLayout linear = (LinearLayout) rela.getChildAt(0);
                opres = linear;
                teams = (LinearLayout) opres.getChildAt(0);
                scores = (LinearLayout) opres.getChildAt(2);
            }
            // onClick reads back the position tag. It is set on both the row and the inner row,
            // since both carry the click listener.
            opres.setTag(position);
            value.setOnClickListener(this);
            value.setTag(position);

            TextView nameText = (TextView) value.findViewById(R.id.teamName);
            // For position 0 with 4 opponents out of 8 groups, the title reads "第1组4人(共8组)".
            nameText.setText("第" + (position + 1) + "组" + groupMatch.opps.size() + "人(共" + groupCount + "组)");
            int height = Utils.sp2px(getContext(), 80);
            /**
             * linear vertical
             */
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The header column's first child is the arrow holder; it is added once per row view
            // and only resized when the row is reused.
            if (teams.getChildCount() == 0) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageResource(R.drawable.arrow_red_down);

                LinearLayout linear = new LinearLayout(getContext());
                linear.setPadding(0, 0, 0, Utils.dip2px(getContext(), 11));
                linear.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                /**
                 * linear horizontal
                 */
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear.addView(iconView, layoutParams2);

                teams.addView(linear, layoutParams);
            } else {
                teams.getChildAt(0).setLayoutParams(layoutParams);
            }
            // Without canScore the header column grows to ten children: the arrow holder, then
            // five labels with four separators between them. They are added only while the column
            // holds the arrow alone; a reused row just shows them again.
            if (!canScore) {
                if (teams.getChildCount() == 1) {
                    TextView splite1 = new TextView(getContext());
                    splite1.setText("得分");
                    splite1.setBackgroundColor(0xFFFFCA64);
                    splite1.setGravity(Gravity.CENTER);
                    splite1.setTextAppearance(getContext(), R.style.normal_black_txt);
                    LinearLayout.LayoutParams layw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.sp2px(getContext(), 30));
                    layw.gravity = Gravity.CENTER;
                    teams.addView(splite1, layw);

                    LinearLayout.LayoutParams laww = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 1));
                    View view = new View(getContext());
                    view.setBackgroundColor(Color.WHITE);
                    teams.addView(view, laww);

                    LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.sp2px(getContext(), 25));
                    layw.gravity = Gravity.CENTER;
                    TextView name = new TextView(getContext());
                    name.setText("胜负场");
                    name.setGravity(Gravity.CENTER);
                    name.setBackgroundColor(0xFF009C70);
                    name.setTextAppearance(getContext(), R.style.normal_white_txt);
                    teams.addView(name, lay);
                    View splite2 = new View(getContext());
                    splite2.setBackgroundColor(Color.WHITE);
                    teams.addView(splite2, laww);
                    TextView group = new TextView(getContext());
                    group.setText("胜负局");
                    group.setGravity(Gravity.CENTER);
                    group.setBackgroundColor(0xFF009C70);
                    group.setTextAppearance(getContext(), R.style.normal_white_txt);
                    teams.addView(group, lay);
                    View splite3 = new View(getContext());
                    splite3.setBackgroundColor(Color.WHITE);
                    teams.addView(splite3, laww);
                    TextView score = new TextView(getContext());
                    score.setText("胜负分");
                    score.setGravity(Gravity.CENTER);
                    score.setBackgroundColor(0xFF009C70);
                    score.setTextAppearance(getContext(), R.style.normal_white_txt);
                    teams.addView(score, lay);
                    View splite4 = new View(getContext());
                    splite4.setBackgroundColor(Color.WHITE);
                    teams.addView(splite4, laww);
                    TextView point = new TextView(getContext());
                    point.setText("名次");
                    point.setGravity(Gravity.CENTER);
                    point.setBackgroundColor(0xFFFFCA64);
                    point.setTextAppearance(getContext(), R.style.normal_black_txt);
                    teams.addView(point, layw);
                } else {
                    for (int i = 0; i < teams.getChildCount(); i++) {
                        teams.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // With canScore, every child after the arrow holder is hidden, leaving only the
                // arrow.
                for (int i = 1; i < teams.getChildCount(); i++) {
                    teams.getChildAt(i).setVisibility(View.GONE);
                }
            }
            // Score columns are reused by index and created only when the strip has fewer columns
            // than the group has opponents; each new column gets the computed width.
            for (int i = 0; i < groupMatch.opps.size(); i++) {
                LinearLayout score = null;
                if (scores.getChildCount() <= i) {
                    score = new LinearLayout(getContext());
                    score.setBackgroundColor(Color.WHITE);
                    score.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    score.setOrientation(LinearLayout.VERTICAL);
                    scores.addView(score, params);
                } else {
                    score = (LinearLayout) scores.getChildAt(i);
                    score.setVisibility(View.VISIBLE);
                }

                LinearLayout view1 = null;
                // A column's first child is the name box; a newly made box is attached further
                // down only if it has no parent yet.
                if (score.getChildCount() > 0) {
                    view1 = (LinearLayout) score.getChildAt(0);
                } else {
                    view1 = new LinearLayout(getActivity());
                    view1.setOrientation(LinearLayout.HORIZONTAL);
                    view1.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                if (groupMatch.opps.get(i).name == null) {
                    groupMatch.opps.get(i).name = "";
                }
                // A name may hold several comma-separated players, and each part gets its own
                // label. The first part keeps a trailing comma when there are several, so "A,B"
                // shows as "A," and "B"; a null name is first turned into "".
                String[] strings = groupMatch.opps.get(i).name.split(",");

                int interval = Utils.dip2px(getActivity(), 5);
                for (int j = 0; j < strings.length; j++) {
                    TextView textView = null;
                    if (view1.getChildCount() > j) {
                        textView = (TextView) view1.getChildAt(j);
                    } else {
                        textView = (TextView) View.inflate(getActivity(), R.layout.label111, null);
                        textView.setMaxLines(30);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.leftMargin = interval;
                        layoutParams2.rightMargin = interval;
                        layoutParams2.bottomMargin = interval;
                        view1.addView(textView, layoutParams2);
                    }
                    textView.setText(strings[j] + (strings.length > 1 && j == 0 ? "," : ""));

                }
                if (view1.getParent() == null) {
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
                    layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
                    score.addView(view1, layoutParams2);
                }
                // The expanded column mirrors the header column: the name box at index 0, then
                // value cells at odd indices 1, 3, 5, 7 and 9 with separators between them. That
                // is why the texts below are set at those indices.
                if (!canScore) {
                    if (score.getChildCount() == 1) {
                        TextView point = new TextView(getContext());
                        point.setBackgroundColor(0xFFFFCA64);
                        point.setTextAppearance(getContext(), R.style.normal_black_txt);
                        LinearLayout.LayoutParams layw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.sp2px(getContext(), 30));
                        layw.gravity = Gravity.CENTER;
                        point.setGravity(Gravity.CENTER);
                        score.addView(point, layw);

                        LinearLayout.LayoutParams laww = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 1));
                        View view = new View(getContext());
                        view.setBackgroundColor(Color.WHITE);
                        score.addView(view, laww);

                        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.sp2px(getContext(), 25));
                        TextView wl = new TextView(getContext());
                        wl.setBackgroundColor(0xFF009C70);
                        wl.setGravity(Gravity.CENTER);
                        wl.setTextAppearance(getContext(), R.style.normal_white_txt);
                        score.addView(wl, lay);

                        View splite2 = new View(getContext());
                        splite2.setBackgroundColor(Color.WHITE);
                        score.addView(splite2, laww);
                        TextView wg = new TextView(getContext());
                        wg.setBackgroundColor(0xFF009C70);
                        wg.setGravity(Gravity.CENTER);
                        wg.setTextAppearance(getContext(), R.style.normal_white_txt);
                        score.addView(wg, lay);
                        View splite3 = new View(getContext());
                        splite3.setBackgroundColor(Color.WHITE);
                        score.addView(splite3, laww);
                        TextView ws = new TextView(getContext());
                        ws.setBackgroundColor(0xFF009C70);
                        ws.setGravity(Gravity.CENTER);
                        ws.setTextAppearance(getContext(), R.style.normal_white_txt);
                        score.addView(ws, lay);
                        View splite4 = new View(getContext());
                        splite4.setBackgroundColor(Color.WHITE);
                        score.addView(splite4, laww);
                        TextView s = new TextView(getContext());
                        s.setText("名次");
                        s.setGravity(Gravity.CENTER);
                        s.setBackgroundColor(0xFFFFCA64);
                        s.setTextAppearance(getContext(), R.style.normal_black_txt);
                        score.addView(s, layw);
                    } else {
                        for (int j = 0; j < score.getChildCount(); j++) {
                            score.getChildAt(j).setVisibility(View.VISIBLE);
                        }
                    }
                    TextView tView = (TextView) score.getChildAt(1);
                    tView.setText("6");
                    TextView tView2 = (TextView) score.getChildAt(3);
                    tView2.setText("1/1");
                    TextView tView3 = (TextView) score.getChildAt(5);
                    tView3.setText("2/1");
                    TextView tView4 = (TextView) score.getChildAt(7);
                    tView4.setText("22/13");
                    TextView tView5 = (TextView) score.getChildAt(9);
                    tView5.setText("3");
                } else {
                    // In compact mode only the name box at index 0 stays visible.
                    for (int j = 1; j < score.getChildCount(); j++) {
                        score.getChildAt(j).setVisibility(View.GONE);
                    }
                }
            }
            // The background view is shown only without canScore, while the splite view below is
            // shown only with it.
            View r = value.findViewById(R.id.backgroud);
            r.setVisibility(canScore ? View.GONE : View.VISIBLE);

            // Columns left over from a larger group on a recycled row are hidden rather than
            // removed, so they can be shown again on later reuse.
            for (int i = groupMatch.opps.size(); i < scores.getChildCount(); i++) {
                scores.getChildAt(i).setVisibility(View.GONE);
            }

            View splite = value.findViewById(R.id.splite);
            splite.setVisibility(canScore ? View.VISIBLE : View.GONE);
            return value;
        }

        /**
         * Reads the position tag set in getView and opens that group's record screen under
         * REQUEST_CODE_SINGLE. A return code of 100 from that screen reaches onActivityResult and
         * forces a reload.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Intent intent = new Intent(getActivity(), FirstStagRecordActivity.class);
            intent.putExtra("contest", mGameContest);
            intent.putExtra("position", position);
            intent.putExtra("all", groupMatches.size());
            intent.putExtra("GroupMatch", groupMatches.get(position));
            intent.putExtra("isfast", getActivity().getIntent().getBooleanExtra("isfast", false));
            FirstStateFragment.this.startActivityForResult(intent, REQUEST_CODE_SINGLE);
        }

    }

    /**
     * Network reply handler; the string goes to parseDetail whatever isWebError says, and a reply
     * that cannot be parsed ends in parseDetail's catch.
     */
    private ICallback mCallback = new ICallback() {

        @Override
        public void callback(boolean isWebError, String jsonString) {
            parseDetail(jsonString);
        }
    };
    
    /**
     * Reports the session to MobclickAgent; it is paired with the onPause call below.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
    
    /**
     * Serializable so a group can travel in an Intent extra to the record screen.
     */
    public static class GroupMatch implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<Opponent> opps = new ArrayList<FirstStateFragment.Opponent>();
    }
    
    /**
     * parseDetail fills only id and name; the other fields are not set by this page.
     */
    public static class Opponent implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
        public String rank;
        public String score;
        public String chang;
        public String ju;
        public String fen;
    }

    /**
     * Registered on the section adapter in createNewAdpter. Utils.ifCanLoad decides from the
     * current adapter, a page size of 20 and mPageNumber whether another page is due.
     */
    private SectionListAdapter.LoadListener mLoadListener = new SectionListAdapter.LoadListener() {

        @Override
        public void onLoad() {
            /**
             * total count of items in listView.(contains pinned header)
             */
            boolean flag = Utils.ifCanLoad(mListView.getAdapter(), 20,
                    mPageNumber);
            // The first call that finds a page due sets mIsLoading and shows the toast; later
            // calls skip the toast while the flag is set.
            if (!mIsLoading && flag) {
                mIsLoading = true;
                Toast.makeText(getActivity(), R.string.load_next_page,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 以下为更新view的相关方法

    private void setAdapter(int actionFlag, List<SectionMatchListItem> lists) {
        if (actionFlag == 1000) {
            createNewAdpter(lists);
        } else if (actionFlag == 1001) {
            notifyAdapter(actionFlag, lists);
        } else if (actionFlag == 1002) {
            notifyAdapter(actionFlag, lists);
        }
        mPageNumber = Utils.getPageNumber(
                (MatchAdapter) ((SectionListAdapter) mListView.getAdapter()).getSourceAdapter(),
                20);
    }
    
    /**
     * Wraps the list in MatchAdapter and then in SectionListAdapter, which also becomes the list's
     * scroll listener. A pinned header is inflated against mListView without being attached to it.
     */
    private void createNewAdpter(List<SectionMatchListItem> lists) {
        MatchAdapter adapter = new MatchAdapter(getActivity(), lists);
        // 使用分段listView adapter
        SectionListAdapter adapter2 = new SectionListAdapter<MatchAdapter>(getActivity(), adapter);
        adapter2.setLoadListener(mLoadListener);

        mListView.setAdapter(adapter2);
        mListView.setOnScrollListener(adapter2);
        View pinnedHeader = getActivity().getLayoutInflater().inflate(R.layout.recode_header, mListView,
                false);
        mListView.setPinnedHeaderView(pinnedHeader);
    }
    
    /**
     * Appends to the source adapter's own list and then notifies it; the list is cleared first
     * only while mPageNumber is 0.
     */
    private void notifyAdapter(int actionFlag, List<SectionMatchListItem> lists) {
        MatchAdapter adapter = (MatchAdapter) ((SectionListAdapter) mListView.getAdapter())
                .getSourceAdapter();
        List<SectionMatchListItem> local = adapter.getSrcList();
        if (mPageNumber == 0) { // only clear when refresh
            local.clear();
        }
        local.addAll(lists);
        adapter.notifyDataSetChanged();
        
    }

    /**
     * Works only in match mode after setCanSearch(true), and only when matches exist. A match is
     * kept when its non-empty label or either opponent label contains the key, so with key "Li" a
     * match with sides "Li,Wang" and "(轮空)" stays in. An empty key keeps every match, because
     * contains("") is true for any label: an adapter is built over the full list, then another
     * over the copy.
     */
    @Override
    public void search(final String searchKey) {
        if (!canSearch()) {
            return;
        }
        this.searchKey = searchKey;
        if (list != null && list.size() != 0) {
            cache.clear();
            // 如果关键字为空, 取全部缓存
            if (TextUtils.isEmpty(searchKey)) {
                setAdapter(1000, list);
            }

            for (SectionMatchListItem item : list) {
                /**
                 * if the groupName contains the keyword or match1 or match2
                 * contains the keyword
                 */
                if (!TextUtils.isEmpty(item.match.label) && item.match.label.contains(searchKey)) {
                    cache.add(item);
                } else if (item.match.opponent_one.contains(searchKey)
                        || item.match.opponent_two.contains(searchKey)) {
                    cache.add(item);
                }
            }
            setAdapter(1000, cache);
        }
    }

    @Override
    public String getSearchKey() {
        return searchKey;
    }

}
