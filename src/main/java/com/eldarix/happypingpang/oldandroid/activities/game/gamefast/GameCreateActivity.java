/*
 * Shows a form that creates a new fast ping-pong game or edits an existing one, as a knockout or a
 * round robin, and posts it through Load as a FastGameCreateRequest. onCreate reads the launch
 * extras, then initViews fills the form either from the passed game and contest beans or from the
 * current user and the next full hour, and initListeners wires the pickers and the submit button.
 * The time picker, the location picker and the tag picker write the shared fields selectDate,
 * selectedStadium, hasSelectAddress and seletedTag, which the submit handler reads. A success
 * response opens GameFastContestActivity and broadcasts FastGameCreatedReceiver.ACTION_CREATED,
 * which this activity also listens for between onCreate and onDestroy.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.FastGameCreateRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.ContestInfoBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.FastGameCreateResponse;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.GameInfoBean;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.sports.ActTimePickerDialog;
import com.eldarix.happypingpang.oldandroid.sports.SelectLocationActivity;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GameCreateActivity extends FragmentActivity{
	/**
	 * Request codes that onActivityResult uses to tell the location picker's result from the tag
	 * picker's.
	 */
	private static final int REQ_ADRESS = 1;
	private static final int REQ_TAG = 2;
	private LinearLayout tagLinear,timeLinear,loactionLinear;
	private TitleBarView titleBarView;
	private EditText contects,phone,gameName,notice;
	private TextView tagname, time,location;
	private CheckBox checkBox;
	private Button create;
	private ScrollView mScroll;
	/**
	 * True sends "single_round_robin" and false sends "single_knock_out"; in edit mode initViews
	 * replaces the extra's value with one derived from the contest scheme.
	 */
	private boolean isCycle = false;
	private boolean isEdit = false;
	/**
	 * Tag id sent as tag_id; null or empty means no tag and goes with the default label from
	 * resetTag.
	 */
	private String seletedTag;
	private StadiumBean selectedStadium;
	private Load mLoad;
	private GameInfoBean gameInfo;
	/**
	 * Start time of the contest; submit sends it in whole seconds.
	 */
	private Date selectDate;
	private ContestInfoBean contestinfo;
	private FastGameCreatedReceiver mReceiver;
	/**
	 * hasSelectAddress becomes true only when the location picker returns a stadium, and
	 * checkCondition refuses to submit until then, in edit mode too.
	 */
	private boolean hasPickTime = false,hasSelectAddress = false;
	private String type;
	/**
	 * Starts this screen; the extras may carry the keys onCreate reads: iscycle, isedit, gameinfo,
	 * contestinfo and type.
	 */
	public static void launchGameCreateActivity(Context context,Bundle extras){
		Intent mIntent = new Intent(context, GameCreateActivity.class);
		if(extras!=null){
			mIntent.putExtras(extras);
		}
		context.startActivity(mIntent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_create);

		// Load is set to show a progress dialog that cannot be cancelled while the request runs.
		mLoad = new Load(this);
		mLoad.ifNoCheck(false);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		Bundle extras = getIntent().getExtras();
		if (extras!=null){
			isCycle = extras.getBoolean("iscycle", false);
			isEdit = extras.getBoolean("isedit", false);
			gameInfo = (GameInfoBean) extras.getSerializable("gameinfo");
			contestinfo = (ContestInfoBean) extras.getSerializable("contestinfo");
			type = extras.getString("type");
		}
		initViews();
		initListeners();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		mReceiver = new FastGameCreatedReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(FastGameCreatedReceiver.ACTION_CREATED);
		registerReceiver(mReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	/**
	 * The default label is the nickname, cut to its first 5 characters plus "..." when longer,
	 * followed by a fixed suffix. Any exception while reading the account leaves the nickname
	 * empty, so only the suffix shows. The call always clears seletedTag.
	 */
	private void resetTag(){
		String nick = "";
		try {
			nick = SportsApp.mAppInstance.mAccount.mUser.profile.nickname;
			if(nick.length()>5){
				nick = nick.substring(0, 5)+"...发布的赛事";
			} else {
				nick = nick +"发布的赛事";
			}
		} catch (Exception e) {
		}
		tagname.setText(""+nick);
		seletedTag = null;
	}
	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.game_create_titleBar);
		contects = (EditText) findViewById(R.id.game_create_contacts);
		phone = (EditText) findViewById(R.id.game_create_phone);
		notice = (EditText) findViewById(R.id.game_create_notice);
		checkBox = (CheckBox) findViewById(R.id.game_create_checkBox);
		time = (TextView) findViewById(R.id.game_create_time);
		timeLinear = (LinearLayout) findViewById(R.id.game_create_time_linear);
		location = (TextView) findViewById(R.id.game_create_location_addr);
		loactionLinear = (LinearLayout) findViewById(R.id.game_create_location_linear);
		tagLinear = (LinearLayout) findViewById(R.id.game_create_tag_linear);
		tagname = (TextView) findViewById(R.id.add_tag);
		gameName = (EditText) findViewById(R.id.game_create_name);
		create = (Button)findViewById(R.id.game_create);
		mScroll = (ScrollView) findViewById(R.id.game_create_scrollview);

		// The default label is set first; the game's own tag replaces it only if both its id and
		// its name are non-empty.
		resetTag();
		if(gameInfo!=null && gameInfo.tag!=null && !TextUtils.isEmpty(gameInfo.tag.id) && !TextUtils.isEmpty(gameInfo.tag.name) ){
			tagname.setText(gameInfo.tag.name);
			seletedTag = gameInfo.tag.id;
		}
		// Edit mode needs both beans; with either one missing, the form falls back to new-game
		// defaults even when isedit is set.
		if(isEdit && gameInfo!=null && contestinfo!=null){
			gameName.setText(gameInfo.getName().replace("【快乐乒乓】",""));
			contects.setText(gameInfo.getContact());
			phone.setText(gameInfo.getPhone());
			time.setText(contestinfo.getScheduledStartDate());
			notice.setText(gameInfo.getBulletin());
			// A checked box means the game is not closed; its state is sent as bulletin_published.
			checkBox.setChecked(!gameInfo.isClose());
			try {
				// The date and time of day are read. A value with only yyyy-MM-dd falls back to
				// midnight.
				try {
					selectDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(contestinfo.getScheduledStartDate());
				} catch (ParseException pe) {
					selectDate = new SimpleDateFormat("yyyy-MM-dd").parse(contestinfo.getScheduledStartDate());
				}
			} catch (ParseException e) {
				// round up to the next full hour
				selectDate = new Date();
				long time = selectDate.getTime();
				// Worked example: at 10:20, offset is 20 minutes in milliseconds and l is 40
				// minutes, so selectDate becomes 11:00. At an exact hour, offset is 0, so the time
				// moves a full hour ahead.
				int offset = (int) (time % (60*60*1000));
				long l = ((60*60*1000)-offset);
				long time2 = time+l;
				selectDate = new Date(time2);
			}
			// Only "single_knock_out" gives a knockout; any other scheme, null included, gives a
			// round robin.
			if(contestinfo.getContest_scheme()!=null && contestinfo.getContest_scheme().equals("single_knock_out")){
				isCycle = false;
			} else {
				isCycle = true;
			}
		} else {
			// A new game pre-fills the contact and phone fields from the logged-in user's profile.
			User user = SportsApp.mAppInstance.mAccount.mUser;
			if(user!=null){
				contects.setText(user.profile.fullname);
				phone.setText(user.profile.mobile);
			}
			// round up to the next full hour
			selectDate = new Date();
			long time = selectDate.getTime();
			int offset = (int) (time % (60*60*1000));
			long l = ((60*60*1000)-offset);
			long time2 = time+l;
			selectDate = new Date(time2);
			// The pattern "kk" shows hours 1–24, so midnight is displayed as 24.
			this.time.setText(""+new SimpleDateFormat("yyyy-MM-dd kk:mm").format(selectDate));
			updateGameName(contects.getText().toString(),selectDate,location.getText().toString());
			
		}

		if(isCycle){
			titleBarView.setTitle("循环赛信息");
		} else {
			titleBarView.setTitle("淘汰赛信息");
		}
	}
	/**
	 * The name is built only from the contact and the date, and loc does not change it. For
	 * example, contact "A" on March 5 gives "A-03月05日乒乓比赛". A null name counts as empty, and a
	 * null date counts as now.
	 */
	private void updateGameName(String name, Date date, String loc){
		if(name == null){
			name = "";
		}
		if(date == null){
			date = new Date();
		}
		if(loc != null){
			loc.equals("点击添加");
		}
		gameName.setText(name+"-"+new SimpleDateFormat("MM月dd日").format(date)+"乒乓比赛");
	}
	/**
	 * Checks run in this order: contact, phone via Utils.isPhoneNumber, chosen address, then game
	 * name. The first failure shows an error, or a toast for the address, and stops there.
	 */
	private boolean checkCondition() {
		String contact = contects.getText().toString();
		String mPhone = phone.getText().toString();
		String gName = gameName.getText().toString();
		if(contact == null || contact.isEmpty()){
			contects.setError("请输入联系人！");
			contects.requestFocus();
			return false;
		} else if(mPhone == null || !Utils.isPhoneNumber(mPhone)){
			phone.setError("请输入正确电话号码！");
			phone.requestFocus();
			return false;
		} else if(!hasSelectAddress){
			Toast.makeText(this, "请选择比赛地点！", Toast.LENGTH_LONG).show();
			return false;
		} else if(gName == null || gName.isEmpty()){
			gameName.setError("请输入比赛名称！");
			gameName.requestFocus();
			return false;
		} else {
			return true;
		}
	}
	private void initListeners() {

		// Each edit of the contact regenerates the game name, overwriting any name the user typed
		// or any name loaded for editing.
		contects.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				updateGameName(contects.getText().toString(),selectDate,location.getText().toString());
			}
		});
		titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(checkCondition()){
					FastGameCreateRequest mCreateRequest = new FastGameCreateRequest();
					mCreateRequest.game_contact = contects.getText().toString();
					mCreateRequest.game_phone = phone.getText().toString();
					mCreateRequest.game_name = gameName.getText().toString();
					// The user id is sent as a string.
					mCreateRequest.user_id=SportsApp.mAppInstance.getUserId()+"";
					mCreateRequest.contest_scheme = isCycle?"single_round_robin":"single_knock_out";
					// Milliseconds are turned into seconds; for example, 1,500,000 ms becomes
					// 1,500.
					mCreateRequest.contest_start_time = selectDate.getTime()/1000;
					// This is the label text, which is the stadium name once one has been picked.
					mCreateRequest.contest_arena = location.getText().toString();
					mCreateRequest.bulletin_content = notice.getText().toString();
					mCreateRequest.bulletin_published = checkBox.isChecked();
					mCreateRequest.category = type;
					mCreateRequest.tag_id = seletedTag;
					
					// The stadium location splits as "longitude,latitude"; "120.1,30.2" gives
					// longitude 120.1 and latitude 30.2. Any other number of parts leaves both
					// fields unset.
					if(selectedStadium!=null){
						String location = selectedStadium.location;
						if(location!=null && !location.isEmpty()){
							// location is "longitude,latitude"
							String [] parts = location.split(",");
							if(parts.length==2){
								mCreateRequest.latitude = parts[1];
								mCreateRequest.longitude = parts[0];
							}
						}
					}
					
					// Editing marks the request as "edit" and adds the game, contest and bulletin
					// ids from the beans passed in.
					if(isEdit){
						mCreateRequest.type = "edit";
						mCreateRequest.game_id = gameInfo.getId();
						mCreateRequest.contest_id = contestinfo.getId();
						mCreateRequest.bulletin_id = gameInfo.getBulletin_id();
					}
					mLoad.load(mCreateRequest, new ICallback() {

						@Override
						public void callback(boolean isSuc, String data) {
							// The generic DTO is parsed first to test isOk, and the typed response
							// only after that. A response that is not ok gets no handling in this
							// callback.
							DTOBase base = new Gson().fromJson(data, new TypeToken<DTOBase>(){}.getType());	
							if(base.isOk()){
								MobclickAgent.onEvent(GameCreateActivity.this, "2074");
								FastGameCreateResponse response = new Gson().fromJson(data, new TypeToken<FastGameCreateResponse>(){}.getType());
								Bundle extras = new Bundle();
								extras.putString("game_id",response.getData().getGame_id());
								extras.putString("category", type);
								// The contest screen gets the new game id and the category; the
								// broadcast that follows also reaches this activity's own
								// receiver.
								GameFastContestActivity.launchGameFastContestActivity(GameCreateActivity.this,extras,type);
								Intent intent = new Intent();
								intent.setAction(FastGameCreatedReceiver.ACTION_CREATED);
								sendBroadcast(intent);
							}
						}
					});
				}
			}
		});
		timeLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always starts at the current time, not at selectDate.
				ActTimePickerDialog dialog = new ActTimePickerDialog(Calendar.getInstance());
				dialog.showDialog(GameCreateActivity.this, new ActTimePickerDialog.OnSubmintListener() {
					
					@Override
					public void onSubmit(Calendar calendar) {
						hasPickTime = true;
						Date date = calendar.getTime();
						// A picked time replaces selectDate, refreshes the label and regenerates
						// the game name.
						selectDate = date;
						time.setText(""+new SimpleDateFormat("yyyy-MM-dd kk:mm").format(date));
						updateGameName(contects.getText().toString(),selectDate,location.getText().toString());
					}
				});
			}
		});
		loactionLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameCreateActivity.this, SelectLocationActivity.class);
				startActivityForResult(intent, REQ_ADRESS);
			}
		});
		tagLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameCreateActivity.this, TagCreateActivity.class);
				// The current tag is passed so the tag screen can mark it as selected.
				if(!TextUtils.isEmpty(seletedTag)){
					intent.putExtra("selected_id", seletedTag);
				}
				startActivityForResult(intent, REQ_TAG);
			}
		});
		// Tapping or dragging the scroll view hides the soft keyboard.
		mScroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSystemKeyBoard(GameCreateActivity.this, v);
			}
		});
		mScroll.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				Utils.hideSystemKeyBoard(GameCreateActivity.this, v);
				return true;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The address counts as chosen only when a non-null stadium comes back; its name goes on
		// the label that submit sends as contest_arena.
		if (requestCode == REQ_ADRESS && resultCode == RESULT_OK){
			selectedStadium = (StadiumBean) data.getSerializableExtra("stadium");
			data.getIntExtra("stadiumtype",0);
			if(selectedStadium !=null){
				hasSelectAddress = true;
				location.setText(selectedStadium.name);
			}
		}
		// An empty returned tag id restores the default label and clears the tag; otherwise the
		// returned name is shown.
		if(requestCode == REQ_TAG && resultCode == RESULT_OK){
			seletedTag = data.getStringExtra("tagid");
			if(TextUtils.isEmpty(seletedTag)){
				resetTag();
			} else {
				tagname.setText(""+data.getStringExtra("tagname"));
			}
		}
	}
}
