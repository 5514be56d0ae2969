/*
 * Hub screen that sends the user to one of three finder screens: coach, venue or mate search. The
 * static launch helper starts it from any Context. onCreate inflates the layout and sets up the
 * views, with the title set and the ad pager loaded, before wiring the click listeners that use
 * the fields initViews assigned.
 */
package com.eldarix.happypingpang.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.coach.CoachActivity;
import com.eldarix.happypingpang.android.libcom.widget.ADViewPage;
import com.eldarix.happypingpang.android.sports.FindMateActivity;
import com.eldarix.happypingpang.android.venue.VenueActivity;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

public class FindActivity extends FragmentActivity {

	private WidgetTitleBar titleBar;
	private ADViewPage ad;
	private LinearLayout  findCoach,findArena,findPerson;
	
	public static void launch(Context context) {
		// Explicit Intent with no extras, so this screen needs no arguments from its caller.
		Intent i = new Intent(context, FindActivity.class);
		context.startActivity(i);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		initViews();
		// Listeners come after initViews because they are attached to the fields it fills.
		initListeners();
	}
	
	private void initViews() {
		titleBar = (WidgetTitleBar) findViewById(R.id.find_titleBar);
		titleBar.setTitle("发现");
		findCoach = (LinearLayout) findViewById(R.id.find_couch_linear);
		findArena = (LinearLayout) findViewById(R.id.find_arena_linear);
		findPerson = (LinearLayout) findViewById(R.id.find_person_linear);
		ad = (ADViewPage) findViewById(R.id.find_ad);
		// The ad pager is told to load as soon as it is found, before any listener is wired.
		ad.onLoad();
	}
	
	private void initListeners() {
		// The activity itself is handed to the title bar's cancel control.
		titleBar.setCancel(this);
		findCoach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each target is launched with the clicked view's Context, which belongs to this
				// activity.
				CoachActivity.launch(v.getContext());
			}
		});
		
		findArena.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VenueActivity.launch(v.getContext());
			}
		});
		
		findPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindMateActivity.launch(v.getContext());
			}
		});
	}

}
