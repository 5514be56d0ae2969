/*
 * Shows a contest's score-recording screen, in which three layout-declared fragments stand for the
 * first stage, the second stage and a single-stage view, and the contest's current stage picks
 * which one opens. onCreate calls init, which builds the SearchHelper and then reads the contest
 * from the "contest" extra or from a content URI id looked up in ChatRoomActivity.mGame.contests;
 * without a contest, setup stops there. currentFragment is the shared index that parse, the radio
 * group, the search callbacks, refreshView and onStatus all read or write. Each tab switch hides
 * one fragment, shows another, asks it to load its data and then copies its search key, hint and
 * availability into the title bar.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.activities.utils.SearchHelper;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.chat.ChatRoomActivity;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.MyFragmentActivity;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

public class RecordMatchListActivity extends MyFragmentActivity implements View.OnClickListener,SearchHelper.ISearch,RadioGroup.OnCheckedChangeListener, TabFragment.OnStatusListener {
    
    @SuppressWarnings("unused")
    private static final String TAG = "RecordListActivity";
    
    private Activity mActivity;
    
    private SearchHelper mSearchHelper;
    
    private TextView mTextView_Title;
    
    private GameContest mGameContest;
    
    private RadioGroup guess_owner;
    
	/**
	 * Index into fragments: 0 and 1 are the two stages of a staged contest and 2 is the
	 * single-stage view. It is set in parse and changed by tab switches and onStatus.
	 */
	private int currentFragment = 0;
	
	public final String LOOP_GAME = "loop_game";

	 /**
	  * Filled by findViews in the order firstStage, sencondStage, oneStage, so each position
	  * matches a currentFragment value. It stays null when parse found no contest.
	  */
	 private TabFragment[] fragments;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        mActivity = this;
        
        setContentView(R.layout.record_match_list);
        LocalLog.i(TAG, "onCreate()");
        guess_owner = (RadioGroup) findViewById(R.id.guess_owner);
        findViewById(R.id.iv_titlebar_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_titlebar_search1).setVisibility(View.INVISIBLE);
        init();
    }
    
	@Override
	public void refreshView() {
		// Reads all three search settings from the fragment at currentFragment, so it relies on
		// findViews having filled fragments.
		updateSearch(fragments[currentFragment].canSearch(), fragments[currentFragment].getSearchKey(), fragments[currentFragment].getSearchHint());
	}

    
    /**
     * To initialize the variables
     */
    private void init() {
        mSearchHelper = new SearchHelper(mActivity);
        mSearchHelper.hideSearchBar();
        mSearchHelper.setSearchListener(this);
        
        parse();
        if (mGameContest == null) {
            return;
        }
        
        findViews();
        setListeners();
    }
    
    
    /**
     * To parse the intent from other activity
     */
    
    private void parse() {
        mGameContest = (GameContest) getIntent().getSerializableExtra("contest");

        if (mGameContest == null) {
            Uri data = getIntent().getData();

            if (data != null) {
                try {
                    // parseId reads the URI's last path segment as a number, so a URI ending in /2
                    // selects contests.get(2). A non-numeric segment or an out-of-range index
                    // throws, the catch swallows it, and mGameContest stays null.
                    long id = ContentUris.parseId(data);
                    
                    if (id >= 0) {
                        if (ChatRoomActivity.mGame != null) {
                            mGameContest = ChatRoomActivity.mGame.contests.get((int)id);
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        
        // finish() only asks for the activity to close and the method keeps running, so the null
        // check below is what stops the stage logic from dereferencing a missing contest.
        if (mGameContest == null || !SportsApp.mAppInstance.isLogined()) {
            finish();
        }
        if (mGameContest == null) {
            return;
        }
        
        // Any stageNow other than -1 marks a staged contest and is used directly as the fragment
        // index: 0 opens the first tab and 1 opens the second.
        boolean isloop = mGameContest.stageNow !=-1 ? true : false;
        
        /****
         * Use the contest's current stage to decide which fragment should be displayed first
         * 
         */
        if (isloop) {
        	currentFragment = mGameContest.stageNow;
        	findViewById(R.id.title1).setVisibility(View.GONE);
        	findViewById(R.id.title2).setVisibility(View.VISIBLE);
        	// Only stages 0 and 1 have radio buttons. They are checked here, before onResume
        	// attaches the change listener, so this does not trigger onCheckedChanged.
        	if(currentFragment == 0){
        		 ( (RadioButton) findViewById(R.id.first_stage) ).setChecked(true);
        	}
        	if(currentFragment == 1){
        		 ( (RadioButton) findViewById(R.id.second_stage) ).setChecked(true);
        	}
        }else{
        	// Non-staged contests use fragment 2 and show title1 instead of the stage selector in
        	// title2.
        	currentFragment = 2;
        	findViewById(R.id.title1).setVisibility(View.VISIBLE);
        	findViewById(R.id.title2).setVisibility(View.GONE);
        }
    }
    
    /* (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {
        mSearchHelper.hideKeyboard();
        switch (v.getId()) {
        case R.id.iv_titlebar_back1:
        case R.id.iv_titlebar_back:
            onBackPressed();
            break;
        case R.id.tv_titlebar_search1:
        case R.id.iv_titlebar_search:
            mSearchHelper.setVisibility();
            break;
        default:
            
            break;
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only here, after onCreate, so the initial checks made in parse
        // cause no tab switch.
        guess_owner.setOnCheckedChangeListener(this);
    }
    
    
    /**
     * To find the views for the layout.
     */
    private void findViews() {
        findViewById(R.id.iv_titlebar_search).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.tv_titlebar_search1).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_back1).setOnClickListener(this);
        
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(mGameContest.name);
        mTextView_Title.setSelected(true);
        fragments = new TabFragment[3];
		fragments[0] = (TabFragment) getSupportFragmentManager().findFragmentById(R.id.firstStage);
		fragments[1] = (TabFragment) getSupportFragmentManager().findFragmentById(R.id.sencondStage);
		fragments[2] = (TabFragment) getSupportFragmentManager().findFragmentById(R.id.oneStage);
		((TabFragment)fragments[1]).setOnStatusListener(this);
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		
		// Every fragment gets the contest, its own index and the shared SearchHelper. Only the one
		// at currentFragment is shown and loads data, the rest are hidden, and a single commit
		// applies all of it.
		for (int i = 0; i < fragments.length; i++) {
			((TabFragment) fragments[i]).setParams(mGameContest, i);
			((TabFragment) fragments[i]).setSearchHelper(mSearchHelper);
			if (i == currentFragment) {
				transaction.show(fragments[i]);				
				((TabFragment) fragments[i]).loadData();
			}else{
				transaction.hide(fragments[i]);				
			}
		}
		transaction.commit();

    }
    
    
    /**
     * To set the others.
     */
    private void setListeners() {

    }
    
    
    /* (non-Javadoc)
    * @see com.eldarix.happypingpang.android.activities.utils.SearchHelper.ISearch#onSearchStart(java.lang.String)
    */
    @Override
    public void onSearchStart(String query) {
    	// The query goes to whichever fragment currentFragment names, so after a tab switch
    	// searches target the newly shown stage.
    	fragments[currentFragment].search(query);
    }
    
    
    /* (non-Javadoc)
    * @see com.eldarix.happypingpang.android.activities.utils.SearchHelper.ISearch#onSearchEnd(java.lang.String)
    */
    @Override
    public void onSearchEnd(String query) {
    }
	@Override
	public void onCheckedChanged(RadioGroup v, int checkedId) {
		if(mSearchHelper != null)
		{
			mSearchHelper.hideKeyboard();
			// Changing tabs first closes the keyboard and hides the search bar, so a search typed
			// for one stage is not left open over the other.
			mSearchHelper.setVisibility(View.GONE);
			
			FragmentManager manager = 	getSupportFragmentManager();
			FragmentTransaction transaction = null;
			transaction = manager.beginTransaction();
			switch (v.getId()) {
			case R.id.guess_owner:
				switch (checkedId) {
				case R.id.first_stage:
					currentFragment = 0;
					// When stage one is already visible nothing else happens, and the transaction
					// begun above is not committed.
					if (!fragments[0].isVisible()) {
						MobclickAgent.onEvent(mActivity, "Tab_FIRST_STAGE");
						transaction.hide(fragments[1]);
					    transaction.show(fragments[0]);
					    //进入后判断是否已经加载过数据，如没操作则进行自动加载					    
					    ((TabFragment) fragments[0]).loadData();
					    transaction.commit();
					    updateSearch(fragments[0].canSearch(), fragments[0].getSearchKey(), fragments[0].getSearchHint());
					}
					break;
				case R.id.second_stage:
                    currentFragment = 1;
                    // The second stage needs a login. Without one, the login dialog is shown and
                    // the selector is set back to first_stage, which re-enters this method through
                    // the first_stage case.
                    if(!SportsApp.mAppInstance.isLogined())
                    {
                        MobclickAgent.onEvent(mActivity, "Tab_SECOND_STAGE");
                        LoginHelper.checkLoginDialog(this);
                        ((RadioButton) findViewById(R.id.first_stage)).setChecked(true);
                    }
                    else
                    {
    					if (!fragments[1].isVisible()) {
    						transaction.hide(fragments[0]);
    						transaction.show(fragments[1]);
    					    //进入后判断是否已经加载过数据，如没操作则进行自动加载
    					    ((TabFragment) fragments[1]).loadData();
    					    transaction.commit();
    					    updateSearch(fragments[1].canSearch(), fragments[1].getSearchKey(), fragments[1].getSearchHint());
                        }
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
    
	/**
	 * Pushes the key and hint into the SearchHelper and then shows or hides both title-bar search
	 * controls together. INVISIBLE rather than GONE keeps their space in the layout.
	 */
	public void updateSearch(boolean visiable, String key, String string) {
        if (mSearchHelper != null) {
            mSearchHelper.setSearchText(key);
            mSearchHelper.setSearchHintText(string);
        }
        
        findViewById(R.id.iv_titlebar_search).setVisibility(visiable?View.VISIBLE:View.INVISIBLE);
        findViewById(R.id.tv_titlebar_search1).setVisibility(visiable?View.VISIBLE:View.INVISIBLE);
    }
	
	@Override
	public void onStatus(TabFragment fragment, boolean notAvalib) {
		// Called by the second-stage fragment. The toast says stage-one scoring is not finished,
		// so stage two cannot be recorded, and the code then switches back to stage one whatever
		// notAvalib holds.
		Toast.makeText(RecordMatchListActivity.this, "第一阶段录分尚未结束，无法进行第二阶段录分", Toast.LENGTH_LONG).show();
		FragmentManager manager = 	getSupportFragmentManager();
	    FragmentTransaction transaction = manager.beginTransaction();
	    currentFragment = 0;
	    transaction.hide(fragments[1]);		    
	    transaction.show(fragments[0]);		    
	    fragments[0].loadData();
	    transaction.commit();
	    ((RadioButton) findViewById(R.id.first_stage)).setChecked(true);
	    
	    // Swapping the background and disabling second_stage keeps the user from selecting stage
	    // two again in this activity.
	    guess_owner.setBackgroundResource(R.drawable.segmented_control_1);
	    findViewById(R.id.second_stage).setEnabled(false);
	    updateSearch(fragments[0].canSearch(), fragments[0].getSearchKey(), fragments[0].getSearchHint());
	}

}
