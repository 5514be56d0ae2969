/*
 * Shows the entrants of the game contest passed in the launch intent as a paged list with
 * pull-to-refresh and scroll-to-load-more. Each request goes through onLoad to OpponentListLoad,
 * and the JSON reply is parsed into Enrollments. For the first non-search page, the current
 * player's own entries are put in front. setAdapter then builds a new adapter, appends to its
 * source list or replaces that list, depending on the request type. mPageNumber, mAmount and
 * mAmountForPage are shared by the parser, the footer and the scroll handler to decide whether
 * another page may be requested. Tapping an entry opens team members or user info, depending on
 * the contest mode, and cancelApply removes an entry once the server confirms; the cancel flag
 * goes back to the caller when the user leaves.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.ContestApply;
import com.eldarix.happypingpang.android.activities.business.OpponentListLoad;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.activities.utils.NaviHelper;
import com.eldarix.happypingpang.android.activities.utils.SearchHelper;
import com.eldarix.happypingpang.android.adapter.EnrollmentAdapter;
import com.eldarix.happypingpang.android.business.Enrollment;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.PullListView.OnLoadListener;
import com.eldarix.happypingpang.android.widget.PullListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentListActivity extends Activity implements OnClickListener, SearchHelper.ISearch{

    private static final String TAG = "OpponentListActivity";
    
    private TextView mTextView_Title;
    private ImageView mImageView_Back;
    private ImageView mImageView_Search;
    private PullListView mListView_Opponent;
    private NaviHelper mNaviHelper;
    private SearchHelper mSearchHelper;
    private OpponentListActivity mActivity;
    private OpponentListLoad mLoad;
    private View mNoneView;
    private RelativeLayout mRelativeLayout_Whole;
    private List<Enrollment> mOpponentList;
    private GameContest mGameContest;
    /**
     * Sent with every request, including refresh and next page, so the active search filter stays
     * applied until onSearchStart changes it.
     */
    private String mSearchKeyWords;
    /**
     * Set once a cancel succeeds; onBackPressed returns it to the caller as
     * "contest_apply_canceled".
     */
    private boolean mHasCanceled = false;
    
    /**
     * Count of loaded pages as computed by Utils.getPageNumber with a page size of 20. A value of
     * 0 makes setAdapter build a fresh adapter and makes an empty result show the none view.
     */
    private int mPageNumber;
    /**
     * mAmount is the total the server reports; mAmountForPage is that total minus the header
     * entries of the current player, and the paging math uses it.
     */
    private int mAmount = 0;
    private int mAmountForPage = 0;
    /**
     * Blocks scroll-triggered loading once the end is reached; only a non-empty load result clears
     * it.
     */
    private boolean mHasShowNoMore = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.opponent_list);
        mActivity = this;
        init();
    }

    private void init() {
        
        parse();
        // parse() already calls finish() when no contest arrived, but finish does not end this
        // method, so the return keeps the code below from dereferencing a null contest.
        if(mGameContest == null){
            return;
        }
        findViews();
        setListeners();
        
        String contestName = mGameContest.name;
        if(contestName == null || contestName.length() <= 0){
            contestName = mActivity.getString(R.string.opponent_title);
        }
        mTextView_Title.setText(contestName);
        mTextView_Title.setSelected(true);
        
        mSearchHelper = new SearchHelper(mActivity);
        String mode = mGameContest.mode;
        // mode must be non-null; "team" switches hint text here and also title unit, header
        // parsing, item clicks and cancel team id elsewhere.
        if(mode.equals("team")){
            String text = getString(R.string.search_teamname_hint_text);
            mSearchHelper.setSearchHintText(text);
        }
        mSearchHelper.setSearchListener(null);
        mNaviHelper = new NaviHelper(mActivity,"OpponentListActivity");
        mNaviHelper.addClickListener(new NaviOnClickListener() {
            
            @Override
            public void onClick() {
                // While the navigation guide is showing, the first load is deferred; each navi
                // click retries it once the guide is reported hidden.
                boolean ifShow = mNaviHelper.ifNaviViewShow();
                if(!ifShow){
                    onLoad(1000, 1);
                }
            }
        });
        boolean ifShow = mNaviHelper.ifNaviViewShow();
        if(!ifShow){
            onLoad(1000, 1);
        }
    }
    
    private void findViews(){
        
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
        mListView_Opponent = (PullListView) findViewById(R.id.lv_opponent);
        mListView_Opponent.addHeaderView();
        mNoneView = findViewById(R.id.none_view);
        mNoneView.setVisibility(View.GONE);
        mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
    }

    private void setListeners(){
        
        mImageView_Back.setOnClickListener(this);
        mImageView_Search.setOnClickListener(this);
        mListView_Opponent.setOnItemClickListener(mItemClickListener);
        mListView_Opponent.setOnScrollListener(mScrollListener);
        mListView_Opponent.setOnRefreshListener(mRefreshListener);
        mListView_Opponent.setOnLoadListener(mLoadListener);
    }
    
    private void parse(){
        
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            mGameContest = GameContest.createFromBundle(bundle, "contest");
        }
        if(mGameContest == null){
            finish();
        }
    }
    
    // type: 1000 = load (first/next page), 1001 = refresh, 1002 = search
    private void onLoad(final int type,int pageNumber){
        
        if(mLoad == null){
            mLoad = new OpponentListLoad(mActivity);
        }
        // The current mSearchKeyWords are sent along, so refreshes and next pages keep an entered
        // search.
        mLoad.load(type, mGameContest.id, pageNumber, mSearchKeyWords,new ICallback() {
            
            @Override
            public void callback(boolean ifSuccess, String result) {
                // list stays null on failure, which makes setAdapter ignore it. On a parse
                // exception it keeps whatever entries were added before the throw.
                List<Enrollment> list = null;
                if(ifSuccess){
                    boolean ifTeam = false;
                    if(mGameContest.mode.equals("team")){
                        ifTeam = true;
                    }
                    try {
                    User user = SportsApp.mAppInstance.mAccount.mUser;
                    list = new ArrayList<Enrollment>();
                    JSONObject jsonData = new JSONObject(result);
                    // mAmount is updated and the title redrawn before any entries are parsed, so
                    // the count shows even if parsing fails later.
                    mAmount = jsonData.optInt("amount");
                    setTitle();
                    mAmountForPage = mAmount;
                    JSONArray opponentArray = jsonData.optJSONArray("opponents");
                    // Only the first page of a normal load or refresh carries the current player's
                    // entries; searches (1002) and later pages skip them.
                    if(pageNumber <= 1&&type != 1002){
                        List<Enrollment> headerList = new ArrayList<Enrollment>();
                        JSONArray headArray = jsonData.optJSONArray("currentPlayer");
                        if(headArray != null){
                            if(!ifTeam){
                                int length = headArray.length();
                                for(int i = 0; i < length; i++){
                                    JSONObject object = headArray.getJSONObject(i);
                                    Enrollment ehrollment = Enrollment.createFromJson(object);
                                    // In individual mode, an entry matching the logged-in user's
                                    // id takes the in-memory User object in place of the parsed
                                    // one.
                                    if(user != null && ehrollment != null && user.id == ehrollment.user.id){
                                        ehrollment.user = user;
                                    }
                                    headerList.add(ehrollment);
                                }
                            }else{
                                if(headArray != null){
                                    int length = headArray.length();
                                    for(int i = 0; i< length; i++){
                                        JSONObject object = headArray.optJSONObject(i);
                                        Enrollment ehrollment = Enrollment.createFromJson(object);
                                        headerList.add(ehrollment);
                                    }
                                }
                            }
                            if(headerList != null&&headerList.size()>0){
                                // For example, with amount 45 and 2 header entries, mAmountForPage
                                // becomes 43; onScroll adds this difference back when counting
                                // rows.
                                mAmountForPage = mAmountForPage - headerList.size();
                                list.addAll(headerList);
                            }
                        }
                    }
                    List<Enrollment> tempList =  new ArrayList<Enrollment>();
                    if(opponentArray != null){
                        int length = opponentArray.length();
                        int userId;
                        if(SportsApp.mAppInstance.isLogined()){
                            userId = SportsApp.mAppInstance.mAccount.mUser.id;
                        }
                        for(int i = 0; i< length; i++){
                            JSONObject object = opponentArray.optJSONObject(i);
                            Enrollment ehrollment = Enrollment.createFromJson(object);
                            // canCancel is cleared for every regular opponent, so only header
                            // entries keep the value parsed from JSON.
                            ehrollment.canCancel = false;
                            tempList.add(ehrollment);
                        }
                        list.addAll(tempList);
                    }
                    } catch (Exception e) {
                        // The exception is only logged; a partly filled list still goes on to be
                        // shown.
                        LocalLog.e(TAG, "exception", e);
                    }
                }else{
                    // Both indicators are closed here because setAdapter does nothing with the
                    // null list a failure leaves.
                    if(type == 1001){
                        mListView_Opponent.onRefreshComplete();
                    }
                    mListView_Opponent.onLoadComplete();
                    setFooterVisibility();
                }
                // A non-empty result re-enables scroll loading. A failed or empty result shows the
                // none view only while no page is loaded; on later pages it just stops further
                // loads.
                if(list != null&&!list.isEmpty()){
                    mNoneView.setVisibility(View.GONE);
                    mListView_Opponent.setVisibility(View.VISIBLE);
                    mHasShowNoMore = false;
                }else{
                    if(mPageNumber == 0){
                        mNoneView.setVisibility(View.VISIBLE);
                        mListView_Opponent.setVisibility(View.GONE);
                        Toast.makeText(mActivity, R.string.message_no_opponent, Toast.LENGTH_SHORT).show();
                        mHasShowNoMore = true;
                    }else{
                        mHasShowNoMore = true;
                    }
                }
                // setAdapter does nothing for a null list.
                setAdapter(type, list);
            }
        });
    }

    private void setTitle(){
        
        String contestName = mGameContest.name;
        if(contestName == null || contestName.length() <= 0){
            contestName = mActivity.getString(R.string.opponent_title);
        }
        // The unit suffix follows the contest mode. With mAmount 12 the title is formatted from
        // the contest name and "12" plus the unit. cancelApply calls this again after lowering
        // mAmount.
        String unit = "人";
        if(mGameContest.mode.equals("team")){
            unit = "队";
        }
        mTextView_Title.setText(mActivity.getString(R.string.opponent_list_title, contestName,
                String.valueOf(mAmount) + unit));
    }
    
    private void addNoneView(){
        
        mRelativeLayout_Whole.addView(mNoneView,1);
        Toast.makeText(mActivity, R.string.message_no_opponent, Toast.LENGTH_SHORT).show();
        mHasShowNoMore = true;
    }
    
    private void onRefresh(){
        // A pull-to-refresh reloads page 1 with whatever is in the search box, so the refreshed
        // list stays filtered.
        mSearchKeyWords = mSearchHelper.getSearchText();
        onLoad(1001, 1);
    }
    
    /**
     * A null list is ignored and an empty one only closes the load indicators. Type 1000 and
     * type 1002 build a new adapter while mPageNumber is 0, and append to the existing one after
     * that. Type 1001 replaces the contents of the existing adapter in place.
     */
    private void setAdapter(int type,List<Enrollment> list){
        
        if(list != null && list.size() > 0){
            if(type == 1000){
                if(mPageNumber == 0){
                    EnrollmentAdapter listAdapter = new EnrollmentAdapter(mActivity, list, mGameContest.mode);
                    mListView_Opponent.setAdapter(listAdapter);
                    // The page count derived here becomes the base for the next request
                    // (mPageNumber + 1) and for setFooterVisibility.
                    mPageNumber = Utils.getPageNumber(listAdapter, 20);
                }else{
                    // The cast expects the list to wrap the EnrollmentAdapter in a
                    // HeaderViewListAdapter, as ListView does when header or footer views are
                    // present.
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
                    if(adapter != null){
                        EnrollmentAdapter listAdapter = (EnrollmentAdapter) adapter.getWrappedAdapter();
                        if(listAdapter != null){
                            List<Enrollment> srcList = listAdapter.getSrcList();
                            srcList.addAll(list);
                            listAdapter.notifyDataSetChanged();
                            mPageNumber = Utils.getPageNumber(listAdapter, 20);
                        }
                    }
                    // Only the append branch closes the load-more indicator; the first-page branch
                    // has none open.
                    mListView_Opponent.onLoadComplete();
                }
            }else if(type == 1001){
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
                if(adapter != null){
                    EnrollmentAdapter listAdapter = (EnrollmentAdapter) adapter.getWrappedAdapter();
                    if(listAdapter != null){
                        List<Enrollment> srcList = listAdapter.getSrcList();
                        srcList.clear();
                        srcList.addAll(list);
                        listAdapter.notifyDataSetChanged();
                        mPageNumber = Utils.getPageNumber(listAdapter, 20);
                    }
                }
                // The refresh header is stamped with the current local time; "kk" is the 1-24 hour
                // field of Android's DateFormat.
                CharSequence updateTime = DateFormat.format("yyyy-MM-dd kk:mm", new Date());
                mListView_Opponent.onRefreshComplete(updateTime.toString());
            }else if(type == 1002){
                if(mPageNumber == 0){
                    EnrollmentAdapter listAdapter = new EnrollmentAdapter(mActivity, list, mGameContest.mode);
                    mListView_Opponent.setAdapter(listAdapter);
                    mPageNumber = Utils.getPageNumber(listAdapter, 20);
                }else{
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
                    if(adapter != null){
                        EnrollmentAdapter listAdapter = (EnrollmentAdapter) adapter.getWrappedAdapter();
                        if(listAdapter != null){
                            List<Enrollment> srcList = listAdapter.getSrcList();
                            srcList.addAll(list);
                            listAdapter.notifyDataSetChanged();
                            mPageNumber = Utils.getPageNumber(listAdapter, 20);
                        }
                    }
                    mListView_Opponent.onLoadComplete();
                }
            }
            // The footer is re-evaluated after every non-empty result, once mPageNumber has been
            // updated.
            setFooterVisibility();
        }else if(list != null){
            if(type == 1001){
                mListView_Opponent.onRefreshComplete();
            }
            mListView_Opponent.onLoadComplete();
        }
    }
    
    private void setFooterVisibility(){
        
        // With mAmountForPage 43, the footer stays visible at mPageNumber 2 (43 < 40 is false) and
        // hides at 3 (43 < 60).
        if(mAmountForPage<mPageNumber*20){
            mListView_Opponent.setFooterVisibility(View.GONE);
        }else{
            mListView_Opponent.setFooterVisibility(View.VISIBLE);
        }
    }
    
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            
            // position counts header rows, so the header count is subtracted to index the wrapped
            // list; with one header, position 3 maps to item 2.
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView_Opponent
                    .getAdapter();
            if (adapter != null) {
                EnrollmentAdapter listAdapter = (EnrollmentAdapter) adapter.getWrappedAdapter();
                int headersCount = adapter.getHeadersCount();
                Enrollment opponent = (Enrollment) listAdapter.getItem(position - headersCount);
                if (opponent != null) {
                    String mode = mGameContest.mode;
                    if (mode.equals("team")) {
                        
                        Intent intent = new Intent(mActivity, TeamMemberListActivity.class);
                        Bundle bundle = new Bundle();
                        Team team = opponent.team;
                        if(team != null){
                            team.toBundle(bundle, "team");
                        }
                        // The team screen gets action 1 and the contest id; the team bundle is
                        // added only when the entry has a team.
                        bundle.putInt("action", 1);
                        bundle.putInt("contest_id", mGameContest.id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, UserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // A logged-in user tapping their own entry opens UserInfoActivity with no
                        // "user" extra; any other entry, or any entry when logged out, passes that
                        // user.
                        if(SportsApp.mAppInstance.isLogined()){
                            User localUser = SportsApp.mAppInstance.mAccount.mUser;
                            int localId = localUser.id;
                            int opponentId = opponent.user.id;
                            if(localId != opponentId){
                                opponent.user.toBundle(bundle, "user");
                                intent.putExtras(bundle);
                            }
                        }else{
                            opponent.user.toBundle(bundle, "user");
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                }
            }

        }
    };
    
    private OnScrollListener mScrollListener = new OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
            // Hiding the search bar and keyboard only on finger-driven scrolling leaves them alone
            // during flings and idle.
            if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                mSearchHelper.hideSearchBar();
                mSearchHelper.hideKeyboard();
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            
            // Runs on every scroll callback while the last row is visible, so mHasShowNoMore is
            // what stops repeated load requests.
            if(visibleItemCount + firstVisibleItem == totalItemCount){
                Adapter adapter = view.getAdapter();
                if(adapter != null){
                    int count = adapter.getCount();
                    // Header entries are added back through mAmount - mAmountForPage. For example,
                    // count 24, mAmount 45 and mAmountForPage 43 give 24 - 2 - 1 = 21.
                    int size = count - (mAmount- mAmountForPage) - 1;
                    boolean ifCanLoad = Utils.ifCanLoad(size, 20, mPageNumber);
                    LocalLog.i(TAG, "&&&& size= " + size +", amount = "+ mAmount
                                        +", amountForPage = "+ mAmountForPage);
                    if(ifCanLoad&&!mHasShowNoMore){
                        mListView_Opponent.onLoad();
                    }else{
                        // Once loading is refused, the flag stays set until a later non-empty load
                        // result clears it.
                        if(!mHasShowNoMore){
                            mHasShowNoMore = true;
                        }
                    }
                }
            }
        }
    };
    
    @Override
    public void onBackPressed() {
        
        // Result code 100 carries the cancel flag back on the launching intent itself, so its
        // original extras, including the contest, return too.
        Intent intent = getIntent();
        intent.putExtra("contest_apply_canceled", mHasCanceled);
        setResult(100, intent);
        finish();
    }

    private class SearchTask extends AsyncTask<String, String, List<Enrollment>>{

        @Override
        protected List<Enrollment> doInBackground(String... params) {
            
            String key = params[0];
            List<Enrollment> enrollments = mOpponentList;
            List<Enrollment> list = new ArrayList<Enrollment>();
            int size = enrollments.size();
            for(int i = 0; i < size; i++){
                Enrollment enrollment = enrollments.get(i);
                if(enrollment.user.profile.fullname.contains(key)){
                    list.add(enrollment);
                }
            }
            return list;
        }
        
        @Override
        protected void onPostExecute(List<Enrollment> result) {
            
            setAdapter(1002, result);
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onStart() {
        
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        
        // The keyboard is hidden for every click before the view is checked.
        mSearchHelper.hideKeyboard();
        if(v == mImageView_Search){
            mSearchHelper.setVisibility();
        }else if(v == mImageView_Back){
            // Back goes through onBackPressed so the cancel flag is returned here too.
            onBackPressed();
        }
    }

    public void cancelApply(final Enrollment opp){
        
        // Without a login no request is sent and the login dialog is shown.
        ContestApply apply = new ContestApply(mActivity);
        if(SportsApp.mAppInstance.isLogined()){
            int userId = SportsApp.mAppInstance.mAccount.mUser.id;
            // team id stays 0 unless the contest is in team mode and the entry has a team.
            int teamId = 0;
            if(opp.team != null&&mGameContest.mode.equals("team")){
                teamId = opp.team.id;
            }
            apply.cancelApply(mGameContest.id, userId, teamId, new ICallback() {
                
                @Override
                public void callback(boolean ifSuccess, String result) {
                    LocalLog.i(TAG, "*********");
                    // ifSuccess is not checked; the reply text is parsed in every case, and only a
                    // JSON "result" of true counts as a cancel.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean ifOk = jsonObject.optBoolean("result");
                        if(ifOk){
                            Toast.makeText(mActivity, mActivity.getString(R.string.cancel_apply_success), Toast.LENGTH_SHORT).show();
                            HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView_Opponent.getAdapter();
                            if(adapter != null){
                                EnrollmentAdapter listAdapter = (EnrollmentAdapter) adapter.getWrappedAdapter();
                                // Removes the entry by equality with opp and redraws the list.
                                listAdapter.getSrcList().remove(opp);
                                listAdapter.notifyDataSetChanged();
                            }
                            mHasCanceled = true;
                            // mAmount drops by one so setTitle shows the reduced total right away.
                            mAmount = mAmount - 1;
                            setTitle();
                            
                        }
                    } catch (JSONException e) {
                        
                        LocalLog.e(TAG, "exception ", e);
                    }
                }
            });
        }else{
            LoginHelper.checkLoginDialog(mActivity);
        }
    }

    private OnRefreshListener mRefreshListener = new OnRefreshListener() {
        
        @Override
        public void onRefresh() {
            
            mActivity.onRefresh();
        }
    };
    
    private OnLoadListener mLoadListener = new OnLoadListener() {
        
        @Override
        public void onLoad(String lastUpDateTime) {
            
            Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
            // Asks for the page after the last loaded one as a normal load (1000), which appends
            // in setAdapter.
            mActivity.onLoad(1000, mPageNumber + 1);
        }
    };

    @Override
    public void onSearchStart(String keyWord) {
        
        mSearchKeyWords = keyWord;
        // Resetting mPageNumber to 0 makes setAdapter build a fresh adapter, not append to the old
        // one. An empty keyword runs a normal load that includes the header entries; anything else
        // runs a search (1002) that leaves them out.
        mPageNumber = 0;
        if(keyWord == null || keyWord.length() <= 0){
            onLoad(1000, 1);
        }else{
            onLoad(1002, 1);
        }
        // An analytics event is recorded for each search started.
        MobclickAgent.onEvent(mActivity, "Button_Search_OpponentListActivity");
    }

    @Override
    public void onSearchEnd(String keyWord) {
        
    }
    
}
