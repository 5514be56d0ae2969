/*
 * Lets the user edit either a birthday or a province/city/area location through the same three
 * tappable rows and one shared wheel picker. The "field_id" intent extra chooses the mode.
 * initData fills the rows from the intent or from the stored profile. A row click loads the
 * matching list into WheelViewHelper and shows it, and onSelect writes the pick back into the row
 * and, in location mode, into mZone. After every pick, check(false) decides whether Submit is
 * shown. onSubmit either returns the value to the caller with result code 100 or, in first-time
 * mode, sends it to the server through Load and mLocationCallback.
 */
package com.eldarix.happypingpang.android.activities.user;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.activities.utils.WheelViewHelper;
import com.eldarix.happypingpang.android.adapter.DistrictWheelAdapter;
import com.eldarix.happypingpang.android.business.District;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.RequestUpdateProfile;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.business.Zone;
import com.eldarix.happypingpang.android.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.wheelview.NumbericWheelAdapter;
import com.eldarix.happypingpang.android.widget.wheelview.WheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocationActivity extends Activity implements View.OnClickListener, WheelViewHelper.ISelectListener{
	private static final String TAG = "LocationActivity";
	private Activity mActivity;
	
	private static final int DIFF = 1;
	
	/**
	 * Ids handed to the wheel helper with setSelectId and passed back in onSelect, telling which
	 * row a pick belongs to; they are only compared with each other, never with request codes.
	 */
	private static final int SELECT_ID_PROVINCE = 2;
	private static final int SELECT_ID_CITY = 3;
	private static final int SELECT_ID_AREA = 4;
	
	/**
	 * Value of the "field_id" extra that switches every method into birthday mode, where the
	 * province, city and area rows hold year, month and day.
	 */
	private static final int REQUEST_BIRTHDAY = 4;
	
	private WheelViewHelper mWheelViewHelper;
	private TextView mTextView_Cancel;
	private TextView mTextView_Title;
	private TextView mTextView_Submit;
	
	private LinearLayout mLinearLayout_SelectProvince;
	private LinearLayout mLinearLayout_SelectCity;
	private LinearLayout mLinearLayout_SelectArea;
	
	private TextView mTextView_SettingTitle;

	private TextView mTextView_Province;
	private TextView mTextView_City;
	private TextView mTextView_Area;

	/**
	 * Built from the database on first use and reused on later province clicks, like the year and
	 * month adapters below.
	 */
	private DistrictWheelAdapter mProvinceAdapter;
	private NumbericWheelAdapter mYearAdapter;
	private NumbericWheelAdapter mMonthAdapter;

	/**
	 * Set to 3 by the instance initializer, then replaced in initData by the "field_id" extra,
	 * which defaults to 0.
	 */
	private int mRequestCode;
	
	/**
	 * Province, city and area District objects picked so far in location mode; setPickCity and
	 * setPickArea read its codes, and onSubmit turns them into a Profile or returns the whole
	 * object.
	 */
	private Zone mZone;
	
	/**
	 * Created on the first location submit and kept, so later submits reuse the same progress
	 * dialog setup.
	 */
	private Load mLoad;
	
	/**
	 * True when no zone came in the intent and the stored state code finds no province; it shows
	 * Submit from the start and disables Cancel and back.
	 */
	private boolean mustShowSubmit = false;
	
	/**
	 * First-time location mode: the choice is uploaded directly, and back and Cancel are disabled.
	 */
	private static final int REQUEST_LOCATION_FOR_FIRST_TIME = 10;
	{
		mRequestCode = 3;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.location);
		mActivity = this;
		init();
	}
	
	/**
	 * Order matters: views must be found before listeners and data are set, and setTitlebarState
	 * must run after initData because it reads mustShowSubmit and mRequestCode, which are filled
	 * there.
	 */
	private void init() {
		findViews();
		setListeners();
		mWheelViewHelper = new WheelViewHelper(mActivity);
		mWheelViewHelper.setSelectListener(this);
		initData();
		setTitlebarState(mustShowSubmit);
		if(mRequestCode == REQUEST_BIRTHDAY) {
			mTextView_Submit.setText(R.string.sure);
		}
		//标记为非新用户
		AccountHelper account = SportsApp.mAppInstance.mAccount;
		// Each time this screen opens, the account's "if_new_user" flag is saved as "false";
		// nothing is saved when there is no account.
		if (account != null) {			
			Map<String,String> map = new HashMap<String, String>();
			map.put("if_new_user", String.valueOf(false));
			account.save(map);
		}
	}
	
	
	
	/**
	 * Shows all provinces and, if the province row already has text, scrolls the wheel to the
	 * entry equal to it; with an empty row the wheel stays at item 0, where onClick put it.
	 */
	private void setPickProvince() {
		if(mProvinceAdapter==null) {
			List<District> pros=DialogCityDB.getAllProInfoStr(mActivity);
			mProvinceAdapter = new DistrictWheelAdapter(pros);
		}
		this.mWheelViewHelper.setAdapter(mProvinceAdapter);	
		
		String current = mTextView_Province.getText().toString();
		if(current==null || current.length()<=0) {
			return;
		}
		final int size = mProvinceAdapter.getItemsCount();
		for(int i=0; i<size; i++) {
			if(mProvinceAdapter.getItem(i).equals(current)) {
				mWheelViewHelper.setWheelViewCurrentItem(i, false);
				break;
			}
		}
	}
	
	/**
	 * Looks up cities by the code stored in mZone.province. With no cities it warns, clears all
	 * three rows and returns false so onClick keeps the wheel hidden; otherwise it shows them and
	 * preselects the entry matching the city row.
	 */
	private boolean setPickCity(String province) {
		boolean result = true;
		final String code = mZone.province.code;
		final List<District> cities = DialogCityDB.getItemInfoByParentCode(mActivity,code);
		if (cities.size() <= 0 ) {
			result = false;
			Toast.makeText(mActivity, R.string.select_province, Toast.LENGTH_SHORT).show();
			this.mTextView_Province.setText("");
			this.mTextView_City.setText("");
			this.mTextView_Area.setText("");
		} else {
			DistrictWheelAdapter adapter = new DistrictWheelAdapter(cities);
			mWheelViewHelper.setAdapter(adapter);
			
			String current = mTextView_City.getText().toString();
			if(current==null || current.length()<=0) {
				return result;
			}
			final int size = cities.size();
			for(int i=0; i<size; i++) {
				final District dis = cities.get(i);
				if(dis.equals(current)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Looks up areas by mZone.city's code; an empty result returns false with no message and no
	 * row changes, so the wheel is not shown.
	 */
	private boolean setPickArea(String province, String city) {
		boolean result = true;
		String code = mZone.city.code;
		final List<District> areas = DialogCityDB.getItemInfoByParentCode(mActivity,code);
		if (areas.size() <= 0 ){
			result = false;
		} else {
			DistrictWheelAdapter adapter = new DistrictWheelAdapter(areas);
			mWheelViewHelper.setAdapter(adapter);
			
			String current = mTextView_Area.getText().toString();
			if(current==null || current.length()<=0) {
				return result;
			}
			final int size = areas.size();
			for(int i=0; i<size; i++) {
				if(areas.get(i).equals(current)) {
					mWheelViewHelper.setWheelViewCurrentItem(i, false);
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 *  生日
	 */
	public void setYearPick(){
		// The year list is built once from the current year and 1950, and the year lives in the
		// province row, so that row's text is what gets preselected.
		if (mYearAdapter==null) {
			Calendar c = Calendar.getInstance();
			mYearAdapter = new NumbericWheelAdapter(c.get(Calendar.YEAR),1950);
		}
		mWheelViewHelper.setAdapter(mYearAdapter);
		String current = mTextView_Province.getText().toString();
		if(current==null || current.length()<=0) {
			return;
		}
		final int size = mYearAdapter.getItemsCount();
		for(int i=0; i<size; i++) {
			if(mYearAdapter.getItem(i).equals(current)) {
				mWheelViewHelper.setWheelViewCurrentItem(i, false);
				break;
			}
		}
	}
	/**
	 * Months 1 to 12, built once; the current month is read from the city row.
	 */
	public void setMonthPick(){
		if(mMonthAdapter==null){
			mMonthAdapter = new NumbericWheelAdapter(12,1);
		}
		mWheelViewHelper.setAdapter(mMonthAdapter);
		String current = this.mTextView_City.getText().toString();
		if(current==null || current.length()<=0) {
			return;
		}
		final int size= mMonthAdapter.getItemsCount();
		for(int i = 0;i<size;i++){
			if(mMonthAdapter.getItem(i).equals(current)){
				mWheelViewHelper.setWheelViewCurrentItem(i,false);
				break;
			}
		}
			
	}
	/**
	 * Rebuilt on every day click because its length depends on the year and month rows; the day
	 * row's text is then preselected.
	 */
	public void setDayPick(int year, int month){
		NumbericWheelAdapter adapter=null;
		
		boolean ifLeapYear = false;
		// Gregorian rule: 2024 and 2000 are leap years and 1900 is not, so their Februaries get
		// 29, 29 and 28 days.
		if(year%4==0 && year%100!=0 || year%400==0) {
			ifLeapYear = true;
		}
		//判断大小月及是否闰年,用来确定"日"的数据
		if(month==2) {
			adapter = new NumbericWheelAdapter(ifLeapYear?29:28, 1);
		} else {
			// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days; every other value, including ones
			// outside 1 to 12, falls to 30.
			switch(month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				adapter = new NumbericWheelAdapter(31, 1);
				break;
			default:
				adapter = new NumbericWheelAdapter(30, 1);
			}
		}
		if (adapter!=null){
			mWheelViewHelper.setAdapter(adapter);
			String current = this.mTextView_Area.getText().toString();
			if(current==null || current.length()<=0) {
				return;
			}
			final int size= adapter.getItemsCount();
			for(int i = 0;i<size;i++){
				if(adapter.getItem(i).equals(current)){
					mWheelViewHelper.setWheelViewCurrentItem(i,false);
					break;
				}
			}
		}
	}
	/**
	 * first init the view findview 
	 */
	private void findViews(){
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		this.mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		this.mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		
		this.mLinearLayout_SelectProvince = (LinearLayout) findViewById(R.id.linear_province);
		this.mLinearLayout_SelectCity = (LinearLayout) findViewById(R.id.linear_city);
		this.mLinearLayout_SelectArea = (LinearLayout) findViewById(R.id.linear_area);
		
		this.mTextView_SettingTitle = (TextView) this.findViewById(R.id.tv_setting_title);
		
		this.mTextView_Province = (TextView) findViewById(R.id.tv_province);
		this.mTextView_City = (TextView) findViewById(R.id.tv_city);
		this.mTextView_Area = (TextView) findViewById(R.id.tv_area);
	}
	/**
	 * Reads "field_id" into mRequestCode and fills the rows. In birthday mode they come from a
	 * "yyyy-MM-dd" "field_value"; otherwise from a Zone in "data" or, if that is absent, from the
	 * codes in the stored profile.
	 */
	private void initData() {
		final Intent intent = this.getIntent();
		int requestCode = intent.getIntExtra("field_id",0);
		mRequestCode = requestCode;
		if(requestCode == REQUEST_BIRTHDAY) {
			mTextView_Title.setText(R.string.birthday);
			mTextView_SettingTitle.setText(R.string.text_edit_birthday);
			mTextView_Province.setHint(R.string.select_year);
			mTextView_City.setHint(R.string.select_month);
			mTextView_Area.setHint(R.string.select_day);
			String birthdayStr = intent.getStringExtra("field_value");
			// An unknown value, or a string that fails to parse, leaves all three rows empty so
			// only their hints show.
			if(!UnKnownValue.ifUnknown(birthdayStr)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date birthday = null;
				try {
					birthday = sdf.parse(birthdayStr);
				} catch(ParseException e) {
					LocalLog.e(TAG, "date format exception ,birthday = " + birthdayStr, e);
				}
				if(birthday==null) {
					return;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(birthday);
				mTextView_Province.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				// Calendar months are zero-based, so a stored "1990-03-15" shows as 1990, 3 and
				// 15.
				mTextView_City.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
				mTextView_Area.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			}
		} else {
			mTextView_Title.setText(R.string.location_setting);
			mTextView_SettingTitle.setText(R.string.text_edit_location);
			
			Zone localZone = (Zone) this.getIntent().getSerializableExtra("data");
			
			String title1 = this.getIntent().getStringExtra("title1");
			String title2 = this.getIntent().getStringExtra("title2");
			if(TextUtils.isEmpty(title2)) {
				mTextView_SettingTitle.setText(R.string.text_edit_location);
			} else {
				mTextView_SettingTitle.setText(title2);
			}
			if(TextUtils.isEmpty(title1)) {
				mTextView_Title.setText(R.string.location_setting);
			} else {
				mTextView_Title.setText(title1);
			}
			// Without a passed zone, each profile code is looked up in the area database; if the
			// state code finds no province, mustShowSubmit is set.
			if(localZone==null) {
				localZone = new Zone();
				User user = SportsApp.mAppInstance.mAccount.mUser;
				Profile profile = user.profile;
				District province = DialogCityDB.getItemInfoByCode(mActivity, profile.state);
				localZone.province = province;
				District city = DialogCityDB.getItemInfoByCode(mActivity, profile.city);
				localZone.city = city;
				District area = DialogCityDB.getItemInfoByCode(mActivity, profile.zone);
				localZone.area = area;
				mustShowSubmit = localZone.province==null;
			}
			// Rows stay empty for parts that are missing, while mZone keeps whatever was found.
			if(localZone.area!=null)
				this.mTextView_Area.setText(localZone.area.district);
			if(localZone.city!=null && localZone.city.code != null)
				this.mTextView_City.setText(localZone.city.district);
			if(localZone.province!=null && localZone.province.code!=null)
				this.mTextView_Province.setText(localZone.province.district);
			mZone = localZone;
		}
	}
	private void setListeners() {
		this.mTextView_Cancel.setOnClickListener(this);
		this.mTextView_Submit.setOnClickListener(this);
		
		this.mLinearLayout_SelectProvince.setOnClickListener(this);
		this.mLinearLayout_SelectCity.setOnClickListener(this);
		this.mLinearLayout_SelectArea.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * The title bar buttons and the three rows share this listener; row clicks are mapped to the
	 * select ids and handled by the int overload.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTextView_Submit) {
			onSubmit();
		} else if (v == mTextView_Cancel) {
			onBackPressed();
		} else if(v == mLinearLayout_SelectProvince){
			onClick(LocationActivity.SELECT_ID_PROVINCE);
		} else if (v == mLinearLayout_SelectCity) {
			onClick(LocationActivity.SELECT_ID_CITY);
		}else if(v==mLinearLayout_SelectArea) {
			onClick(LocationActivity.SELECT_ID_AREA);
		}
	}
	
	/**
	 * Scrolls the wheel to item 0 first, so a list with no preselected match starts at the top. A
	 * lower row does nothing until the rows above it have text, and the wheel opens only when the
	 * picker setter reports data through ifShow.
	 */
	private void onClick(int id) {
		mWheelViewHelper.setWheelViewCurrentItem(0, false);
		boolean ifShow = true;
		String title = "";
		if(id == LocationActivity.SELECT_ID_AREA) {
			final String code = this.mTextView_Province.getText().toString();
			final String city = this.mTextView_City.getText().toString();
			if(code==null || code.length()<=0 || city==null || city.length()<=0) {
				return;
			}
			// In birthday mode the first two rows hold numbers from the wheels; for example "2024"
			// and "2" produce a 29-day list.
			if(mRequestCode==REQUEST_BIRTHDAY) {
				final int year = Integer.parseInt(code);
				final int month = Integer.parseInt(city);
				//根据年月设置日期对应值
				setDayPick(year, month);
				title = "请选择日";
			} else {
				ifShow = setPickArea(code, city);
				title = "请选择区域";
			}
		} else if (id == LocationActivity.SELECT_ID_CITY) {
			String code = this.mTextView_Province.getText().toString();
			if(code==null || code.length()<=0) {
				return;
			}
			if(mRequestCode==REQUEST_BIRTHDAY) {
				//设置月份选项
				setMonthPick();
				title = "请选择月";
			} else {
				ifShow = setPickCity(code);
				title = "请选择城市";
			}
		} else if (id == LocationActivity.SELECT_ID_PROVINCE){
			if(mRequestCode == REQUEST_BIRTHDAY) {
				setYearPick();
				title = "请选择年";
			} else {
				setPickProvince();	
				title = "请选择省份";
			}
		}
		if(ifShow) {
			mWheelViewHelper.setSelectId(id);
			mWheelViewHelper.show(title);
		}
	}
	
	/**
	 * Submit follows canSubmit, while Cancel is hidden whenever mustShowSubmit is set or the
	 * screen runs in first-time mode, whatever canSubmit is.
	 */
	private void setTitlebarState(boolean canSubmit) {
		if(canSubmit) {
			this.mTextView_Submit.setVisibility(View.VISIBLE);
		} else {
			this.mTextView_Submit.setVisibility(View.INVISIBLE);
		}
		this.mTextView_Cancel.setVisibility(mustShowSubmit ?View.INVISIBLE : View.VISIBLE);
		if(mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
			this.mTextView_Cancel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs check(true) first, so nothing is returned or sent unless every required row is filled
	 * and something differs from the stored profile; each refusal is explained by a toast.
	 */
	public void onSubmit() {
		if(!check(true)) {
			return;
		}
		final String province = this.mTextView_Province.getText().toString();
		final String city = this.mTextView_City.getText().toString();
		final String area = this.mTextView_Area.getText().toString();
		if(mRequestCode==REQUEST_BIRTHDAY) {
			int year = Integer.parseInt(province);
			// Subtracts 1 for Calendar's zero-based months: rows 1990, 3 and 15 give MONTH 2.
			int month = Integer.parseInt(city) -1;
			int day = Integer.parseInt(area);
			// The instance keeps the current time of day, so picking today's date compares as not
			// later than now and is accepted.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DATE, day);
			// A date later than now gets a toast and the screen stays open.
			if(c.getTimeInMillis() > System.currentTimeMillis()) {
				Toast.makeText(mActivity, "选择日期大于当前日期", Toast.LENGTH_LONG).show();
			} else {
				String birthday =    DateFormat.format("yyyy-MM-dd", c).toString();
				Intent intent = getIntent();
				intent.putExtra("field_value", birthday);
				LocationActivity.this.setResult(100, intent);
				LocationActivity.this.finish();
			}
		} else {
			Profile profile = new Profile();
			// Province and city codes are read without a null check; the area code is optional
			// because check lets an empty area through when the city has no districts.
			profile.state = mZone.province.code;
			profile.city = mZone.city.code;
			if(mZone.area != null) {
				profile.zone = mZone.area.code; 
			}
			if(mLoad==null) {
				mLoad = new Load(mActivity);
				Resources res = mActivity.getResources();
				String title = res.getString(R.string.please_wait);
				String message = res.getString(R.string.updating_my_location);
				mLoad.setProgressTitle(title);
				mLoad.setProgressMessage(message);
				mLoad.setProgressDialogVisiility(true);
				mLoad.ifShowToast(false);
			}
			// Only first-time mode uploads the change; in every other mode the Zone goes back
			// under "field_value" with result code 100.
			if(mRequestCode==REQUEST_LOCATION_FOR_FIRST_TIME) {
				RequestUpdateProfile request = new RequestUpdateProfile();
				request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
				request.mProfile = profile;
				mLoad.load(request, mLocationCallback);
			} else {
				Intent intent = getIntent();
				intent.putExtra("field_value", mZone);
				LocationActivity.this.setResult(100, intent);
				LocationActivity.this.finish();
			}
		}
	}
	
	/**
	 * Handles the update response. On success it copies the server's state, city and zone codes
	 * and the three row texts into the in-memory account profile, then leaves the screen.
	 */
	private ICallback mLocationCallback = new ICallback() {
		@Override
		public void callback(boolean ifSuccess, String result) {
			if(ifSuccess) {
				Toast.makeText(mActivity, R.string.update_location_success, Toast.LENGTH_SHORT).show();
				// Any parse error is only logged, so the navigation below still happens even if
				// the local profile was not updated.
				try {
					JSONObject json = new JSONObject(result);
					JSONObject userJson = json.optJSONObject("user");
					JSONObject profileJson = userJson.optJSONObject("profile");
					Profile profile = Profile.createFromJson(profileJson);
					String cityStr = mTextView_Province.getText().toString();
					String priStr = mTextView_City.getText().toString();
					String zoneStr = mTextView_Area.getText().toString();
					Profile myProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
					myProfile.cityText = priStr;
					myProfile.stateText = cityStr;
					myProfile.zoneText = zoneStr;
					myProfile.zone = profile.zone;
					myProfile.state = profile.state;
					myProfile.city = profile.city;
				} catch (Exception e) {
					LocalLog.e(TAG, "exception", e);
				}
				// A caller that passed "will_back" gets RESULT_OK. In first-time mode the home
				// activity is started with CLEAR_TOP and NEW_TASK instead of finishing. Otherwise
				// the screen just finishes.
				if(getIntent().getBooleanExtra("will_back", false)) {
					setResult(RESULT_OK);
					finish();
				} else if(mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
					Intent intent = new Intent(mActivity, HppActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				} else {
					finish();
				}
			} else {
				// A failed request keeps the screen open and shows an alert.
				SubmitDialogHelper.getDialog(mActivity, R.string.alert, R.string.message_submit_fail, null).show();
			}
		}
	};
	
	/**
	 * Tells whether the first row differs, ignoring case, from the stored state text or, in
	 * birthday mode with a stored birthday, from a year taken from it. An empty row gets focus and
	 * counts as unchanged.
	 */
	private boolean ifProviceEdited() {
		boolean result = false;
		String pro = mTextView_Province.getText().toString();
		String oldPro = SportsApp.mAppInstance.mAccount.mUser.profile.stateText;
		if(mRequestCode==REQUEST_BIRTHDAY && SportsApp.mAppInstance.mAccount.mUser.profile.birthday!=null) {
			oldPro = String.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday.getYear());
		}
		if(pro!=null && pro.length()>0) {
			if(!pro.equalsIgnoreCase(oldPro)) {
				result = true;
			}
		} else {
			mTextView_Province.requestFocus();
		}
		return result;
	}
	
	/**
	 * Same check for the second row, against cityText or the stored birthday month, which is
	 * shifted from zero-based with + 1.
	 */
	private boolean ifCityEdited() {
		boolean result = false;
		String city = mTextView_City.getText().toString();
		String oldCity = SportsApp.mAppInstance.mAccount.mUser.profile.cityText;
		if(mRequestCode==REQUEST_BIRTHDAY && SportsApp.mAppInstance.mAccount.mUser.profile.birthday!=null) {
			oldCity = String.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday.getMonth() + 1);
		}
		if(city!=null && city.length()>0) {
			if(!city.equalsIgnoreCase(oldCity)) {
				result = true;
			}
		} else {
			mTextView_City.requestFocus();
		}
		return result;
	}
	
	/**
	 * Same check for the third row; in birthday mode the stored day of month is used.
	 */
	private boolean ifZoneEdited() {
		boolean result = false;
		String zone = this.mTextView_Area.getText().toString();
		String oldZone = SportsApp.mAppInstance.mAccount.mUser.profile.cityText;
		if(mRequestCode==REQUEST_BIRTHDAY && SportsApp.mAppInstance.mAccount.mUser.profile.birthday!=null) {
			oldZone = String.valueOf(SportsApp.mAppInstance.mAccount.mUser.profile.birthday.getDate());
		}
		if(zone!=null && zone.length()>0) {
			if(!zone.equalsIgnoreCase(oldZone)) {
				result = true;
			}
		} else {
			mTextView_Area.requestFocus();
		}
		return result;
	}
	
	/**
	 * Validates top-down and decides whether there is anything to submit. A missing row returns
	 * false, with a toast when ifShowToast is set. Then result becomes true as soon as one row
	 * differs from the stored profile, and a final full-equality test can still force it back to
	 * false. onSelect calls this silently to toggle Submit; onSubmit calls it with toasts.
	 */
	public boolean check(boolean ifShowToast) {
		final String province = this.mTextView_Province.getText().toString();
		final String city = this.mTextView_City.getText().toString();
		final String area = this.mTextView_Area.getText().toString();
		
		boolean result = false;
		if (province!=null && province.length()>0) {
			result = ifProviceEdited();
			if (city!=null && city.length()>0){
				if(!result) {
					result = ifCityEdited();
				}
				// An empty third row blocks submit, except in location mode when the chosen city
				// has no districts in the database; there flag lets an empty area through.
				if(area==null || area.length()<=0){
					boolean flag = false;
					mTextView_Area.requestFocus();
					int strId = R.string.select_area;
					if (mRequestCode == REQUEST_BIRTHDAY){
						strId = R.string.select_day;
					} else {
						// 没有区的情况下
						if(mZone!=null && mZone.city != null) {
							String cityCode = mZone.city.code;
							if(!TextUtils.isEmpty(cityCode)) {
								List<District> districts = DialogCityDB.getItemInfoByParentCode(mActivity, cityCode);
								// Only an empty, non-null district list sets flag; for example, a
								// city with 0 districts and area "" goes on to the change checks.
								if(districts != null && districts.size() == 0) {
									flag = true;
								}
							}
						}
					}
					if (!flag && ifShowToast) {
						Toast.makeText(mActivity, strId, Toast.LENGTH_SHORT).show();
					}
					if (!flag) {
						return false;
					}
				}
				if(!result) {
					result = ifZoneEdited();
				}
				
				// Even when an edit check reported a change, an exact match with the stored
				// birthday or stored texts turns the result back to false, with a
				// nothing-to-update toast.
				Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
				if(mRequestCode==REQUEST_BIRTHDAY ){
					Date bir = profile.birthday;
					if(bir!=null) {
						Calendar c = Calendar.getInstance();
						c.setTime(bir);
						int year = Integer.parseInt(province);
						int month = Integer.parseInt(city)-1;
						int day = Integer.parseInt(area);
						// month was made zero-based above so it compares with Calendar.MONTH; rows
						// 1990, 3 and 15 match a stored 1990-03-15.
						if(year==c.get(Calendar.YEAR) && month==c.get(Calendar.MONTH) 
								&& day==c.get(Calendar.DAY_OF_MONTH) ) {
							if(ifShowToast) {
								Toast.makeText(mActivity, R.string.message_nothing_update, Toast.LENGTH_SHORT).show();
							}
							result = false;
						}
					}
				}else {
					if(province.equals(profile.stateText) && city.equals(profile.cityText)
							&& area.equals(profile.zoneText)) {
						if(ifShowToast) {
							Toast.makeText(mActivity, R.string.message_nothing_update, Toast.LENGTH_SHORT).show();
						}
						result = false;
						
					}
				}
				
			}else {// 城市
				mTextView_City.requestFocus();
				int strId = R.string.select_city;
				if (mRequestCode == REQUEST_BIRTHDAY){
					strId = R.string.select_month;
				}
				if(ifShowToast) {
					Toast.makeText(mActivity, strId, Toast.LENGTH_SHORT).show();
				}
				result = false;
			}
		} else {// 省
			mTextView_Province.requestFocus();
			int strId = R.string.select_province;
			if (mRequestCode == REQUEST_BIRTHDAY ) {
				strId= R.string.select_year;
			}
			if(ifShowToast) {
				Toast.makeText(mActivity, strId, Toast.LENGTH_SHORT).show();
			}
			result = false;
			
		}
		return result;
	}
	
	/**
	 * Back does nothing while a location is required (mustShowSubmit or first-time mode);
	 * otherwise it first closes an open wheel and only then leaves. Cancel goes through here too.
	 */
	@Override
	public void onBackPressed() {
		if(mustShowSubmit || mRequestCode == REQUEST_LOCATION_FOR_FIRST_TIME) {
			return;
		}
		if (this.mWheelViewHelper.getVisibility() == View.VISIBLE) {
			this.mWheelViewHelper.hide();
		} else {
		    super.onBackPressed();
		}
		
	}
	
	/**
	 * Called by the wheel helper with the id set in onClick and the picked text. Changing a parent
	 * row clears the rows below it, and in location mode the District at the wheel's current index
	 * is stored into mZone. Finally Submit visibility is recomputed silently.
	 */
	@Override
	public void onSelect(int selectId, String text) {
		if( selectId == LocationActivity.SELECT_ID_AREA){
			this.mTextView_Area.setText(text);
			if(mRequestCode != REQUEST_BIRTHDAY) {
				if(mZone==null) {
					mZone = new Zone();
				}
				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					mZone.area = ((DistrictWheelAdapter) adapter).getItemObject(mWheelViewHelper.getCurrentItemIndex());
				}
			}
		} else if ( selectId == LocationActivity.SELECT_ID_CITY){
			final String oldCity = this.mTextView_City.getText().toString();
			//保存新的城市
			this.mTextView_City.setText(text);
			// The area row and mZone.area are reset when the city row was empty or the new city
			// differs; picking the same city again keeps the area.
			if(oldCity==null || oldCity.length()<=0 || (!text.equals(oldCity)) ) {
				this.mTextView_Area.setText("");
				if(mZone != null) {
					mZone.area = null;
				}
			}
			if(mRequestCode != REQUEST_BIRTHDAY) {
				if(mZone==null) {
					mZone = new Zone();
				}
				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					mZone.city = ((DistrictWheelAdapter) adapter).getItemObject(mWheelViewHelper.getCurrentItemIndex());
				}
			}
		}else if (selectId == LocationActivity.SELECT_ID_PROVINCE){
			String oldPro = this.mTextView_Province.getText().toString();
			this.mTextView_Province.setText(text);
			// A different province empties the city and area rows; only the rows are cleared here,
			// and mZone's city and area stay until new picks replace them.
			if(oldPro==null || oldPro.length()<=0 || (!text.equals(oldPro))) {
				this.mTextView_City.setText("");
				this.mTextView_Area.setText("");
			}
			if(mRequestCode != REQUEST_BIRTHDAY) {
				if(mZone==null) {
					mZone = new Zone();
				}
				WheelAdapter adapter = mWheelViewHelper.getAdapter();
				if (adapter instanceof DistrictWheelAdapter) {
					mZone.province = ((DistrictWheelAdapter) adapter).getItemObject(mWheelViewHelper.getCurrentItemIndex());
				}
			}
		}
		setTitlebarState(this.check(false));
	}
}
