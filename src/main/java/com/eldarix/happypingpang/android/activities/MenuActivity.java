/*
 * Shows the main menu and sends each tap to a screen while logging an analytics event. onCreate
 * binds six entries to this activity's single onClick handler, which switches on the tapped view's
 * id. The video and chat entries only log their event and set no target screen.
 */
package com.eldarix.happypingpang.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.FocumActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.game.GamesActivity;
import com.eldarix.happypingpang.android.guess.GuessActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * One listener serves every entry, so each id registered in onCreate needs a case in onClick.
 */
public class MenuActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_menu);
		
		findViewById(R.id.games).setOnClickListener(this);
		findViewById(R.id.focums).setOnClickListener(this);
		findViewById(R.id.guesses).setOnClickListener(this);
		findViewById(R.id.videos).setOnClickListener(this);
		findViewById(R.id.centers).setOnClickListener(this);
		findViewById(R.id.chats).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The intent starts with no component, and only the cases that call setClass give it one.
		Intent intent = new Intent();
		
		switch (view.getId()) {
		case R.id.guesses:
			intent.setClass(this, GuessActivity.class);
			MobclickAgent.onEvent(this, "Menu_Guess");
			break;
		case R.id.games:
			intent.setClass(this, GamesActivity.class);
			MobclickAgent.onEvent(this, "Menu_GameList");
			break;
		case R.id.focums:
			intent.setClass(this, FocumActivity.class);
			MobclickAgent.onEvent(this, "Button_Focum");
			break;
		// No target is set here, so this tap records the event and leaves the menu open.
		case R.id.videos:
			MobclickAgent.onEvent(this, "Menu_Video");
			break;
		case R.id.centers:
			intent.setClass(this, UserCenterActivity.class);
			MobclickAgent.onEvent(this, "Menu_UserCenter");
			break;
		case R.id.chats:
			MobclickAgent.onEvent(this, "Menu_Chats");
			break;
		default:
			break;
		}
		// Only leave the menu when the clicked entry set a target activity
		if (intent.getComponent() != null) {
			startActivity(intent);
			// finish closes the menu, so pressing back on the opened screen does not return to it.
			finish();
		}
	}

}
