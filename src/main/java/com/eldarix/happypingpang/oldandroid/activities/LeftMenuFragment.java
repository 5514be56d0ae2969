/*
 * Builds the host activity's side menu and switches the main content area between content
 * fragments, each created the first time its menu entry is picked. onClick passes each known row
 * id to refreshToolbar, which stores the choice in currentPage and highlights the matching row. It
 * then hides every content fragment already created and adds or shows the chosen one in
 * R.id.main_content. Finally it updates the host's top menu and search view, logs an analytics
 * event and commits. Fragments stay in their fields once created, so later switches only hide and
 * show them. getCurrentFragment reports which one is visible.
 */
package com.eldarix.happypingpang.oldandroid.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.FocumFragment;
import com.eldarix.happypingpang.oldandroid.activities.game.GameFragment;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.chat.ChatRoomsFragment;
import com.eldarix.happypingpang.oldandroid.coach.CoachFragment;
import com.eldarix.happypingpang.oldandroid.message.MessageFragment;
import com.eldarix.happypingpang.oldandroid.news.NewsFragment;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListFragment;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneFragment;
import com.eldarix.happypingpang.oldandroid.venue.VenueFragment;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
    private GameFragment gameFragment;
    private FocumFragment focumFragment;
    private VenueFragment venueFragment;
    /**
     * A second FocumFragment instance, set up with video tab labels and URLs in its arguments
     * rather than the forum defaults.
     */
    private FocumFragment videoFragment;
    private NewsFragment newsFragment;
    private MessageFragment messageFragment;
    private TribuneFragment tribuneFragment;
    private ChatRoomsFragment chatRoomsFragment;
    private ActivitiesListFragment activititesListFragment;
    private CoachFragment coachFragment;
    private View content;
    private ViewGroup left_menu_layout;
    /**
     * The view id of the selected menu row, or -1 before any selection; it is compared directly
     * against R.id.menu_* values.
     */
    private int currentPage = -1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.content = inflater.inflate(R.layout.left_menu, container, false);
        left_menu_layout = (ViewGroup) content.findViewById(R.id.left_menu_layout);
 
    	content.findViewById(R.id.menu_game).setOnClickListener(this);
    	content.findViewById(R.id.menu_news).setOnClickListener(this);
    	content.findViewById(R.id.menu_focums).setOnClickListener(this);
    	content.findViewById(R.id.menu_video).setOnClickListener(this);
    	content.findViewById(R.id.menu_message).setOnClickListener(this);
        content.findViewById(R.id.menu_venue).setOnClickListener(this);
        content.findViewById(R.id.menu_coach).setOnClickListener(this);
        content.findViewById(R.id.menu_find_mate).setOnClickListener(this);

        // On first creation this selects the game page. When currentPage already holds an id,
        // refreshToolbar returns at once because the id equals currentPage, so highlighting and
        // fragments are left as they were.
        refreshToolbar(currentPage == -1 ? R.id.menu_game : currentPage);
        return content;
    }
   /**
    * Returns null when the host is not an HppActivity; refreshToolbar dereferences the result
    * without checking, so this fragment must be hosted by HppActivity.
    */
   private HppActivity getHppActivity(){
	   FragmentActivity activity = getActivity();
	   if(activity instanceof HppActivity)
		   return (HppActivity)getActivity();
	   return null;
   }

    private void hideContentFragment(FragmentTransaction transaction) {
        if (gameFragment != null) transaction.hide(gameFragment);
        if (chatRoomsFragment != null) {
            // Hiding the chat rooms turns the shared MainRightFragment.chatItem from -1 into 0;
            // any other value is left alone.
            if (MainRightFragment.chatItem == -1) {
                MainRightFragment.chatItem = 0;
            }
            transaction.hide(chatRoomsFragment);
        }
    	if(focumFragment != null) transaction.hide(focumFragment);
    	if(newsFragment != null) transaction.hide(newsFragment);
    	if(videoFragment != null) transaction.hide(videoFragment);
        if(tribuneFragment!=null) transaction.hide(tribuneFragment);
        if (messageFragment != null) transaction.hide(messageFragment);
        if (venueFragment != null) transaction.hide(venueFragment);
        if (activititesListFragment != null) transaction.hide(activititesListFragment);
        if (coachFragment != null) transaction.hide(coachFragment);
    }

    /**
     * Checks fragments in a fixed order and returns the first one visible, or null when none is
     * visible or none has been created yet.
     */
    public TabFragment getCurrentFragment() {
        if (gameFragment != null && gameFragment.isVisible())
            return gameFragment;
        if (chatRoomsFragment != null && chatRoomsFragment.isVisible()) {
            return chatRoomsFragment;
        }
        if (venueFragment != null && venueFragment.isVisible())
            return venueFragment;
        if (focumFragment != null && focumFragment.isVisible())
            return focumFragment;
        if (newsFragment != null && newsFragment.isVisible())
            return newsFragment;
        if (videoFragment != null && videoFragment.isVisible())
            return videoFragment;
        if (messageFragment != null && messageFragment.isVisible())
            return messageFragment;
        if (activititesListFragment != null && activititesListFragment.isVisible())
            return activititesListFragment;
        if (coachFragment != null && coachFragment.isVisible())
            return coachFragment;
        return null;
    }
    
    public void refreshToolbar(int tabID) {
    	// Reselecting the current row does nothing, so the transaction, analytics event and
    	// top-menu update run only on a real change.
    	if(tabID == currentPage) 
    	    return;
    	HppActivity hppActivity = getHppActivity();
    	// currentPage is set before the loop so that the loop highlights the new row. Only
    	// LinearLayout children are toggled; other children of the menu layout keep their state.
    	currentPage = tabID;
    	for(int i=0,size=left_menu_layout.getChildCount(); i<size;i++){
    		View view = left_menu_layout.getChildAt(i);
    		if(view instanceof LinearLayout) {
    			view.setSelected(view.getId() == currentPage);
    		}
    	}
    	
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Everything is hidden first, so after the commit only the fragment added or shown below
        // is visible. An id that matches no branch leaves the content area empty.
        hideContentFragment(transaction);
        // These defaults are reset on every switch; branches that want no search view turn it off
        // again with View.GONE.
        hppActivity.showTopMenu(true);
        hppActivity.showSearchView(View.VISIBLE);
    	if(currentPage == R.id.menu_game) {
    		if(gameFragment == null) {
                gameFragment = new GameFragment();
                // The tag is the string the fragment is registered under in the fragment manager.
                transaction.add(R.id.main_content, gameFragment, "gameFragment");
            } else {
                transaction.show(gameFragment);
    		}
            hppActivity.updateSearchView(gameFragment);
            MobclickAgent.onEvent(getActivity(), "2001");
            hppActivity.updateTopMenu("赛事列表", gameFragment);
    	}else if(currentPage == R.id.menu_venue){
    	    if(venueFragment == null){
    	        venueFragment = new VenueFragment();
    	        transaction.add(R.id.main_content, venueFragment, "venueFragment");
            } else {
    	        transaction.show(venueFragment);
            }
    	    hppActivity.updateSearchView(venueFragment);
            // updateSearchView is called before the search view is hidden, so the view is bound to
            // the new fragment even though it is not shown.
            hppActivity.showSearchView(View.GONE);
            MobclickAgent.onEvent(getActivity(), "2062");
            hppActivity.updateTopMenu("乒乓球场馆", venueFragment);
    	} else if(currentPage == R.id.menu_find_mate) {
            if(activititesListFragment == null) {
                activititesListFragment = new ActivitiesListFragment();
                transaction.add(R.id.main_content, activititesListFragment, "activititesListFragment");
            } else {
                transaction.show(activititesListFragment);
            }
            hppActivity.updateSearchView(activititesListFragment);
            hppActivity.showSearchView(View.GONE);
            hppActivity.updateTopMenu("找人打球", activititesListFragment);
            MobclickAgent.onEvent(getActivity(), "2065");

    	} else if(currentPage == R.id.menu_coach) {
    	    if(coachFragment == null) {
    	        coachFragment = new CoachFragment();
                transaction.add(R.id.main_content, coachFragment, "coachFragment");
            } else {
                transaction.show(coachFragment);
            }
            hppActivity.updateSearchView(coachFragment);
            hppActivity.showSearchView(View.GONE);
            hppActivity.updateTopMenu("教练", coachFragment);
            // The coach page also shows a two-option category switch, starting at the index the
            // fragment itself reports.
            hppActivity.setTopMenuCategoryLayoutShow("教练", "陪练", coachFragment.getCategoryIndex(), coachFragment);
            MobclickAgent.onEvent(getActivity(), "2064");
    	} else if(currentPage == R.id.menu_focums) {
    	    if(tribuneFragment==null){
                tribuneFragment=new TribuneFragment();
                // Unlike the other pages, the tribune fragment is added without a tag.
                transaction.add(R.id.main_content, tribuneFragment);
            }
    	    else transaction.show(tribuneFragment);
            MobclickAgent.onEvent(getActivity(), "2003");
            hppActivity.showSearchView(View.GONE);
            hppActivity.showFirstView("focum_first_view", R.drawable.tishiye);
            hppActivity.updateTopMenu("论坛", tribuneFragment);
    	} else if(currentPage == R.id.menu_news){
    	    if(newsFragment == null) {
    	        newsFragment = new NewsFragment();
    	        transaction.add(R.id.main_content, newsFragment, "newsFragment");
    	    } else {
    	        transaction.show(newsFragment);
    	    }
    	    MobclickAgent.onEvent(getActivity(), "2002");
            hppActivity.updateSearchView(newsFragment);
            hppActivity.updateTopMenu("新闻", newsFragment);
            // News keeps the default visible search view, set again explicitly after the update.
            hppActivity.showSearchView(View.VISIBLE);
    	} else if(currentPage == R.id.menu_video){
    	    if (videoFragment == null) {
    	        // tabs and tabsUrl are parallel lists: label i opens URL i, four of each. They are
    	        // built only when the fragment is first created, and the arguments are set before
    	        // it is added.
    	        ArrayList<String> tabs = new ArrayList<String>();
                tabs.add("视频首页");
                tabs.add("乒乓教学");
                tabs.add("全民皆乒");
                tabs.add("精彩集锦");
                
                ArrayList<String> tabsUrl = new ArrayList<String>();
                tabsUrl.add(JSONInterface.wapHome + "/media/index/1");
                tabsUrl.add(JSONInterface.wapHome + "/media/column/classes//m");
                tabsUrl.add(JSONInterface.wapHome + "/media/column/pinggame//m");
                tabsUrl.add(JSONInterface.wapHome + "/media/column/wonderfull//m");

                videoFragment = new FocumFragment();
                Bundle args = new Bundle();
                args.putString("url", JSONInterface.videoUrl);
                args.putStringArrayList("tabs", tabs);
                args.putStringArrayList("tabsurl", tabsUrl);
                videoFragment.setArguments(args);
                transaction.add(R.id.main_content, videoFragment, "videoFragment");
            } else {
                transaction.show(videoFragment);
            }
            MobclickAgent.onEvent(getActivity(), "2004");
            hppActivity.updateSearchView(videoFragment);
            hppActivity.showSearchView(View.GONE);
            hppActivity.updateTopMenu("视频", videoFragment);
    	} else if(currentPage == R.id.menu_message){
            // The login check dialog is shown before the switch, and the message fragment is added
            // or shown after the call in every case.
            LoginHelper.checkLoginDialog(this);
            if(messageFragment == null) {
            	messageFragment = new MessageFragment();
            	transaction.add(R.id.main_content, messageFragment, "messageFragment");
            }else {
            	transaction.show(messageFragment);
            }
            MobclickAgent.onEvent(getActivity(), "2005");
            hppActivity.updateTopMenu("消息", messageFragment);
            hppActivity.updateSearchView(messageFragment);
            hppActivity.showSearchView(View.GONE);
    	}
    	// The transaction is committed and then the host is asked to show its content;
    	// hideContentFragment and any add or show calls only take effect here.
    	transaction.commit();
    	hppActivity.showContent();
    }
    
	/**
	 * Simulates a click on the forum row, which goes through onClick and refreshToolbar. The topic
	 * request is then forwarded only when focumFragment has already been created.
	 */
	public void createTopic() {
		onClick(content.findViewById(R.id.menu_focums));
		if (focumFragment != null) focumFragment.createTopic();
	}

    @Override
    public void onClick(View v) {
        // Only the eight menu row ids reach refreshToolbar; clicks from any other view fall
        // through and are ignored.
        switch (v.getId()) {
        case R.id.menu_game:
        case R.id.menu_venue:
        case R.id.menu_news:
        case R.id.menu_focums:
        case R.id.menu_video:
        case R.id.menu_message:
        case R.id.menu_find_mate:
        case R.id.menu_coach:
        refreshToolbar(v.getId());
            break;
        }
    }
	public void refreshMessageHint(int size) {
		// A positive size shows the unread badge; zero or a negative size hides it with INVISIBLE,
		// which keeps its space in the layout.
		this.content.findViewById(R.id.unread_message).setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers the period this
        // fragment is resumed.
        MobclickAgent.onPageStart("LeftMenuFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LeftMenuFragment");
    }
}
