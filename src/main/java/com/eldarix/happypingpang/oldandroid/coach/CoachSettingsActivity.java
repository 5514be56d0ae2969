/*
 * Lets a coach choose teaching time slots from four checkboxes (weekday day, weekday night,
 * weekend day, weekend night) and save them on the server. onCreate wires the title bar's back and
 * submit buttons, configures one shared Load for POST with a progress dialog, then calls
 * restoreSetting, which fetches the saved slots and ticks a box for each returned code 1–4.
 * Submitting joins the codes of the checked boxes with commas and sends them through the same
 * CoachSetRequest endpoint; on success code "00001" the list is also stored in shared preferences
 * and the screen closes. onResume and onPause report page start and end to analytics.
 */
package com.eldarix.happypingpang.oldandroid.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教练授课时间设置
 */
public class CoachSettingsActivity extends Activity {

	private CheckBox workday;// 周中白班
	private CheckBox worknight;// 周中晚班
	private CheckBox workendday;// 周末白班
	private CheckBox workendnight;// 周末晚班

	/**
	 * Shared by both the fetch and the submit request; it is configured once in onCreate before
	 * any request is sent.
	 */
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coach_settings);
		TitleBarView titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setTitle("教练设置");
		titleView.setCancel(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setSubmit("提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSetting();
			}
		});

		workday = (CheckBox) findViewById(R.id.workday);
		worknight = (CheckBox) findViewById(R.id.worknight);
		workendday = (CheckBox) findViewById(R.id.workendday);
		workendnight = (CheckBox) findViewById(R.id.workendnight);
		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);

		// Must run after the checkboxes are bound, because the callback ticks them.
		restoreSetting();
	}

	/**
	 * 拉取设置的时间
	 */
	private void restoreSetting() {
		CoachSetRequest quest = new CoachSetRequest();
		// With getTime set, requestData sends type "check" instead of work_time.
		quest.getTime = true;
		mLoad.load(quest, new ICallback() {

			@Override
			public void callback(boolean result, String data) {
				try {
					JSONObject json = new JSONObject(data);
					// Only code "00001" ticks any box; any other code, or unparsable data (the
					// catch swallows it), leaves the boxes unchanged.
					if ("00001".equals(json.getString("code"))) {// 正确
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// Values outside 1–4 fall through the switch; a non-numeric entry
							// throws and ends the loop, so later entries are not applied.
							int v = Integer.parseInt(array.getString(i));
							switch (v) {
							case 1:// 1表示周中白班 2表示周中晚班 3周末白班 4周末夜间
								workday.setChecked(true);
								break;
							case 2:
								worknight.setChecked(true);
								break;
							case 3:
								workendday.setChecked(true);
								break;
							case 4:
								workendnight.setChecked(true);
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 提交时间设置
	 */
	private void doSetting() {
		CoachSetRequest quest = new CoachSetRequest();
		// Codes are appended in the fixed order 1 to 4 with a trailing comma. For example, if
		// workday and workendnight are checked, this builds "1,4,", which the substring below
		// trims to "1,4".
		String work = "";
		if (workday.isChecked()) {
			work += "1,";
		}
		if (worknight.isChecked()) {
			work += "2,";
		}
		if (workendday.isChecked()) {
			work += "3,";
		}
		if (workendnight.isChecked()) {
			work += "4,";
		}
		// An empty string means no box is checked, so no request is sent and the user is prompted
		// instead.
		if (work.length() > 0) {
			// getTime stays false here, so requestData sends this value as work_time.
			quest.work_time = work.substring(0, work.length() - 1);
			mLoad.load(quest, new ICallback() {

				@Override
				public void callback(boolean result, String data) {
					try {
						JSONObject json = new JSONObject(data);
						if ("00001".equals(json.getString("code"))) {
							Toast.makeText(CoachSettingsActivity.this, "设置成功",
									Toast.LENGTH_LONG).show();
							// 记录新的授课时间
							CoachSettingsActivity.this
									.getSharedPreferences("EldaRixApp", MODE_PRIVATE)
									.edit()
									.putString("coach_setting", quest.work_time)
									.commit();
							CoachSettingsActivity.this.finish();
						} else {
							// Shows the server's msg; pressing OK closes the screen without saving
							// anything locally.
							new AlertDialog.Builder(CoachSettingsActivity.this)
									.setTitle(R.string.app_name)
									.setMessage(json.getString("msg"))
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}
					} catch (Exception e) {
						// Any failure to parse the reply lands here, and the screen stays open so
						// the user can submit again.
						Toast.makeText(CoachSettingsActivity.this, "网络错误",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Toast.makeText(this, "请选择授课时间", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CoachSettingsActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CoachSettingsActivity");
	}

	/**
	 * Both fetching and saving post to the same path, and getTime selects which body is built.
	 */
	class CoachSetRequest extends JSONRequest {

		String work_time;
		boolean getTime;

		CoachSetRequest() {
			setmRequestPath("/v1/coaches/setMyTime");
		}

		@Override
		public JSONObject requestData() {
			JSONObject object = new JSONObject();
			try {
				object.put("user_id", SportsApp.mAppInstance.getUserId());
				if (getTime) {
					object.put("type", "check");
				} else {
					object.put("work_time", work_time);
				}
			} catch (Exception e) {
			}
			// An exception while filling the object is swallowed, so the object returned may have
			// only some of its fields.
			return object;
		}
	}
}
