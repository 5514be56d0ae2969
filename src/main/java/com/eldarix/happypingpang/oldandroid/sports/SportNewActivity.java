/*
 * Shows a form that creates a table-tennis activity, or edits one passed as EXTRA_ACTIVITY_BEAN,
 * in which case the fields are pre-filled and the title is locked. The stadium comes from
 * SelectLocationActivity (request code 1) or is loaded from a STAIDUM_ID extra, which also turns
 * off the address picker. The time picker stores starttime in seconds. submit runs
 * checkGeneralValid, builds a SportXCreateRequest and, on success, returns RESULT_OK and finishes,
 * which SportDetailActivity uses to reload.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.sports.api.SportXCreateRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.StadiumDetailRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.StadiumDetailResponse;
import com.eldarix.happypingpang.oldandroid.sports.bean.ActivityBean;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 新增运动
 */
public class SportNewActivity extends Activity implements View.OnClickListener {

	private TitleBarView title;
	private TextView submit;


	private LinearLayout llAddress;
	private LinearLayout llTime;
	private EditText etTitle;
	private EditText etDesc;
	private TextView tvTime;
	private TextView tvAddress;
	private TextView descHint;

	/**
	 * Result extras from SelectLocationActivity: the chosen StadiumBean and how it was picked.
	 */
	public static final String ARGS_STAIDUM = "stadium";
	public static final String ARGS_STAIDUMTYPE = "stadiumtype";
	/**
	 * Optional Intent extra; when present the stadium is fetched and fixed.
	 */
	public static final String STAIDUM_ID = "stadiumid";
	/**
	 * Intent extra carrying the ActivityBean to edit; its absence means create mode.
	 */
	public static final String EXTRA_ACTIVITY_BEAN="EXTRA_ACTIVITY_BEAN";

