/*
 * Hosts two guess fragments from the layout, one for the user's own guesses and one for all
 * guesses. It starts with the user's fragment shown and the other hidden. The shared title-bar
 * search goes to whichever fragment is visible. When a detail screen opened with request code 1024
 * returns result 100, both fragments are cleared and only the visible one reloads. The help button
 * opens a forum topic in the browser.
 */
package com.eldarix.happypingpang.android.guess;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.SearchHelper;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class GuessActivity extends MyFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "GuessActivity";

	public static boolean debug = false;
	private RadioGroup guess_owner;
	private MyGuessFragment myGuessFragment;
	private AllGuessFragment allGuessFragment;
	private boolean isbetCanLoad = true;
	private boolean isbetLoad;
	private int[] push = new int[3];
	private SearchHelper mSearchHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_guess_list);
		init();
		GuessHelp.init(getApplicationContext());
		MobclickAgent.onEvent(this, "Tab_Guess_All");
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void init() {
		findViewById(R.id.tv_titlebar_menu).setOnClickListener(this);
		findViewById(R.id.tv_titlebar_search).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
		guess_owner = (RadioGroup) findViewById(R.id.guess_owner);
		guess_owner.setOnCheckedChangeListener(this);

		// Both fragments come from the layout, so the search listener and onActivityResult assume
		// neither is null.
		allGuessFragment = (AllGuessFragment) getSupportFragmentManager().findFragmentById(R.id.all_guess_content);
		myGuessFragment = (MyGuessFragment) getSupportFragmentManager().findFragmentById(R.id.my_guess_content);
		mSearchHelper = new SearchHelper(this);
		mSearchHelper.setSearchListener(new SearchHelper.ISearch() {
			@Override
			public void onSearchStart(String key) {
				// Routes the search key by visibility; when the all-guesses fragment is hidden,
				// the key always goes to the user's fragment.
				if (allGuessFragment.isVisible()) {
					allGuessFragment.search(key);
				} else {
					myGuessFragment.search(key);
				}
			}
			@Override
			public void onSearchEnd(String key) {
			}
		});

		mSearchHelper.setSearchHintText("请输入关键字查询");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.show(myGuessFragment);
		fragmentTransaction.hide(allGuessFragment);
		// Loads the first data for the initially shown fragment; the hidden fragment loads when it
		// is shown.
		myGuessFragment.loadData();
		fragmentTransaction.commit();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fragments start detail screens through getActivity().startActivityForResult, so their
		// results arrive here and not in the fragments.
		if (1024 == requestCode && resultCode == 100) {
			myGuessFragment.clearAll();
			allGuessFragment.clearAll();
			// Both lists were emptied, but only the visible one reloads now; the other reloads
			// through its own loadData when shown.
			if (allGuessFragment.isVisible()) {
				allGuessFragment.loadData();
			} else {
				myGuessFragment.loadData();
			}
		}
	};

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before any title-bar action, including leaving the screen.
		mSearchHelper.hideKeyboard();
		switch (view.getId()) {
			case R.id.tv_titlebar_menu:
				finish();
				break;
			case R.id.tv_help:
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://forum.example/topic_detail.php?liaoba=1210&topic=448bb8a0-1dd5-11b2-aa38-47602b2267e3");
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.tv_titlebar_search:
				mSearchHelper.setVisibility();
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Sets the search text and hint from the caller. The search button is made invisible, not
	 * gone, so the title-bar layout keeps its place.
	 */
	public void updateSearch(boolean isVisiable, String key, String hint) {
		mSearchHelper.setSearchText(key);
		mSearchHelper.setSearchHintText(hint);
		findViewById(R.id.tv_titlebar_search).setVisibility(isVisiable ? View.VISIBLE : View.INVISIBLE);
	}

}
