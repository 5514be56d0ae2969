/*
 * Shows an equipment setup screen with three add buttons, for floor, forehand rubber and backhand
 * rubber. Each button opens EquipmentBrandActivity through launchForResult with its own request
 * code. Results come back through onActivityResult, which only passes them to the superclass.
 */
package com.eldarix.happypingpang.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.android.R;

public class EquipmentSettingActivity extends FragmentActivity {

	private LinearLayout floorLinear,forehandLinear,backhandLinear,emptySuitLinear;
	private LinearLayout floorBrandLinear,forehandBrandLinear,backhandBrandLinear;
	private LinearLayout addSuitLinear;
	private RadioGroup mGroups;
	private LinearLayout floorBtn;
	private LinearLayout forehandBtn;
	private LinearLayout backhandBtn;
	
	/**
	 * Request codes given to launchForResult, one per equipment slot, so a returned result can be
	 * matched to the button that started it: 100 floor, 101 forehand, 102 backhand.
	 */
	public static final int REQ_FLOOR = 100;
	public static final int REQ_FOERHAND = 101;
	public static final int REQ_BACKHAND = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_setting);
		// initViews must run before initListeners, or the button fields are still null and setting
		// their listeners throws a NullPointerException.
		initViews();
		initListeners();
	}

	private void initViews() {
		floorLinear = (LinearLayout) findViewById(R.id.equipment_settting_floor_linear);
		forehandLinear = (LinearLayout) findViewById(R.id.equipment_setting_forehand_rubber_linear);
		backhandLinear = (LinearLayout) findViewById(R.id.equipment_setting_backhand_rubber_linear);
		emptySuitLinear = (LinearLayout) findViewById(R.id.equipment_setting_empty_suit_linear);
		floorBrandLinear =  (LinearLayout) findViewById(R.id.equipment_settting_floor_brand_linear);
		forehandBrandLinear = (LinearLayout) findViewById(R.id.equipment_settting_forehand_rubber_brand_linear);
		backhandBrandLinear = (LinearLayout) findViewById(R.id.equipment_settting_backhand_rubber_brand_linear);
		addSuitLinear = (LinearLayout) findViewById(R.id.equipment_setting_add_suit_linear);
		mGroups = (RadioGroup) findViewById(R.id.equipment_setting_suit_group_linear);
		// The three add buttons are LinearLayouts, not Button views; any view can take a click
		// listener.
		floorBtn = (LinearLayout) findViewById(R.id.equipment_setting_floor_add_btn);
		forehandBtn = (LinearLayout) findViewById(R.id.equipment_setting_forehand_rubber_btn);
		backhandBtn = (LinearLayout) findViewById(R.id.equipment_setting_backhand_rubber_btn);
	}
	private void initListeners() {
		floorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EquipmentSettingActivity.this is needed because plain this inside the anonymous
				// listener refers to the listener, not the activity.
				EquipmentBrandActivity.launchForResult(EquipmentSettingActivity.this, REQ_FLOOR);
			}
		});
		
		forehandBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EquipmentBrandActivity.launchForResult(EquipmentSettingActivity.this, REQ_FOERHAND);
			}
		});
		
		backhandBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EquipmentBrandActivity.launchForResult(EquipmentSettingActivity.this, REQ_BACKHAND);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
}
