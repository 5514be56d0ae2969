/*
 * Hosts three guess lists in a ViewPager: today's, ended, and the user's own. Each page has a
 * radio button, and the title bar follows the selected page. The recent games passed in as JSON
 * are parsed once and handed out through getRecentGames. Button taps move the pager, and the page
 * listener moves the checked button and the title, so both routes end in the same state.
 */
package com.eldarix.happypingpang.android.guess2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.guess2.dto.DTORecentGame;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

import java.util.ArrayList;
import java.util.List;

public class GuessGroupActivity extends FragmentActivity {

	private ViewPager mPager;
	private List<Fragment> list = new ArrayList<Fragment>();
	private RadioButton todayBtn,endBtn,ownBtn;
	private ImageTitleBarView titleBar;
	
	private List<DTORecentGame> recentGames;
	private GuessGroupAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_group);
		Intent intent = getIntent();
		// With no "key_recent_game" extra, recentGames stays null and getRecentGames returns null.
		String jString = intent.getExtras().getString("key_recent_game");
		if(jString != null){
			recentGames = new Gson().fromJson(jString, new TypeToken<List<DTORecentGame>>(){}.getType());
		}
		// initViews must come first, since the listeners set up next refer to the views it finds.
		initViews();
		initListeners();
	}
	
	public List<DTORecentGame>getRecentGames(){return recentGames;}

	
	private void initViews() {
		titleBar = (ImageTitleBarView) findViewById(R.id.guess_group_titleBar);
		todayBtn = (RadioButton) findViewById(R.id.guess_group_today_btn);
		// The pager opens on page 0 without a page-selected callback, so the first button here,
		// and the first title in initListeners, are set by hand.
		todayBtn.setChecked(true);
		endBtn = (RadioButton) findViewById(R.id.guess_group_end_btn);
		ownBtn = (RadioButton) findViewById(R.id.guess_group_own_btn);
		// The order in which these fragments are added fixes their page indices 0, 1 and 2, which
		// the button listeners and onPageSelected rely on.
		list.add(new GuessTodayFragment());
		list.add(new GuessEndFragment());
		list.add(new GuessOwnFragment());
		mPager = (ViewPager) findViewById(R.id.guess_group_viewPager);
		adapter = new GuessGroupAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
	}


	private void initListeners() {
		titleBar.setTitle("今日竞猜");
		titleBar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right button, labelled "rules", opens GuessRuleActivity.
		titleBar.setRightBtn(R.color.transparent, "规则",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuessGroupActivity.this,GuessRuleActivity.class);
				startActivity(intent);
			}
		});
		todayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0, true);
			}
		});
		endBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1, true);
			}
		});
		ownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(2, true);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Titles read "today's guesses", "ended guesses" and "my guesses" for pages 0 to
				// 2; other positions change nothing.
				if(position == 0){
					todayBtn.setChecked(true);
					titleBar.setTitle("今日竞猜");
				}else if(position ==1){
					endBtn.setChecked(true);
					titleBar.setTitle("已结束竞猜");
				}else if(position == 2){
					ownBtn.setChecked(true);
					titleBar.setTitle("我的竞猜");
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}


	
	/**
	 * Serves the prebuilt fragments from the list by position, so the page count equals the list
	 * size.
	 */
	private class GuessGroupAdapter extends FragmentPagerAdapter{

		public GuessGroupAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
