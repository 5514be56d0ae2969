/*
 * Shows one stage of a contest either as a grid of groups with their players or as a sectioned,
 * searchable list of single matches, depending on the server's JSON. loadData gets that JSON
 * through Load, or reuses a copy kept in MyRecordListActivity.details under "contestId:stage".
 * parseDetail then picks a mode: a "groupCount" key fills groupMatches for MyAdapter in
 * content_list; otherwise SectionMatchListItems go into list and a SectionListAdapter on
 * mListView. setParams must run after onCreateView and before loadData, because it reads content
 * and sets the contest and stage that loadData uses. A scoring screen opened with
 * REQUEST_CODE_SINGLE that returns result code 100 forces a fresh load.
 */
package com.eldarix.happypingpang.android.activities.recode;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.game.MyRecordListActivity;
import com.eldarix.happypingpang.android.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.android.activities.game.TeamVsSettingActivity;
import com.eldarix.happypingpang.android.adapter.MatchAdapter;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.SectionMatchListItem;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.eldarix.happypingpang.android.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstStateFragment extends TabFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Group-mode list. parseDetail shows it when the response carries "groupCount" and hides it
     * otherwise.
     */
    private ListView content_list;
    private GameContest mGameContest;
    /**
     * Groups in number order 1..n, filled only in group mode. The same list instance backs
     * MyAdapter, and while it is non-empty an unforced loadData does nothing.
     */
    private List<GroupMatch> groupMatches = new ArrayList<GroupMatch>();
    private View content;
    private MyAdapter adapter;
    /**
     * Total number of groups from the response, printed in every group row's header.
     */
    private int groupCount;
    /**
     * When false, MyAdapter builds and shows the score and rank rows. parseDetail sets it to true
     * in both modes, which hides those rows.
     */
    private boolean canScore;
    /**
     * Screen width in pixels, read once in onCreateView and used by MyAdapter to size player
     * columns.
     */
    private int screeenWidth;
    private int stageIndex;// 第几个阶段

    /**
     * Created on the first network fetch and reused by later fetches.
     */
    private Load mLoad;
    private int mActionFlag;
    private PinnedHeaderListView mListView;
    private View mNoneView;
    private int mLoadState;
    /**
     * Parsed matches for list mode. It stays null until a list-mode parse; once non-null, even if
     * empty, it stops unforced reloads. search filters it.
     */
    private List<SectionMatchListItem> list;
    /**
     * Page count that Utils.getPageNumber derives with a page size of 20. It is recomputed after
     * every setAdapter call.
     */
    private int mPageNumber;
    private String searchKey;
    /**
     * Reused buffer of search hits, cleared at the start of each search and handed to the adapter.
     */
    private List<SectionMatchListItem> cache = new ArrayList<SectionMatchListItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // One layout holds both the group list and the sectioned list, so parseDetail can switch
        // between them without reinflating.
        content = View.inflate(getActivity(), R.layout.first_stage, null);
        content_list = (ListView) content.findViewById(R.id.content_list);
        content_list.setOnItemClickListener(this);

        // The width is captured here because MyAdapter.getView needs it for every row and cannot
        // read it from the fragment later.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screeenWidth = dm.widthPixels;
        mListView = (PinnedHeaderListView) content
                .findViewById(R.id.lv_record_match);
        mNoneView = content.findViewById(R.id.none_view);
        mNoneView.setVisibility(View.GONE);
        // Touching the list hides the search helper. Returning false lets the list still scroll
        // and receive clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearchHelper();
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The sectioned adapter is looked up at click time because createNewAdpter
                // replaces it on every load and search.
                SectionListAdapter<MatchAdapter> adapter = (SectionListAdapter<MatchAdapter>) mListView
                        .getAdapter();
                if (adapter != null) {
                    SectionMatchListItem item = (SectionMatchListItem) adapter.getItem(position);
                    // Only a non-null item opens the scoring screen for that match.
                    if (item != null) {
                        startActivity(item);
                    }
                }
            }
        });
        return content;
    }

    /**
     * Unforced load used by the tab host: it fetches only when nothing has been parsed yet.
     */
    @Override
    public void loadData() {
        loadData(false);
    }

    /**
     * With && binding tighter than ||, the test reads force || (groupMatches empty && list null).
     * An earlier successful parse in either mode therefore blocks reloads unless force is true.
     */
    public void loadData(boolean force) {
        if (force || !(groupMatches.size() > 0) && list==null) {
            if (force) {
                // A forced reload drops the cached JSON first, so the lookup below misses and the
                // data comes from the network.
                MyRecordListActivity.details.remove(mGameContest.id + ":" + stageIndex);
            }
            String s = MyRecordListActivity.details.get(mGameContest.id + ":" + stageIndex);

            // Null or empty means no cached response for this contest and stage.
            if (TextUtils.isEmpty(s)) {

                if (mLoad == null) {
                    mLoad = new Load(getActivity());
                    mLoad.ifShowToast(false);
                }
                mLoad.setProgressDialogVisiility(true);
                RequestRecordMatches request = new RequestRecordMatches();
                request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
                request.mContestId = mGameContest.id;
                request.stage = stageIndex;
                // The response arrives in mCallback, which hands the body straight to parseDetail.
                mLoad.load(request, mCallback);
            } else {
                parseDetail( s);
            }
        }
    }

    /**
     * The body is parsed whatever ifSuccess says. Text that is not valid JSON lands in
     * parseDetail's catch block, which shows a failure toast and finishes the activity.
     */
    private ICallback mCallback = new ICallback() {

        @Override
        public void callback(boolean ifSuccess, String result) {
            parseDetail( result);
        }
    };

    /**
     * Turns one response into the group grid or the match list, then caches the raw text in
     * MyRecordListActivity.details. Paths that finish the activity or report an empty stage return
     * before caching, so the next load hits the network again. A "result" of false leaves the
     * screen unchanged and caches nothing.
     */
    private void parseDetail( String result) {

        try {

            JSONObject data = new JSONObject(result);
            // Groups are collected by their JSON key and then read back as "1" through "n", where
            // n is the number of keys. The keys are therefore expected to be consecutive numbers
            // from 1. With keys "1" and "3", for example, "3" is never read.
            Map<String, GroupMatch> mathes = new HashMap<String, FirstStateFragment.GroupMatch>();
            if (data.getBoolean("result")) {
                data = data.getJSONObject("data");
                
                // optBoolean yields false for a missing key as well. Either way the user is told
                // the event's matchups are not published yet, and the screen closes.
                if (!data.optBoolean("canScore")) {
                    Toast.makeText(getActivity(), "该项目对阵还没有发布", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }else if (data.has("groupCount")) {
                    groupMatches.clear();
                    content_list.setVisibility(View.VISIBLE);
                    content.findViewById(R.id.second_layout).setVisibility(View.GONE);
                    groupCount = data.getInt("groupCount");
                    data.getBoolean("canScore");
                    // With canScore true, MyAdapter hides every score and rank row and shows only
                    // names.
                    canScore = true;
                    data = data.getJSONObject("groupMatch");
                    // Each group object maps opponent slot keys to entries whose "opponent" object
                    // carries id and name.
                    Iterator<?> ite = data.keys();
                    while (ite.hasNext()) {
                        String k = (String) ite.next();
                        JSONObject temp = data.getJSONObject(k);
                        GroupMatch match = new GroupMatch();
                        Map<String, Opponent> opponents = new HashMap<String, FirstStateFragment.Opponent>();
                        Iterator<?> ite1 = temp.keys();
                        while (ite1.hasNext()) {
                            String k1 = (String) ite1.next();
                            JSONObject oo = temp.getJSONObject(k1).getJSONObject("opponent");
                            Opponent opp = new Opponent();
                            opp.id = oo.getString("id");
                            opp.name = oo.getString("name");
                            opponents.put(k1, opp);
                        }
                        // Slots are read as "1".."n" in the same way, so each group's opponents
                        // keep their slot order.
                        for (int i = 1; i < opponents.size() + 1; i++) {
                            match.opps.add(opponents.get("" + i));
                        }
                        mathes.put(k, match);
                    }

                    for (int i = 1; i < mathes.size() + 1; i++) {
                        groupMatches.add(mathes.get("" + i));
                    }

                    // A new adapter is made over the shared groupMatches list on every parse. The
                    // list was cleared above, so the groups from an earlier parse do not stay.
                    adapter = new MyAdapter(getActivity(), groupMatches);
                    content_list.setAdapter(adapter);
                    
                    // Group mode offers no search; the activity is then asked to refresh its
                    // views.
                    setCanSearch(false);
                    getMyActivity().refreshView();
                } else {
                    // List mode starts from a fresh list, so it replaces earlier results instead
                    // of adding to them.
                    list = new ArrayList<SectionMatchListItem>();
                    content_list.setVisibility(View.GONE);
                    content.findViewById(R.id.second_layout).setVisibility(View.VISIBLE);
                    data.optBoolean("canScore");
                    canScore = true;
                    // A null "groupMatch" means the stage has no matches. The listener is told it
                    // is empty, and nothing is cached.
                    if (data.isNull("groupMatch")) {
                        onStatusListener.onStatus(this, false);
                        return;
                    }
                    data = data.getJSONObject("groupMatch");
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key =  keys.next();
                        
                        // each group holds its matches either as an array or as a keyed object
                        JSONArray array = data.optJSONArray(key);
                        // The object form is looked up only when the value is not an array.
                        JSONObject object =null;
                        if (array == null) {
                            object = data.optJSONObject(key);
                        }
                        Iterator<String> ite2 = null;
                        if (object == null) {
                            ite2 = null;
                        } else {
                            ite2 = object.keys();
                        }
                        int k = 0;
                        // One loop serves both shapes: the key iterator drives it for an object,
                        // and the counter k walks the indices for an array.
                        while (ite2 != null ? ite2.hasNext() : k < array.length()) {

                            JSONObject matchM = null;
                            
                            if (ite2 != null) {
                                // In the object form each key is read in iterator order. Unlike
                                // groups, these matches are not reordered by number.
                                matchM = object.getJSONObject("" + ite2.next());
                            } else {
                                matchM = array.getJSONObject(k++);
                            }
                            if (matchM == null) {
                                continue;
                            }
                            Log.d("ddd", matchM+"");
                            // 封装数据
                            Match match = Match.createFromJson(matchM.getJSONObject("match"));

                            // Android's optString returns the text "null" for a JSON null, so the
                            // venue is kept only when it is neither empty nor that literal.
                            String venue = matchM.getJSONObject("venue").optString("number");
                            if (!TextUtils.isEmpty(venue) && !"null".equals(venue)) {
                                match.venue = venue;
                            }

                            match.opponent1 = com.eldarix.happypingpang.android.business.Opponent.createFromJson(matchM.getJSONObject("opponent1"));
                            match.opponent2 = com.eldarix.happypingpang.android.business.Opponent.createFromJson(matchM.getJSONObject("opponent2"));
                            // getString on the labels fails if "label" is missing, which ends
                            // parsing in the catch block. An empty label is allowed.
                            match.opponent_one = matchM.getJSONObject("opponent1").getString("label");
                            match.opponent_two = matchM.getJSONObject("opponent2").getString("label");
                            // A match with neither side named is dropped from the list.
                            if (TextUtils.isEmpty(match.opponent_one) && TextUtils.isEmpty(match.opponent_two)) {
                                continue;
                            }
                            // A single missing side is shown as a bye marker, so both labels are
                            // non-null and non-empty afterwards. search depends on that.
                            match.opponent_one = TextUtils.isEmpty(match.opponent_one) ? "(轮空)" : match.opponent_one;
                            match.opponent_two = TextUtils.isEmpty(match.opponent_two) ? "(轮空)" : match.opponent_two;
                            // result
                            if (matchM.has("result")) {
                                // "result" is optional; without it match.result keeps whatever
                                // Match.createFromJson set.
                                match.result = MatchResult.createFromJson(matchM.getJSONObject("result"));
                            }

                            if (matchM.has("matchResultDetail")) {
                                // Round details are appended to match.result. They are therefore
                                // expected only in responses that also carry a "result".
                                JSONArray detailArray = matchM.getJSONArray("matchResultDetail");
                                if (detailArray != null && detailArray.length() > 0) {

                                    final int length = detailArray.length();
                                    for (int i = 0; i < length; i++) {
                                        MatchRoundDetail detail = MatchRoundDetail.createFromJson(detailArray.optJSONObject(i));
                                        match.result.details.add(detail);
                                    }
                                }

                            }

                            // The section title joins stage, label, group and round. stage and
                            // groupRound are shown 1-based: stage 0 with groupRound 2 passes 1 and
                            // 3 to the format strings.
                            Resources res = getActivity().getResources();
                            StringBuilder builder = new StringBuilder();
                            String space = res.getString(R.string.space);
                            builder.append(res.getString(R.string.stage, match.stage + 1)).append(space)
                                    .append(match.label).append(space)
                                    .append(res.getString(R.string.group, match.group)).append(space)
                                    .append(res.getString(R.string.group_round, match.groupRound + 1));

                            SectionMatchListItem item = new SectionMatchListItem(match, builder.toString());
                            list.add(item);

                        }
                    
                    }
                    // An empty list is reported through the listener only when one is set.
                    // Otherwise the adapter is built, even over an empty list, and search is
                    // enabled.
                    if (list.size() == 0 && onStatusListener != null) {
                        onStatusListener.onStatus(this, false);
                    } else {
                        setAdapter(MSG_CREATE_ADAPTER, list);
                        
                        setCanSearch(true);
                        getMyActivity().refreshView();
                    }
                }
                // The key format "contestId:stage" must match the lookup in loadData, or cached
                // responses are never found.
                MyRecordListActivity.details.put(mGameContest.id + ":" + stageIndex, result);
            }
        } catch (Exception e) {
            // Any JSON or view error ends here: a "load failed" toast is shown and the activity
            // closes.
            e.printStackTrace();
            Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a request made with REQUEST_CODE_SINGLE that returns result code 100 reloads. The
        // reload is forced so that it skips the cached JSON.
        if (requestCode == REQUEST_CODE_SINGLE && resultCode == 100) {
            loadData(true);
        }
    };

    @Override
    public void setParams(Object... param) {
        // param[0] must be a GameContest and param[1] an Integer stage index. The title lookup
        // needs content, so onCreateView must already have run.
        mGameContest = (GameContest) param[0];
        TextView title_name = (TextView) content.findViewById(R.id.title_name);
        title_name.setText(mGameContest.name);
        stageIndex = (Integer) param[1];
    }

    /**
     * Serializable so it can travel inside a GroupMatch Intent extra. parseDetail fills only id
     * and name.
     */
    public static class Opponent implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String id;
        public String score;
        public String rank;
        public String chang;// 场
        public String ju;
        public String fen;
    }

    /**
     * Opens the group's record screen with the contest, the group's index, the group count and its
     * opponents. Plain startActivity is used, so no result comes back here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), FirstStagRecordActivity.class);
        intent.putExtra("contest", mGameContest);
        intent.putExtra("position", position);
        intent.putExtra("all", groupMatches.size());
        intent.putExtra("GroupMatch", groupMatches.get(position));
        startActivity(intent);
    }

    /**
     * Request codes for the team and single scoring screens. Only the single code is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_TEAM = 101;
    private static final int REQUEST_CODE_SINGLE = 102;

    /**
     * Asks for confirmation and opens the scoring screen only when the user picks yes; no just
     * dismisses the dialog.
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
        builder.create().show();
    }

    /**
     * Team contests go to TeamVsSettingActivity and all other modes to RecordPointsActivity.
     * mGameContest.mode must be non-null because equals is called on it.
     */
    private void startActivity(SectionMatchListItem item) {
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

    /**
     * Resource id -1 is passed because getView builds every row in code and never uses
     * ArrayAdapter's own inflation.
     */
    class MyAdapter extends ArrayAdapter<GroupMatch> implements View.OnClickListener {

        public MyAdapter(Context context, List<GroupMatch> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupMatch item = getItem(position);

            // The column width is the larger of 60sp and one fifth of the width beside the 40sp
            // label, less 2dp. If sp2px gives 120 for 40 and 180 for 60, dip2px gives 6 for 2, and
            // the screen is 1080 px, then min is (1080-120)/5-6 = 186 and the width is 186.
            int labelWidth = Utils.sp2px(getContext(), 40);
            int min = (screeenWidth - labelWidth) / 5- Utils.dip2px(getActivity(), 2);
            int width = Utils.sp2px(getContext(), 60);
            width = width > min ? width : min;
            LinearLayout cont;
            LinearLayout labelLayout;
            LinearLayout playersLayout;
            // A new row is built as a HorizontalScrollView holding cont, which holds labelLayout,
            // a 1dp divider and playersLayout. The recycled branch below finds them by child index
            // 0 and 2, so this order must not change.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.first_stage_item, null);
                RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.content);
                HorizontalScrollView scorll = new HorizontalScrollView(getContext());
                scorll.setScrollbarFadingEnabled(true);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                content.addView(scorll, lp);

                cont = new LinearLayout(getContext());
                cont.setOrientation(LinearLayout.HORIZONTAL);
                cont.setOnClickListener(this);
                ViewGroup.LayoutParams lp1 = new HorizontalScrollView.LayoutParams(
                        HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.WRAP_CONTENT);
                scorll.addView(cont, lp1);

                labelLayout = new LinearLayout(getContext());
                labelLayout.setOrientation(LinearLayout.VERTICAL);
                labelLayout.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                cont.addView(labelLayout, lp2);

                View temp1 = new View(getContext());
                temp1.setBackgroundColor(Color.WHITE);

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 1),
                        LinearLayout.LayoutParams.MATCH_PARENT);

                cont.addView(temp1, lp3);

                playersLayout = new LinearLayout(getContext());
                playersLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cont.addView(playersLayout, lp4);
            } else {
                RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.content);
                HorizontalScrollView scorll = (HorizontalScrollView) content.getChildAt(0);
                cont = (LinearLayout) scorll.getChildAt(0);
                labelLayout = (LinearLayout) (cont.getChildAt(0));
                playersLayout = (LinearLayout) cont.getChildAt(2);
            }
            // Row position is stored in both tags so MyAdapter.onClick can find the group
            // whichever view is tapped.
            cont.setTag(position);
            convertView.setOnClickListener(this);
            convertView.setTag(position);

            TextView teamName = (TextView) convertView.findViewById(R.id.teamName);
            // Header reads as group N, M people, G groups in total. position is 0-based, so 1 is
            // added.
            teamName.setText("第" + (position + 1) + "组"+item.opps.size()+"人(共"+groupCount+"组)");
            int maxLength = Utils.sp2px(getContext(), 80);
            LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxLength);
            tempLp.gravity = Gravity.CENTER_HORIZONTAL;
            // Child 0 of labelLayout is always the arrow container. It is created once and only
            // resized when the row is reused.
            if (labelLayout.getChildCount() == 0) {
                ImageView arrow = new ImageView(getContext());
                arrow.setImageResource(R.drawable.arrow_red_down);
                LinearLayout temp = new LinearLayout(getContext());
                temp.setPadding(0, 0, 0, Utils.dip2px(getContext(), 11));
                temp.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams arrawLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                temp.addView(arrow, arrawLp);
                labelLayout.addView(temp, tempLp);
            } else {
                labelLayout.getChildAt(0).setLayoutParams(tempLp);
            }

            // The label column is built lazily when only the arrow exists. It then has ten
            // children: arrow, score, divider, matches, divider, games, divider, points, divider,
            // rank.
            if (!canScore) {

                if (labelLayout.getChildCount() == 1) {

                    TextView defen = new TextView(getContext());
                    defen.setText("得分");
                    defen.setBackgroundColor(0xFFFFCA64);
                    defen.setGravity(Gravity.CENTER);
                    defen.setTextAppearance(getContext(), R.style.normal_black_txt);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.sp2px(getContext(), 30));
                    lp.gravity = Gravity.CENTER;
                    labelLayout.addView(defen, lp);

                    LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.dip2px(getContext(), 1));

                    View temp3 = new View(getContext());
                    temp3.setBackgroundColor(Color.WHITE);
                    labelLayout.addView(temp3, splitLp);

                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.sp2px(
                            getContext(), 25));
                    // The score label's params are used again for the rank label at the end of
                    // this block.
                    lp.gravity = Gravity.CENTER;

                    TextView chang = new TextView(getContext());
                    chang.setText("胜负场");

                    chang.setGravity(Gravity.CENTER);
                    chang.setBackgroundColor(0xFF009C70);
                    chang.setTextAppearance(getContext(), R.style.normal_white_txt);

                    labelLayout.addView(chang, lp1);

                    View temp31 = new View(getContext());
                    temp31.setBackgroundColor(Color.WHITE);
                    labelLayout.addView(temp31, splitLp);
                    TextView chang1 = new TextView(getContext());
                    chang1.setText("胜负局");

                    chang1.setGravity(Gravity.CENTER);
                    chang1.setBackgroundColor(0xFF009C70);
                    chang1.setTextAppearance(getContext(), R.style.normal_white_txt);

                    labelLayout.addView(chang1, lp1);

                    View temp4 = new View(getContext());
                    temp4.setBackgroundColor(Color.WHITE);
                    labelLayout.addView(temp4, splitLp);
                    TextView chang2 = new TextView(getContext());
                    chang2.setText("胜负分");

                    chang2.setGravity(Gravity.CENTER);
                    chang2.setBackgroundColor(0xFF009C70);
                    chang2.setTextAppearance(getContext(), R.style.normal_white_txt);

                    labelLayout.addView(chang2, lp1);

                    View temp5 = new View(getContext());
                    temp5.setBackgroundColor(Color.WHITE);
                    labelLayout.addView(temp5, splitLp);

                    TextView index = new TextView(getContext());
                    index.setText("名次");

                    index.setGravity(Gravity.CENTER);
                    index.setBackgroundColor(0xFFFFCA64);
                    index.setTextAppearance(getContext(), R.style.normal_black_txt);

                    labelLayout.addView(index, lp);
                } else {
                    for (int i = 0; i < labelLayout.getChildCount(); i++) {
                        labelLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Starting at 1 keeps the arrow visible and hides every label below it.
                for (int i = 1; i < labelLayout.getChildCount(); i++) {

                    labelLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            LinearLayout playerlayout;

            // Player columns are reused by index. New ones are added only when this group has more
            // opponents than the row has held before.
            for (int i = 0; i < item.opps.size(); i++) {

                if (playersLayout.getChildCount() <= i) {
                    playerlayout = new LinearLayout(getContext());
                    playerlayout.setBackgroundColor(Color.WHITE);
                    playerlayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    playerlayout.setOrientation(LinearLayout.VERTICAL);
                    playersLayout.addView(playerlayout, lp);
                } else {
                    playerlayout = (LinearLayout) playersLayout.getChildAt(i);
                    playerlayout.setVisibility(View.VISIBLE);
                }

                LinearLayout lin;
                // Child 0 of every player column is the name row. Score cells later sit at fixed
                // indices after it.
                if (playerlayout.getChildCount() > 0) {
                    lin = (LinearLayout) playerlayout.getChildAt(0);
                } else {
                    lin = new LinearLayout(getActivity());
                    lin.setOrientation(LinearLayout.HORIZONTAL);
                    lin.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // A null name becomes empty so split below cannot fail.
                if (item.opps.get(i).name == null) {
                    item.opps.get(i).name = "";
                }
                // A comma-separated name becomes one TextView per part. "A,B" shows "A," and "B",
                // with the comma kept only after the first part.
                String[] namesT = item.opps.get(i).name.split(",");

                int pading = Utils.dip2px(getActivity(), 5);
                for (int j = 0; j < namesT.length; j++) {
                    TextView name;
                    if (lin.getChildCount() > j) {
                        name = (TextView) lin.getChildAt(j);
                    } else {
                        name = (TextView) View.inflate(getActivity(), R.layout.label111, null);
                        name.setMaxLines(30);
                        LinearLayout.LayoutParams arrawLp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        arrawLp11.leftMargin = pading;
                        arrawLp11.rightMargin = pading;
                        arrawLp11.bottomMargin = pading;
                        lin.addView(name, arrawLp11);
                    }

                    name.setText(namesT[j] + (namesT.length > 1 && j == 0 ? "," : ""));

                }

                // A name row created in this pass has no parent yet and is attached once. A reused
                // one is already in place.
                if (lin.getParent() == null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, maxLength);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;

                    playerlayout.addView(lin, lp);
                }

                // Score cells use the same layout as the label column, so each value sits beside
                // its label.
                if (!canScore) {
                    if (playerlayout.getChildCount() == 1) {
                        TextView defen =  new TextView(getContext());

                        defen.setBackgroundColor(0xFFFFCA64);
                        defen.setTextAppearance(getContext(), R.style.normal_black_txt);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.sp2px(getContext(), 30));
                        lp.gravity = Gravity.CENTER;
                        defen.setGravity(Gravity.CENTER);
                        playerlayout.addView(defen, lp);

                        LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.dip2px(getContext(), 1));

                        View temp3 = new View(getContext());
                        temp3.setBackgroundColor(Color.WHITE);
                        playerlayout.addView(temp3, splitLp);

                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.sp2px(getContext(), 25));

                        TextView chang = new TextView(getContext());
                        chang.setBackgroundColor(0xFF009C70);
                        chang.setGravity(Gravity.CENTER);
                        chang.setTextAppearance(getContext(), R.style.normal_white_txt);

                        playerlayout.addView(chang, lp1);

                        View temp31 = new View(getContext());
                        temp31.setBackgroundColor(Color.WHITE);
                        playerlayout.addView(temp31, splitLp);
                        TextView chang1 = new TextView(getContext());

                        chang1.setBackgroundColor(0xFF009C70);
                        chang1.setGravity(Gravity.CENTER);
                        chang1.setTextAppearance(getContext(), R.style.normal_white_txt);

                        playerlayout.addView(chang1, lp1);

                        View temp4 = new View(getContext());
                        temp4.setBackgroundColor(Color.WHITE);
                        playerlayout.addView(temp4, splitLp);
                        TextView chang2 = new TextView(getContext());
                        chang2.setBackgroundColor(0xFF009C70);
                        chang2.setGravity(Gravity.CENTER);
                        chang2.setTextAppearance(getContext(), R.style.normal_white_txt);

                        playerlayout.addView(chang2, lp1);

                        View temp5 = new View(getContext());
                        temp5.setBackgroundColor(Color.WHITE);
                        playerlayout.addView(temp5, splitLp);
                        TextView index = new TextView(getContext());
                        index.setText("名次");

                        index.setGravity(Gravity.CENTER);
                        index.setBackgroundColor(0xFFFFCA64);
                        index.setTextAppearance(getContext(), R.style.normal_black_txt);

                        playerlayout.addView(index, lp);
                    } else {
                        for (int j = 0; j < playerlayout.getChildCount(); j++) {
                            playerlayout.getChildAt(j).setVisibility(View.VISIBLE);
                        }
                    }
                    // Odd indices 1,3,5,7,9 are the value cells; the even indices between them are
                    // 1dp dividers.
                    TextView chang = (TextView) playerlayout.getChildAt(1);
                    chang.setText("6");
                    TextView dedui = (TextView) playerlayout.getChildAt(3);
                    dedui.setText("1/1");
                    TextView deju = (TextView) playerlayout.getChildAt(5);
                    deju.setText("2/1");
                    TextView defen = (TextView) playerlayout.getChildAt(7);
                    defen.setText("22/13");
                    TextView renshu = (TextView) playerlayout.getChildAt(9);
                    renshu.setText("3");
                } else {
                    // Everything below the name row is hidden when scores are not shown.
                    for (int j = 1; j < playerlayout.getChildCount(); j++) {
                        playerlayout.getChildAt(j).setVisibility(View.GONE);
                    }
                }
            }
            convertView.findViewById(R.id.backgroud).setVisibility(!canScore ? View.VISIBLE : View.GONE);

            // A reused row may hold columns from a larger group. Columns past this group's
            // opponent count are hidden.
            for (int i = item.opps.size(); i < playersLayout.getChildCount(); i++) {
                playersLayout.getChildAt(i).setVisibility(View.GONE);

            }

            convertView.findViewById(R.id.splite).setVisibility(!canScore ? View.GONE : View.VISIBLE);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position set in getView. It opens the record screen for a result,
            // so returning code 100 triggers a reload.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(getActivity(), FirstStagRecordActivity.class);
            intent.putExtra("contest", mGameContest);
            intent.putExtra("position", position);
            intent.putExtra("all", groupMatches.size());
            intent.putExtra("GroupMatch", groupMatches.get(position));
            startActivityForResult(intent, REQUEST_CODE_SINGLE);

        }

    }

    /**
     * Serializable so a whole group can be passed as an Intent extra. opps holds opponents in slot
     * order.
     */
    public static class GroupMatch implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<Opponent> opps = new ArrayList<Opponent>();
    }

    /**
     * Action codes for setAdapter: one builds a new adapter, and the other two append to the
     * existing source list.
     */
    private static final int MSG_CREATE_ADAPTER = 1000;
    private static final int MSG_NOTIFY_PAGE_1ST = 1001;
    private static final int MSG_NOTIFY_NEXT_PAGE = 1002;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics agent is paired with onPause below so it can track the session for
        // the host activity.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * mListView must already hold a SectionListAdapter before the page-number line runs. The first
     * call must therefore be MSG_CREATE_ADAPTER.
     */
    private void setAdapter(int action, List<SectionMatchListItem> list) {
        if (action == MSG_CREATE_ADAPTER) {
            createNewAdpter(list);
        } else if (action == MSG_NOTIFY_PAGE_1ST) {
            notifyAdapter(action, list);
        } else if (action == MSG_NOTIFY_NEXT_PAGE) {
            notifyAdapter(action, list);
        }
        SectionListAdapter<MatchAdapter> srcAdapter = (SectionListAdapter<MatchAdapter>) mListView.getAdapter();
        mPageNumber = Utils.getPageNumber((MatchAdapter) srcAdapter.getSourceAdapter(), 20);
    }

    /**
     * Runs when the sectioned adapter asks for more data. It acts only when Utils.ifCanLoad allows
     * another page of 20 and no load is already marked as running.
     */
    private SectionListAdapter.LoadListener mLoadListener = new SectionListAdapter.LoadListener() {

        @Override
        public void onLoad() {
            boolean ifCanLoad = Utils.ifCanLoad(mListView.getAdapter(), 20, mPageNumber);
            if (!mIsLoading && ifCanLoad) {
                mIsLoading = true;

                Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
            }

        }
    };
    private boolean mIsLoading;

    /**
     * Each call replaces the list's adapter and pins a fresh header. The same SectionListAdapter
     * also gets the list's scroll events.
     */
    private void createNewAdpter(List<SectionMatchListItem> list) {
        MatchAdapter adapter0 = new MatchAdapter(getActivity(), list);
        SectionListAdapter<MatchAdapter> adapter = new SectionListAdapter<MatchAdapter>(getActivity(), adapter0);
        adapter.setLoadListener(mLoadListener);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(adapter);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.recode_header, mListView, false);
        mListView.setPinnedHeaderView(headerView);

    }

    /**
     * Adds items to the source adapter's own list. It clears that list first when mPageNumber is
     * 0, so page one replaces the content instead of adding to it.
     */
    private void notifyAdapter(int action, List<SectionMatchListItem> list) {
        SectionListAdapter<MatchAdapter> srcAdapter = (SectionListAdapter<MatchAdapter>) mListView.getAdapter();
        MatchAdapter srcAdapter0 = srcAdapter.getSourceAdapter();
        List<SectionMatchListItem> srcList = srcAdapter0.getSrcList();
        if (mPageNumber == 0) {
            srcList.clear();
        }
        srcList.addAll(list);
        srcAdapter0.notifyDataSetChanged();
    }

    /**
     * Filters the parsed matches by key and rebuilds the list from the hits. An empty key first
     * rebuilds from the full list; the loop then matches every item, since any string contains "",
     * and builds again with all of them.
     */
    @Override
    public void search(String key) {
        if (this.canSearch()) {
            searchKey = key;
            // Without parsed matches there is nothing to filter, but the key is still remembered.
            if (list == null || list.size() == 0)
                return;
            cache.clear();

            if (TextUtils.isEmpty(key)) {
                setAdapter(MSG_CREATE_ADAPTER, list);

            }

            for (SectionMatchListItem item : list) {
                // A label hit is added and skips the opponent test, so no item is added twice.
                if (!TextUtils.isEmpty(item.match.label) && item.match.label.contains(key)) {
                    cache.add(item);
                    continue;
                }
                // This test is true when either opponent label contains the key. Both labels are
                // non-null because parseDetail replaced empty ones with the bye marker.
                if (!(!item.match.opponent_one.contains(key) && !item.match.opponent_two.contains(key))) {
                    cache.add(item);
                }
            }

            // The cache list itself becomes the adapter's data, replacing the earlier adapter.
            setAdapter(MSG_CREATE_ADAPTER, cache);
        }
    }

    /**
     * Returns the last key passed to search while search was enabled, or null if there has been
     * none.
     */
    @Override
    public String getSearchKey() {
       return searchKey;
    }
}