	/**
	 * Stays 0 until a time is chosen or taken from the edited activity; validation checks tvTime's
	 * text, not this value.
	 */
	private long starttime;//单位秒
	private Load mLoad;
	/**
	 * Set from the picker result; 1 makes submit send stadium_info with new_st instead of a
	 * stadium id.
	 */
	private int stadiumType = 0;//0选择列表中的，1从地图中选择的
	/**
	 * Filled from the edited bean, the stadium detail request or the picker; submit requires it to
	 * be non-null.
	 */
	private StadiumBean selectedStadium ;
	private ActivityBean activityBean;
	private String stadium_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_new_activity);

		MobclickAgent.onEvent(this, "2068");
		stadium_id = getIntent().getStringExtra(STAIDUM_ID);

		title = (TitleBarView)findViewById(R.id.sport_detail_titleBar);
		title.setTitle("发起乒乓球活动");
		title.setCancel(R.drawable.btn_gb_, titltListener);
		activityBean = (ActivityBean)getIntent().getSerializableExtra(EXTRA_ACTIVITY_BEAN);

		submit = (TextView)findViewById(R.id.create_sport);
		tvAddress = (TextView)findViewById(R.id.address);
		tvTime = (TextView)findViewById(R.id.time);
		llAddress = (LinearLayout)findViewById(R.id.ll_address);
		llTime = (LinearLayout)findViewById(R.id.ll_time);
		etTitle = (EditText)findViewById(R.id.sport_title);
		etDesc = (EditText)findViewById(R.id.desc);
		descHint = (TextView)findViewById(R.id.etdesc_hint);

		submit.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		llTime.setOnClickListener(this);

		// Edit mode reads activityBean.stadium without a null check, and disables the title so
		// that only the description, time and place can change.
		if (activityBean!=null){
			title.setTitle("编辑活动");
			tvAddress.setText(activityBean.stadium.address);
			selectedStadium = activityBean.stadium;
			etTitle.setText(activityBean.title);
			etTitle.setEnabled(false);
			etTitle.setBackgroundColor(0xfff1f2f7);
			etDesc.setText(activityBean.description);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// The cast drops any fractional seconds; starttime*1000 converts back to milliseconds
			// for display.
			starttime = (long) activityBean.start_time;
			tvTime.setText(simpleDateFormat.format(new Date(starttime*1000)));
			submit.setText("编辑活动");
		}

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		etDesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the count against the 200 limit, e.g. "201/200" in red; checkGeneralValid
				// rejects anything over 200.
				descHint.setText(s.length() + "/200");
				if (s.length() > 200){
					descHint.setTextColor(getResources().getColor(R.color.red));
				} else{
					descHint.setTextColor(getResources().getColor(R.color.n_gray));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// With a given stadium, the address row loses its listener so it cannot be changed.
		if (stadium_id!=null  &&! stadium_id.isEmpty()) {
			llAddress.setOnClickListener(null);
			StadiumDetailRequest request = new StadiumDetailRequest();
			request.stadium_id = stadium_id;
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean isSuccessful, String result) {
					// The result is parsed twice: first as DTOBase to check isOk, then as the full
					// response; this happens regardless of isSuccessful.
					DTOBase datas = new Gson().fromJson(result, new TypeToken<DTOBase>() {
					}.getType());
					if (datas.isOk()) {
						StadiumDetailResponse response = new Gson().fromJson(result, new TypeToken<StadiumDetailResponse>() {
						}.getType());
						updateView(response.getData());
					}
				}
			});

		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.ll_address) {
			Intent intent = new Intent(this, SelectLocationActivity.class);
			// Request code 1 is what onActivityResult matches.
			this.startActivityForResult(intent, 1);

		} else if (id == R.id.ll_time) {

			// The picker starts at the current time.
			ActTimePickerDialog timePickerDialog = new ActTimePickerDialog(Calendar.getInstance());

			timePickerDialog.showDialog(this, new ActTimePickerDialog.OnSubmintListener() {
				@Override
				public void onSubmit(Calendar calendar) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
					// Converts milliseconds to seconds, e.g. 90000 becomes 90.
					starttime = calendar.getTimeInMillis()/1000;
					String showTime = simpleDateFormat.format(calendar.getTime());
					tvTime.setText(showTime);
				}
			});

		} else if (id == R.id.create_sport) {
			submit();

		}
	}


	/**
	 * For map-picked stadiums (type 1), the request carries stadium_info and a null stadium_id;
	 * otherwise it sends the existing stadium id. Edit mode adds the activity id and switches the
	 * request to edit.
	 */
	private void submit() {

		if(!checkGeneralValid()){
			return;
		}
		SportXCreateRequest request = null;

		if(stadiumType == 1 ){//地图添加的球馆 new_st

			request = new SportXCreateRequest(true);
			request.stadium_id = null;
			request.new_st = 1;
			request.stadium_info.address = selectedStadium.address;
			request.stadium_info.name = selectedStadium.name;
			request.stadium_info.location = selectedStadium.location;

		}else{
			request = new SportXCreateRequest();
			request.stadium_id = selectedStadium.id;
		}
        if (activityBean != null) {
            request.id = activityBean.id;
			request.setEditMode();
        }
		// The address field is filled with the stadium's name, not its address.
		request.address    = selectedStadium.name;
		request.description = etDesc.getText().toString();
		request.location = selectedStadium.location;
		request.title = etTitle.getText().toString();
		// The selected city's region string is parsed to Long; Utils.getCityCode is used only when
		// no city is selected.
		if (GlobalBataUtil.getSelectCity(this)!=null){
			request.region =Long.valueOf( GlobalBataUtil.getSelectCity(this).region);
		}else{
			request.region = Utils.getCityCode(this);
		}
		
		request.start_time = starttime;
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean isSuccessful, String result) {
				if(isSuccessful){
					Toast.makeText(SportNewActivity.this
							, activityBean == null?"创建成功":"修改成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells SportDetailActivity to reload.
					setResult(RESULT_OK);
					SportNewActivity.this.finish();
				}
			}
		});
		
	}

	/**
	 * Ignores a null stadium, keeping the current selection.
	 */
	private void updateView(StadiumBean stadiumBean) {
		if (stadiumBean!=null){
			tvAddress.setText(stadiumBean.name);
			selectedStadium = stadiumBean;
		}
	}

	/**
	 * The checks run in order, and the first failure shows its toast and returns false: e.g. title
	 * "ab" passes the empty check but stops at the 3-character minimum.
	 */
	private boolean checkGeneralValid() {
		if (TextUtils.isEmpty(etTitle.getText().toString())){
			Toast.makeText(this,"请输入活动标题",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (etTitle.getText().toString().length()<3){
			Toast.makeText(this,"标题不少于3个字符",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (etDesc.getText().toString().length()>200){
			Toast.makeText(this,"内容不多于200个字符",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(tvTime.getText().toString())){
			Toast.makeText(this,"请输入活动时间",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(tvAddress.getText().toString()) || selectedStadium==null){
			Toast.makeText(this,"请选择活动地点",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// selectedStadium is replaced even with null; tvAddress then keeps its old text, but
			// validation still fails on the null stadium. A missing type defaults to 0.
			selectedStadium = (StadiumBean) data.getSerializableExtra(ARGS_STAIDUM);
			stadiumType = data.getIntExtra(ARGS_STAIDUMTYPE, 0);
			if (selectedStadium!=null){
				tvAddress.setText(selectedStadium.name);
			}

		}
	}

	/**
	 * Closes the form only for the title bar's cancel view.
	 */
	private View.OnClickListener titltListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cancel) {
				finish();
			}
		}
	};
}
