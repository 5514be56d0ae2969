/*
 * Shows score-entry lists for one contest in up to three TabFragments: index 0 is stage one, 1 is
 * stage two and 2 is a single-stage list. parse() finds the contest and picks the starting index
 * from its stageNow field. findViews() then gives every fragment the contest and the shared
 * SearchHelper, and it shows and loads only the chosen one. A radio group swaps between the two
 * stage fragments, and search text goes to whichever fragment currentFragment names. The stage-two
 * fragment can call onStatus, which sends the user back to stage one and locks the second-stage
 * button.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SearchHelper;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.chat.ChatRoomActivity;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

public class RecordMatchListActivity extends MyFragmentActivity implements View.OnClickListener,
        SearchHelper.ISearch, RadioGroup.OnCheckedChangeListener,
        TabFragment.OnStatusListener {
    private static final String TAG = "RecordListActivity";

    private Activity mActivity;
    private TextView mTextView_Title;
    private GameContest mGameContest;
    private RadioGroup guess_owner;
    private SearchHelper mSearchHelper;
    /**
     * Filled by findViews with the three fragments in the order firstStage, sencondStage and
     * oneStage. currentFragment indexes into this array for showing, loading and searching.
     */
    private TabFragment[] fragments;
    private int currentFragment=0;
    public final String LOOP_GAME="loop_game";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        setContentView(R.layout.record_match_list);
        LocalLog.i(TAG, "onCreate()");
        guess_owner = (RadioGroup) findViewById(R.id.guess_owner);
        // The search icon starts visible and the text search control starts hidden. refreshView
        // and updateSearch later set both from the current fragment.
        findViewById(R.id.iv_titlebar_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_titlebar_search1).setVisibility(View.INVISIBLE);
        init();
    }

    @Override
    public void refreshView() {
       // Copies the visible fragment's search switch, key and hint into the title-bar search
       // controls and the search helper.
       updateSearch(fragments[currentFragment].canSearch(), fragments[currentFragment].getSearchKey(), fragments[currentFragment].getSearchHint());
    }

    private void init() {
        // The helper is built and hidden before parse. findViews later hands this same instance to
        // every fragment.
        mSearchHelper = new SearchHelper(mActivity);
        mSearchHelper.hideSearchBar();
        mSearchHelper.setSearchListener(this);
        parse();
        // A null contest means parse has already called finish(). findViews is skipped because it
        // reads fields of the contest.
        if (mGameContest == null) {
            return;
        }
        findViews();
        setListeners();
    }

    private void parse() {
        // The serialized "contest" extra is tried first. Failing that, the id at the end of the
        // data URI indexes ChatRoomActivity.mGame.contests, so a URI ending in /3 picks
        // contests.get(3). A parse failure or an out-of-range index is swallowed and leaves the
        // contest null.
        mGameContest = (GameContest) getIntent().getSerializableExtra("contest");
        if (mGameContest == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    long id = ContentUris.parseId(uri);
                    if (id >= 0 && ChatRoomActivity.mGame != null) {
                        mGameContest = ChatRoomActivity.mGame.contests.get((int) id);
                    }
                }catch (Exception e) {}
            }
        }

        // The activity finishes when there is no contest or the user is not logged in. Only a
        // missing contest stops the rest of setup here and in init.
        if (mGameContest == null || !SportsApp.mAppInstance.isLogined()) {
            finish();
        }
        if (mGameContest == null) {
            return;
        }

        // A stageNow of -1 marks a single-stage contest. Any other value is used directly as the
        // starting fragment index, 0 or 1.
        boolean multiStage = mGameContest.stageNow != -1;

        if (multiStage) {
            currentFragment=mGameContest.stageNow;
            findViewById(R.id.title1).setVisibility(View.GONE);
            findViewById(R.id.title2).setVisibility(View.VISIBLE);
            // The button is checked before onResume attaches the change listener, so this initial
            // choice does not run onCheckedChanged.
            if (currentFragment==0) ((RadioButton) (findViewById(R.id.first_stage))).setChecked(true);
            if (currentFragment==1) ((RadioButton) (findViewById(R.id.second_stage))).setChecked(true);
            // With exactly one schemeText entry, the two-button title is swapped for the plain
            // title, which gets the fixed first-stage label.
            if (mGameContest.schemeText != null && mGameContest.schemeText.size() == 1) {
                findViewById(R.id.title1).setVisibility(View.VISIBLE);
                findViewById(R.id.title2).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("第一阶段");
            }
        } else {
            // Single-stage contests always use fragment 2. findViews sets the contest name as its
            // title.
            currentFragment=2;
            findViewById(R.id.title1).setVisibility(View.VISIBLE);
            findViewById(R.id.title2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        mSearchHelper.hideKeyboard();
        int id = v.getId();
        switch (id) {
            case R.id.iv_titlebar_back:
            case R.id.iv_titlebar_back1:
                onBackPressed();
                break;
            case R.id.iv_titlebar_search:
            case R.id.tv_titlebar_search1:
                mSearchHelper.setVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The listener is attached only here, after parse has set the starting radio button in
        // code.
        guess_owner.setOnCheckedChangeListener(this);
    }

    private void findViews() {
        findViewById(R.id.iv_titlebar_search).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_titlebar_search1).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back1).setOnClickListener(this);
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);

        boolean multiStage = mGameContest.stageNow != -1;

        if (multiStage) {
            if (mGameContest.schemeText != null && mGameContest.schemeText.size() == 1) {
                findViewById(R.id.title1).setVisibility(View.VISIBLE);
                findViewById(R.id.title2).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("第一阶段");
            }
        } else {
            mTextView_Title.setText(mGameContest.name);
            mTextView_Title.setSelected(true);
        }

        fragments=new TabFragment[3];
        // The three fragments come from the layout rather than being created here. Only fragment 1
        // gets the status listener, so onStatus can only come from the stage-two list.
        fragments[0]=(TabFragment)getSupportFragmentManager().findFragmentById(R.id.firstStage);
        fragments[1]=(TabFragment)getSupportFragmentManager().findFragmentById(R.id.sencondStage);
        fragments[2]=(TabFragment)getSupportFragmentManager().findFragmentById(R.id.oneStage);
        fragments[1].setOnStatusListener(this);
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        // Every fragment gets the contest and its own index. Only the current one is shown and
        // asked to load; the other two are hidden without loading.
        for (int i=0;i<fragments.length;i++) {
            fragments[i].setParams(mGameContest,i);
            fragments[i].setSearchHelper(mSearchHelper);
            if (i==currentFragment) {
                ft.show(fragments[i]);
                fragments[i].loadData();
            } else ft.hide(fragments[i]);
        }
        // commitAllowingStateLoss lets the commit go through even if the activity state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    private void setListeners() {

    }

    @Override
    public void onSearchStart(String content) {
        // Search text goes only to the fragment that is shown at the moment.
        fragments[currentFragment].search(content);
    }

    @Override
    public void onSearchEnd(String content) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This guard returns before any fragment use while the helper is not yet built.
        if (mSearchHelper==null) return;
        mSearchHelper.hideKeyboard();
        mSearchHelper.setVisibility(View.GONE);
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        // The radio group only moves between fragments 0 and 1; fragment 2 is never shown from
        // here. Each branch reloads and commits only when its target is not already visible, so
        // checking the same tab again does nothing.
        if (group.getId()==R.id.guess_owner) {
            if (checkedId==R.id.first_stage){
                currentFragment=0;
                if (!fragments[0].isVisible()) {
                    MobclickAgent.onEvent(this, "Tab_FIRST_STAGE");
                    ft.hide(fragments[1]);
                    ft.show(fragments[0]);
                    fragments[0].loadData();
                    ft.commitAllowingStateLoss();
                    updateSearch(fragments[0].canSearch(), fragments[0].getSearchKey(), fragments[0].getSearchHint());
                }
            } else if (checkedId==R.id.second_stage) {
                currentFragment=1;
                // When the user is not logged in, the login dialog opens and the first-stage
                // button is checked again. That check calls this method once more with
                // first_stage, which sets currentFragment back to 0.
                if (!SportsApp.mAppInstance.isLogined()) {
                    MobclickAgent.onEvent(this, "Tab_SECOND_STAGE");
                    LoginHelper.checkLoginDialog(this);
                    ((RadioButton)findViewById(R.id.first_stage)).setChecked(true);
                    return;
                }
                if (!fragments[1].isVisible()) {
                    ft.hide(fragments[0]);
                    ft.show(fragments[1]);
                    fragments[1].loadData();
                    ft.commitAllowingStateLoss();
                    updateSearch(fragments[1].canSearch(), fragments[1].getSearchKey(), fragments[1].getSearchHint());
                }
            }
        }
    }

    /**
     * The search key and hint are applied even when search is off. The icon and the text control
     * both become VISIBLE when enable is true and INVISIBLE when it is false.
     */
    public void updateSearch(boolean enable, String key, String hint) {
        if(mSearchHelper!=null){
            mSearchHelper.setSearchText(key);
            mSearchHelper.setSearchHintText(hint);
        }
        findViewById(R.id.iv_titlebar_search).setVisibility(enable? View.VISIBLE:View.INVISIBLE);
        findViewById(R.id.tv_titlebar_search1).setVisibility(!enable? View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onStatus(TabFragment fragment, boolean status) {//第一阶段录分未完成
        // The toast says stage-one scoring is not finished, so stage two cannot be scored. The
        // code then shows and reloads stage one, changes the radio group background and disables
        // the second-stage button, so the user cannot pick it again.
        Toast.makeText(this,"第一阶段录分尚未结束，无法进行第二阶段录分",Toast.LENGTH_LONG).show();
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[1]);
        ft.show(fragments[0]);
        fragments[0].loadData();
        ft.commitAllowingStateLoss();
        currentFragment=0;
        guess_owner.setBackgroundResource(R.drawable.segmented_control_1);
        findViewById(R.id.second_stage).setEnabled(false);
        updateSearch(fragments[0].canSearch(), fragments[0].getSearchKey(), fragments[0].getSearchHint());
    }
}
