/*
 * Lets the user pick either a province/city/area location or a year/month/day birthday through
 * three rows that share one wheel picker; the "field_id" extra chooses which mode. Tapping a row
 * fills the wheel from the district database or a numeric range, and the wheel reports back
 * through onSelect, which writes the text, records the chosen District in mZone, clears the lower
 * rows and re-runs check to show or hide submit. Submit either returns the value to the caller
 * with result code 100 or, on first-time location setup, sends a profile update through Load,
 * whose callback copies the server's codes into the shared account profile. The three row
 * TextViews are the selection state itself; in birthday mode they hold year, month and day.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.WheelViewHelper;
import com.eldarix.happypingpang.oldandroid.adapter.DistrictWheelAdapter;
import com.eldarix.happypingpang.oldandroid.business.District;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestUpdateProfile;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.NumbericWheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives row taps through View.OnClickListener and wheel results through
 * ISelectListener.onSelect; the select id given to the wheel before show comes back in onSelect to
 * name the row.
 */
public class LocationActivity extends Activity implements View.OnClickListener,
		WheelViewHelper.ISelectListener {

	private static final String TAG = "LocationActivity";

	private TextView mTextView_Title;

	private TextView mTextView_Cancel;

	private TextView mTextView_Submit;

	private TextView mTextView_SettingTitle;

	private TextView mTextView_Province;

	private TextView mTextView_City;

	private TextView mTextView_Area;

	private WheelViewHelper mWheelViewHelper;

	private LinearLayout mLinearLayout_SelectProvince;

	private LinearLayout mLinearLayout_SelectCity;

	private LinearLayout mLinearLayout_SelectArea;

	private DistrictWheelAdapter mProvinceAdapter;

	/**
	 * Set true in initData when no zone was passed and the profile's province code finds no
	 * District; it shows submit from the start, hides cancel and makes back do nothing.
	 */
	private boolean mustShowSubmit = false;

	/**
	 * Ids handed to the wheel via setSelectId and returned in onSelect; they also pick the branch
	 * in onClick(int).
	 */
	private static final int SELECT_ID_PROVINCE = 2;

	private static final int SELECT_ID_CITY = 3;

	private static final int SELECT_ID_AREA = 4;

	/**
	 * Holds the District chosen for each level; onSubmit reads province.code and city.code, so
	 * both must be set before a location submit.
	 */
	private Zone mZone;

	private Load mLoad;

	/**
	 * Overwritten in initData by the "field_id" extra, which defaults to 0 when absent, so this
	 * initial value does not survive onCreate.
	 */
	private int mRequestCode = SELECT_ID_CITY;

	private static final int REQUEST_LOCATION_FOR_FIRST_TIME = 10;

	private static final int REQUEST_BIRTHDAY = 4;

	private NumbericWheelAdapter mYearAdapter;

	private NumbericWheelAdapter mMonthAdapter;

	private Activity mActivity;

	/**
	 * Calendar months start at 0, so this is added for display and subtracted on submit, e.g.
	 * Calendar.MONTH 0 is shown as "1".
	 */
	private static final int DIFF = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location);

		// Kept so the anonymous callback and helper calls can reach this Activity as a context.
		mActivity = this;

		init();
	}

	private void init() {
		findViews();

		setListeners();

		mWheelViewHelper = new WheelViewHelper(mActivity);
		mWheelViewHelper.setSelectListener(this);

		// Must run before setTitlebarState, because it sets mRequestCode and mustShowSubmit, which
		// that method reads.
		initData();

		setTitlebarState(mustShowSubmit);

		if (mRequestCode == REQUEST_BIRTHDAY) {
			mTextView_Submit.setText(R.string.sure);
		}
		// Opening this screen saves if_new_user as "false" in the account, whatever the user later
		// does here.
		AccountHelper helper = SportsApp.mAppInstance.mAccount;
		if (helper != null) {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("if_new_user", String.valueOf(false));
			helper.save(map);
		}
	}

	private void setPickProvince() {
		// The province list does not depend on other selections, so its adapter is built once and
		// reused on later taps.
		if (mProvinceAdapter == null) {
			List<District> itemInfos = DialogCityDB.getAllProInfoStr(mActivity);
			mProvinceAdapter = new DistrictWheelAdapter(itemInfos);
		}
		mWheelViewHelper.setAdapter(mProvinceAdapter);

		// Moves the wheel onto the province already shown, if any; onClick(int) reset it to item 0
		// just before this call.
		String txt = mTextView_Province.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = mProvinceAdapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				String itemInfo = mProvinceAdapter.getItem(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
	}

	private boolean setPickCity(String provinceStr) {
		// Children are looked up by mZone.province.code, not by the provinceStr argument, so
		// mZone.province must be set first.
		List<District> itemInfos = DialogCityDB.getItemInfoByParentCode(
				mActivity, mZone.province.code);

		// No cities under the stored province: all three rows are cleared and false tells
		// onClick(int) not to open the wheel.
		if (itemInfos.size() <= 0) {
			Toast.makeText(mActivity, R.string.select_province,
					Toast.LENGTH_SHORT).show();
			mTextView_Province.setText("");
			mTextView_City.setText("");
			mTextView_Area.setText("");
			return false;
		}

		DistrictWheelAdapter adapter = new DistrictWheelAdapter(itemInfos);
		mWheelViewHelper.setAdapter(adapter);

		String txt = mTextView_City.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = itemInfos.size();
			for (int i = 0; i < count; i++) {
				District itemInfo = itemInfos.get(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}

		return true;
	}

	private boolean setPickArea(String provinceStr, String cityStr) {
		String code = mZone.city.code;
		List<District> itemInfos = DialogCityDB.getItemInfoByParentCode(
				mActivity, code);
		// A city without sub-areas returns false with no message, so the wheel stays closed; check
		// treats such a city as complete without an area.
		if (itemInfos.size() <= 0) {
			return false;
		}
		DistrictWheelAdapter adapter = new DistrictWheelAdapter(itemInfos);
		mWheelViewHelper.setAdapter(adapter);

		String txt = mTextView_Area.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = itemInfos.size();
			for (int i = 0; i < count; i++) {
				District itemInfo = itemInfos.get(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
		return true;
	}

	public void setYearPick() {
		if (mYearAdapter == null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Built once with the current year and 1950 as its bounds; the year text lives in the
			// province row in birthday mode.
			mYearAdapter = new NumbericWheelAdapter(year, 1950);
		}
		mWheelViewHelper.setAdapter(mYearAdapter);

		// Birthday mode reuses the province row for the year, so that text picks the preselected
		// item.
		String txt = mTextView_Province.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = mYearAdapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				String itemInfo = mYearAdapter.getItem(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
	}

	public void setMonthPick() {
		if (mMonthAdapter == null) {
			// Month range 1 to 12, matched against the month text held in the city row.
			mMonthAdapter = new NumbericWheelAdapter(12, 1);
		}
		mWheelViewHelper.setAdapter(mMonthAdapter);

		String txt = mTextView_City.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = mMonthAdapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				String itemInfo = mMonthAdapter.getItem(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
	}

	public void setDayPick(int year, int month) {
		boolean isRunYear = false;
		// Gregorian leap rule: 2012 and 2000 are leap (divisible by 4, or by 400), 1900 is not
		// (divisible by 100 but not 400).
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			isRunYear = true;
		}
		NumbericWheelAdapter mDayAdapter;
		// February gets 29 or 28 days, months 1, 3, 5, 7, 8, 10 and 12 get 31, the rest 30; a new
		// adapter is built each time because the range depends on year and month.
		if (month == 2) {
			int maxDay = isRunYear ? 29 : 28;
			mDayAdapter = new NumbericWheelAdapter(maxDay, 1);
		} else if (month == 1 || month == 3 || month == 5 || month == 10
				|| month == 12 || month == 7 || month == 8) {
			mDayAdapter = new NumbericWheelAdapter(31, 1);
		} else {
			mDayAdapter = new NumbericWheelAdapter(30, 1);
		}
		mWheelViewHelper.setAdapter(mDayAdapter);

		// Day text lives in the area row; if it exceeds the new range, no item matches and the
		// wheel stays at item 0.
		String txt = mTextView_Area.getText().toString();
		if (txt != null && txt.length() > 0) {
			int count = mDayAdapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				String itemInfo = mDayAdapter.getItem(i);
				if (itemInfo.equals(txt)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
	}

	private void findViews() {

		// titlebar.
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);

		mLinearLayout_SelectProvince = (LinearLayout) findViewById(R.id.linear_province);
		mLinearLayout_SelectCity = (LinearLayout) findViewById(R.id.linear_city);
		mLinearLayout_SelectArea = (LinearLayout) findViewById(R.id.linear_area);

		// main.
		mTextView_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);
		mTextView_Province = (TextView) findViewById(R.id.tv_province);
		mTextView_City = (TextView) findViewById(R.id.tv_city);
		mTextView_Area = (TextView) findViewById(R.id.tv_area);

	}

	private void initData() {
		Intent intent = getIntent();
		// The caller's "field_id" chooses birthday mode (4), first-time location (10) or plain
		// location editing (any other value).
		mRequestCode = intent.getIntExtra("field_id", 0);
		if (mRequestCode == REQUEST_BIRTHDAY) {
			mTextView_Title.setText(R.string.birthday);
			mTextView_SettingTitle.setText(R.string.text_edit_birthday);
			mTextView_Province.setHint(R.string.select_year);
			mTextView_City.setHint(R.string.select_month);
			mTextView_Area.setHint(R.string.select_day);
			// Expected as yyyy-MM-dd; a parse failure is only logged and the three rows stay empty
			// with their hints.
			String birthday = intent.getStringExtra("field_value");
			if (!UnKnownValue.ifUnknown(birthday)) {
				Date date = null;

				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = simpleDate.parse(birthday);
				} catch (ParseException e) {
					LocalLog.e(TAG, "date format exception ,birthday = "
							+ birthday, e);
				}
				if (date != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					mTextView_Province.setText(String.valueOf(calendar
							.get(Calendar.YEAR)));
					// DIFF turns the zero-based Calendar month into 1 to 12 for display.
					mTextView_City.setText(String.valueOf(calendar
							.get(Calendar.MONTH) + DIFF));
					mTextView_Area
							.setText(String.valueOf(calendar
									.get(Calendar.DAY_OF_MONTH)));
				}
			}
		} else {
			mTextView_Title.setText(R.string.location_setting);
			mTextView_SettingTitle.setText(R.string.text_edit_location);

			// Caller may pass a Zone; otherwise one is built from the current profile's state,
			// city and zone codes.
			Zone zone = (Zone) getIntent().getSerializableExtra("data");

			String title1 = getIntent().getStringExtra("title1");
			String title2 = getIntent().getStringExtra("title2");

			if (TextUtils.isEmpty(title2)) {
				mTextView_SettingTitle.setText(R.string.text_edit_location);
			} else {
				mTextView_SettingTitle.setText(title2);
			}

			// 城市选择
			if (TextUtils.isEmpty(title1)) {
				mTextView_Title.setText(R.string.location_setting);
			} else {
				mTextView_Title.setText(title1);
			}

			// 设置 状态/城市/地区
			if (zone == null) {
				zone = new Zone();
				Profile p = SportsApp.mAppInstance.mAccount.mUser.profile;
				zone.province = DialogCityDB.getItemInfoByCode(mActivity, p.state);
				zone.city = DialogCityDB.getItemInfoByCode(mActivity, p.city);
				zone.area = DialogCityDB.getItemInfoByCode(mActivity, p.zone);

				// No province resolved from the profile means no location was ever set, so the
				// screen forces the user to submit.
				mustShowSubmit = zone.province == null ? true : false;
			}

			// The area row is filled whenever an area exists, while city and province also require
			// a non-null code.
			if (zone.area != null) {
				mTextView_Area.setText(zone.area.district);
			}
			if (zone.city != null && zone.city.code != null) {
				mTextView_City.setText(zone.city.district);
			}
			if (zone.province != null && zone.province.code != null) {
				mTextView_Province.setText(zone.province.district);
			}

			// mZone is assigned only in location mode and stays null in birthday mode.
			mZone = zone;

		}
	}

	private void setListeners() {
		// The same listener serves five views; onClick(View) tells them apart by identity.
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);

		mLinearLayout_SelectProvince.setOnClickListener(this);
		mLinearLayout_SelectCity.setOnClickListener(this);
		mLinearLayout_SelectArea.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onClick(View view) {
		// Row taps are turned into select ids so one method can prepare the wheel for each level.
		if (view == mTextView_Submit) {
			onSubmit();
		} else if (view == mTextView_Cancel) {
			onBackPressed();
		} else if (view == mLinearLayout_SelectProvince) {
			onClick(SELECT_ID_PROVINCE);
		} else if (view == mLinearLayout_SelectCity) {
			onClick(SELECT_ID_CITY);
		} else if (view == mLinearLayout_SelectArea) {
			onClick(SELECT_ID_AREA);
		}
	}

	private void onClick(int selectId) {
		String label = "";
		boolean needShow = true;

		// Reset to the first item before swapping adapters; the pick methods may then move it to
		// the matching entry.
		mWheelViewHelper.setWheelViewCurrentItem(0, false);

		// The area/day row opens only when both upper rows have text; otherwise the tap is ignored
		// silently.
		if (selectId == SELECT_ID_AREA) {
			String province = mTextView_Province.getText().toString();
			String city = mTextView_City.getText().toString();
			if (province != null && province.length() > 0 && city != null
					&& city.length() > 0) {
				if (mRequestCode == REQUEST_BIRTHDAY) {
					// In birthday mode the row texts are numbers written by the numeric wheels,
					// parsed here to size the day range.
					int year = Integer.parseInt(province);
					int month = Integer.parseInt(city);
					setDayPick(year, month);
					label = "请选择日";
				} else {
					// needShow becomes false when the city has no sub-areas, so the wheel is not
					// shown.
					needShow = setPickArea(province, city);
					label = "请选择区域";
				}
			} else {
				return;
			}
		} else if (selectId == SELECT_ID_CITY) {
			String province = mTextView_Province.getText().toString();
			if (province != null && province.length() > 0) {

				if (mRequestCode == REQUEST_BIRTHDAY) {
					setMonthPick();
					label = "请选择月";
				} else {
					// Returns false and clears the rows if the province has no cities.
					needShow = setPickCity(province);
					label = "请选择城市";
				}
			} else {
				return;
			}
		} else if (selectId == SELECT_ID_PROVINCE) {
			if (mRequestCode == REQUEST_BIRTHDAY) {
				setYearPick();
				label = "请选择年";
			} else {
				setPickProvince();
				label = "请选择省份";
			}
		}

		// The select id is set before show so onSelect can route the chosen text back to the right
		// row.
		if (needShow) {
			mWheelViewHelper.setSelectId(selectId);
			mWheelViewHelper.show(label);
		}
	}

	private void setTitlebarState(boolean valid) {
		// Submit is visible only when valid is true, i.e. check found complete and changed input,
		// or mustShowSubmit at startup.
		if (valid) {
			mTextView_Submit.setVisibility(View.VISIBLE);
		} else {
			mTextView_Submit.setVisibility(View.INVISIBLE);
		}

		// Forced setup (mustShowSubmit) and first-time mode both hide cancel, matching
		// onBackPressed ignoring back in those states.
		mTextView_Cancel
				.setVisibility(mustShowSubmit == true ? View.INVISIBLE
						: View.VISIBLE);

		if (mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
			mTextView_Cancel.setVisibility(View.INVISIBLE);
		}
	}

	public void onSubmit() {
		// check(true) shows a toast for the first missing or unchanged field and blocks the
		// submit.
		if (!check(true)) {
			return;
		}
		String strProvince = mTextView_Province.getText().toString();
		String strCity = mTextView_City.getText().toString();
		String strArea = mTextView_Area.getText().toString();

		if (mRequestCode == REQUEST_BIRTHDAY) {
			int year = Integer.parseInt(strProvince);
			// Subtracts 1 for Calendar's zero-based months, so a shown "3" becomes 2, which is
			// March.
			int month = Integer.parseInt(strCity) - 1;
			int day = Integer.parseInt(strArea);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);

			// Hours and minutes stay at the current time, so only a date after today is rejected.
			if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
				Toast.makeText(mActivity, "选择日期大于当前日期", Toast.LENGTH_LONG).show();
				return;
			}
			String strTime = DateFormat.format("yyyy-MM-dd", calendar)
					.toString();
			Intent intent = getIntent();
			intent.putExtra("field_value", strTime);
			// Result code 100 with "field_value" is what the caller receives for both birthday and
			// plain location edits.
			setResult(100, intent);
			finish();
		} else {
			final Profile profile = new Profile();
			// Province and city are required; the area is optional because check accepts cities
			// with no sub-areas.
			profile.state = mZone.province.code;
			profile.city = mZone.city.code;
			if (mZone.area != null)
				profile.zone = mZone.area.code;

			// The Load helper and its progress dialog texts are created once and reused on
			// repeated submits.
			if (mLoad == null) {
				mLoad = new Load(mActivity);
				Resources resources = mActivity.getResources();
				String sPleaseWaitTitle = resources
						.getString(R.string.please_wait);
				String sPleaseWaitSubmit = resources
						.getString(R.string.updating_my_location);
				mLoad.setProgressTitle(sPleaseWaitTitle);
				mLoad.setProgressMessage(sPleaseWaitSubmit);
				mLoad.setProgressDialogVisiility(true);
				mLoad.ifShowToast(false);
			}

			// Only first-time setup talks to the server here; other location edits hand mZone back
			// for the caller to save.
			if (mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
				RequestUpdateProfile requestUpdateProfile = new RequestUpdateProfile();
				requestUpdateProfile.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
				requestUpdateProfile.mProfile = profile;
				mLoad.load(requestUpdateProfile, mLocationCallback);
			} else {
				Intent intet = getIntent();
				intet.putExtra("field_value", mZone);
				setResult(100, intet);
				finish();
			}
		}
	}

	/**
	 * Compares the province row with the profile's stateText, or in birthday mode with the year
	 * from the stored birthday Date's getYear(); an empty row focuses it and counts as unchanged.
	 */
	private boolean ifProviceEdited() {
		String strProvince = mTextView_Province.getText().toString();
		String stateText = SportsApp.mAppInstance.mAccount.mUser.profile.stateText;

		if (mRequestCode == REQUEST_BIRTHDAY) {
			if (SportsApp.mAppInstance.mAccount.mUser.profile.birthday != null)
				stateText = String
						.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday
								.getYear());
		}

		if (strProvince != null && strProvince.length() > 0) {
			return !strProvince.equalsIgnoreCase(stateText);
		} else {
			mTextView_Province.requestFocus();
			return false;
		}
	}

	/**
	 * Same pattern for the city row, using cityText, or in birthday mode the stored Date's
	 * getMonth() plus DIFF.
	 */
	private boolean ifCityEdited() {
		String strCity = mTextView_City.getText().toString();
		String cityText = SportsApp.mAppInstance.mAccount.mUser.profile.cityText;

		if (mRequestCode == REQUEST_BIRTHDAY) {
			if (SportsApp.mAppInstance.mAccount.mUser.profile.birthday != null)
				cityText = String
						.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday
								.getMonth() + DIFF);
		}

		if (strCity != null && strCity.length() > 0) {
			return !strCity.equalsIgnoreCase(cityText);
		} else {
			mTextView_City.requestFocus();
			return false;
		}
	}

	/**
	 * Same pattern for the area row; in birthday mode the reference is the stored Date's
	 * getDate(), its day of month.
	 */
	private boolean ifZoneEdited() {
		String strArea = mTextView_Area.getText().toString();
		String zoneText = SportsApp.mAppInstance.mAccount.mUser.profile.cityText;

		if (mRequestCode == REQUEST_BIRTHDAY) {
			if (SportsApp.mAppInstance.mAccount.mUser.profile.birthday != null)
				zoneText = String
						.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday
								.getDate());
		}

		if (strArea != null && strArea.length() > 0) {
			return !strArea.equalsIgnoreCase(zoneText);
		} else {
			mTextView_Area.requestFocus();
			return false;
		}
	}

	/**
	 * Returns true only when every required row is filled and at least one differs from the
	 * profile; showMessage false lets onSelect reuse it silently to drive the submit button.
	 */
	public boolean check(boolean showMessage) {
		String strProvince = mTextView_Province.getText().toString();
		String strCity = mTextView_City.getText().toString();
		String strArea = mTextView_Area.getText().toString();

		if (strProvince != null && strProvince.length() > 0) {
			boolean editProfile = false;

			// Edits are checked top-down and later checks run only while nothing has changed yet.
			if (ifProviceEdited()) {
				editProfile = true;
			}

			if (strCity != null && strCity.length() > 0) {
				if (!editProfile) {
					// 如果省份没有编辑，就要看看城市是否编辑过
					editProfile = ifCityEdited();
				}

				// An empty area is allowed only in location mode when the city has no children in
				// the district database.
				if (strArea == null || strArea.length() <= 0) {

					mTextView_Area.requestFocus();
					boolean itemsIsEmpty = false;

					int toastId = R.string.select_area;
					if (mRequestCode == REQUEST_BIRTHDAY) {
						toastId = R.string.select_day;
					} else {
						if (mZone != null && mZone.city != null) {

							String code = mZone.city.code;
							if (!TextUtils.isEmpty(code)) {
								List<District> itemInfos = DialogCityDB
										.getItemInfoByParentCode(mActivity, code);
								// A city with zero sub-areas sets itemsIsEmpty, so no toast is
								// shown and the check carries on with an empty area.
								if (itemInfos != null && itemInfos.size() == 0) {
									itemsIsEmpty = true;
								}

							}
						}
					}

					if (!itemsIsEmpty && showMessage) {
						Toast.makeText(mActivity, toastId, Toast.LENGTH_SHORT)
								.show();
					}

					// 没有下属区域的城市不需要选择区域
					if (!itemsIsEmpty) {
						return false;
					}
				}

				if (!editProfile) {
					editProfile = ifZoneEdited();
				}

				// Even if a field changed, input equal to the stored profile is treated as
				// "nothing to update" and rejected.
				Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
				if (mRequestCode == REQUEST_BIRTHDAY) {
					if (profile.birthday != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(profile.birthday);
						int year = Integer.parseInt(strProvince);
						int month = Integer.parseInt(strCity) - 1;
						int day = Integer.parseInt(strArea);
						// Compared field by field with Calendar values, using the same minus-one
						// month as onSubmit.
						if (year == calendar.get(Calendar.YEAR)
								&& month == calendar.get(Calendar.MONTH)
								&& day == calendar.get(Calendar.DAY_OF_MONTH)) {
							if (showMessage) {
								Toast.makeText(mActivity,
										R.string.message_nothing_update,
										Toast.LENGTH_SHORT).show();
							}
							return false;
						}
					}
				} else if (strProvince.equals(profile.stateText)
						&& strCity.equals(profile.cityText)
						&& strArea.equals(profile.zoneText)) {
					if (showMessage) {
						Toast.makeText(mActivity,
								R.string.message_nothing_update,
								Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				return editProfile;
			} else {
				mTextView_City.requestFocus();

				int toastId = R.string.select_city;
				if (mRequestCode == REQUEST_BIRTHDAY) {
					toastId = R.string.select_month;
				}

				if (showMessage) {
					Toast.makeText(mActivity, toastId, Toast.LENGTH_SHORT)
							.show();
				}

				return false;
			}
		} else {
			mTextView_Province.requestFocus();

			int toastId = R.string.select_province;
			if (mRequestCode == REQUEST_BIRTHDAY) {
				toastId = R.string.select_year;
			}

			if (showMessage) {
				Toast.makeText(mActivity, toastId, Toast.LENGTH_SHORT).show();
			}

			return false;
		}
	}

	/**
	 * Back is ignored in forced setup and first-time mode; otherwise it first closes an open wheel
	 * before leaving.
	 */
	public void onBackPressed() {
		if (mustShowSubmit) {

		} else if (mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {

		} else {
			if (mWheelViewHelper.getVisibility() == View.VISIBLE) {
				mWheelViewHelper.hide();
			} else {
				super.onBackPressed();
			}
		}
	}

	public void onSelect(int selectId, String txt) {
		if (selectId == SELECT_ID_AREA) {

			// In location mode, the wheel's current index is mapped back to the District object in
			// the adapter.
			mTextView_Area.setText(txt);
			if (mRequestCode != REQUEST_BIRTHDAY) {
				if (mZone == null) {
					mZone = new Zone();
				}
				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					DistrictWheelAdapter districtWheelView = (DistrictWheelAdapter) adapter;
					int index = mWheelViewHelper.getCurrentItemIndex();
					mZone.area = districtWheelView.getItemObject(index);
				}
			}
		} else if (selectId == SELECT_ID_CITY) {

			String strCity = mTextView_City.getText().toString();
			mTextView_City.setText(txt);
			// Picking a different city clears the area text and mZone.area, because the old area
			// belongs to another city.
			if (strCity == null || strCity.length() <= 0
					|| !txt.equals(strCity)) {
				mTextView_Area.setText("");
				if (mZone != null) {
					mZone.area = null;
				}
			}
			if (mRequestCode != REQUEST_BIRTHDAY) {
				if (mZone == null) {
					mZone = new Zone();
				}
				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					DistrictWheelAdapter districtWheelView = (DistrictWheelAdapter) adapter;
					int index = mWheelViewHelper.getCurrentItemIndex();
					mZone.city = districtWheelView.getItemObject(index);
				}
			}
		} else if (selectId == SELECT_ID_PROVINCE) {

			String strProvince = mTextView_Province.getText().toString();
			mTextView_Province.setText(txt);
			// Picking a different province clears the city and area texts.
			if (strProvince == null || strProvince.length() <= 0
					|| !txt.equals(strProvince)) {
				mTextView_City.setText("");
				mTextView_Area.setText("");
			}
			if (mRequestCode != REQUEST_BIRTHDAY) {
				if (mZone == null) {
					mZone = new Zone();
				}

				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					DistrictWheelAdapter districtWheelView = (DistrictWheelAdapter) adapter;
					int index = mWheelViewHelper.getCurrentItemIndex();
					mZone.province = districtWheelView.getItemObject(index);
				}
			}
		}

		// Re-validates silently after every pick so submit appears only once input is complete and
		// changed.
		setTitlebarState(check(false));
	}

	private ICallback mLocationCallback = new ICallback() {

		// On success the row texts and the server's codes are copied into the shared profile; a
		// JSON problem is only logged and the navigation below still runs.
		public void callback(boolean isSuccess, String result) {
			if (isSuccess) {
				Toast.makeText(mActivity, R.string.update_location_success,
						Toast.LENGTH_SHORT).show();
				try {
					JSONObject jsonObject = new JSONObject(result);
					jsonObject = jsonObject.optJSONObject("user");
					jsonObject = jsonObject.optJSONObject("profile");
					Profile profile = Profile.createFromJson(jsonObject);

					String sProvince = mTextView_Province.getText().toString();
					String sCiy = mTextView_City.getText().toString();
					String sArea = mTextView_Area.getText().toString();
					Profile p = SportsApp.mAppInstance.mAccount.mUser.profile;
					p.cityText = sCiy;
					p.stateText = sProvince;
					p.zoneText = sArea;
					p.zone = profile.zone;
					p.state = profile.state;
					p.city = profile.city;

				} catch (Exception e) {
					LocalLog.e(TAG, "exception", e);
				}

				// A "will_back" extra makes the screen return RESULT_OK to its caller instead of
				// navigating on.
				if (getIntent().getBooleanExtra("will_back", false)) {
					setResult(RESULT_OK);
					finish();
				} else if (mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
					// First-time setup starts the main page with CLEAR_TOP and NEW_TASK; this
					// branch does not call finish itself.
					Intent intent = CommonIntent.url("eldarix://hpp/");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 调用主页面
					startActivity(intent);
				} else {
					finish();
				}

			} else {
				// On failure a dialog is shown and the screen stays open, so the user can submit
				// again.
				SubmitDialogHelper.getDialog(mActivity, R.string.alert,
						R.string.message_submit_fail, null).show();
			}
		}

	};

}
