/*
 * Shows a player's profile screen, either for the signed-in account or for another member passed
 * in the launching intent under "user", and lets the viewer send or break a buddy request with
 * that member. onCreate runs init, which binds the views, registers click handlers, works out
 * which user is shown, puts the screen in read-only mode and calls onLoad to fetch the member from
 * the server. The load callback refreshes either the stored account or mMember, fills the views
 * through setData and then applies the buddy status through showIfBuddy. A null mMember marks the
 * own-profile case throughout. Edited values come back through onActivityResult, which recomputes
 * the pending Profile changes, and onSubmit sends those changes through UpdateProfile.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.BuddyManager;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.UpdateProfile;
import com.eldarix.happypingpang.android.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.RequestUserMember;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MemberInfoActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "UserInfoActivity";
	/**
	 * The three values of the server's "isBuddy" field that showIfBuddy and editBuddy act on; any
	 * other value, including the empty string optString gives for a missing key, matches none of
	 * them.
	 */
	private static final String BUDDY_ACCEPTED = "accepted";
	private static final String BUDDY_OTHERWISE = "false";
	private static final String BUDDY_PENDING = "pending";
	
	private ImageView mImageView_Avater;
	private ImageView mImageView_GenderIcon;
	private TextView mTextView_NickName;
	private TextView mTextView_Credit;
	private TextView mTextView_BuddyCount;
	private TextView mTextView_MatchCount;
	private TextView mTextView_ColonyCount;
	private TextView mTextView_PostCount;
	
	private LinearLayout mLinearLayout_UserName;
	private LinearLayout mLinearLayout_RealName;
	private LinearLayout mLinearLayout_Gender;
	private LinearLayout mLinearLayout_Email;
	private LinearLayout mLinearLayout_Phone;
	private LinearLayout mLinearLayout_Birthday;
	private LinearLayout mLinearLayout_Location;
	private LinearLayout mLinearLayout_Job;
	private LinearLayout mLinearLayout_SchoolName;
	private ImageView mImageView_AddBuddy;
	
	private LinearLayout mLinearLayout_BuddyCount;
	private LinearLayout mLinearLayout_MatchCount;
	private LinearLayout mLinearLayout_ColonyCount;
	private LinearLayout mLinearLayout_PostCount;
	
	private TextView mTextView_UserName;
	private TextView mTextView_RealName;
	private TextView mTextView_Gender; 
	private TextView mTextView_Phone;
	private TextView mTextView_Email;
	private TextView mTextView_Birthday;
	private TextView mTextView_Location;
	private TextView mTextView_Job;
	private TextView mTextView_School;
	private TextView mTextView_SchoolTitle;
	private TextView mTextView_JobSwitch;
	private TextView mTextView_SexSwitch;
	private View mDividerView0;
	private View mDividerView1;
	private View mDividerView2;
	private View mDividerView3;
	private View mDividerView4;
	private TextView mTextView_BuddyPending;
	private Button mButton_Logout;
	
	/**
	 * Both names are cached so that toggling the job row can swap the shown text between them
	 * without losing the one not on screen.
	 */
	private String mSchoolName;
	private String mCompanyName;
	
	private ImageLoader mImageCacheManager;
	private Activity mActivity; 
	/**
	 * Stays null when viewing the signed-in user's own profile, since parse clears it when the
	 * passed id matches the account.
	 */
	private User mMember;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
							   				.cacheInMemory(true)
							   				.cacheOnDisc(true)
							   				.build();
	/**
	 * Set only in onActivityResult when a usable bitmap returns from the avatar editor; it makes
	 * checkIfEdited report a change and makes onSubmit upload the avatar.
	 */
	private boolean mIfEditedAvater = false;
	/**
	 * Holds only the fields that differ from the account profile; checkIfEdited creates it on the
	 * first detected change and the check methods write into it afterwards.
	 */
	private Profile mNewProfile;
	private Load mLoad;
	private BuddyManager mBuddyManager;
	/**
	 * Buddy status string from the last load, overwritten locally with BUDDY_PENDING after a
	 * successful add or break request.
	 */
	private String mIfBuddy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		mActivity = this;
		init();
	}

	/**
	 * The order matters: parse must set mMember before onLoad picks whose id to request, and
	 * setViewEnable needs the views that findViews bound.
	 */
	private void init(){
		findViews();
		setListeners();
		parse();
		
		mImageCacheManager = ImageLoader.getInstance();
		
		setViewEnable(false);
		setTitlebarState(false);
		
		onLoad();
	}
	
	/**
	 * Fills every profile view from the own account when mMember is null and someone is signed in,
	 * otherwise from mMember, and closes the screen when neither gives a user.
	 */
	private void setData(){
		setTitlebarState(false);
		
		User user = null;
		
		if((mMember == null) && SportsApp.mAppInstance.isLogined()){
			user = SportsApp.mAppInstance.mAccount.mUser;
		}else{
			user = mMember;
		}
		if(user == null){
			finish();
			return;
		}
		
		// Both names are cached here because the job toggle in onClick shows one or the other.
		mSchoolName = user.profile.school;
		mCompanyName = user.profile.company;
		
		/*set Avater */
		Resources res = mActivity.getResources();
		initAvater(user);
		
		
		Profile profile = user.profile;
		boolean ifMale;
		String gender ;
		mImageView_GenderIcon.setVisibility(View.VISIBLE);
		// Gender can arrive as "true"/"1" or "false"/"0"; any other value hides the icon, shows
		// the unknown label and leaves the switch enabled as male.
		if(profile.gender.equals("true") || profile.gender.equals("1")){
			mImageView_GenderIcon.setImageResource(R.drawable.icon_man);
			gender = res.getString(R.string.male);
			ifMale = true;
		}else if(profile.gender.equals("false") || profile.gender.equals("0")){
			mImageView_GenderIcon.setImageResource(R.drawable.icon_woman);
			gender = res.getString(R.string.female);
			ifMale = false;
		}else{
			mImageView_GenderIcon.setVisibility(View.GONE);
			gender = res.getString(R.string.unknown);
			ifMale = true;
		}
		mTextView_Gender.setText(gender);
		// The enabled state of the sex switch stands for the gender (enabled means male);
		// setGender and the edit checks read it back as the string "true" or "false".
		mTextView_SexSwitch.setEnabled(ifMale);
		
		mTextView_NickName.setText(profile.nickname);
		mTextView_Credit.setText(String.valueOf(user.credit.amount));
		
		String birthday = null;
		if(profile.birthday != null){
			birthday =  DateFormat.format("yyyy-MM-dd", profile.birthday).toString();
		}
		mTextView_Birthday.setText(UnKnownValue.getValue(birthday));
		mTextView_UserName.setText(user.username);
		
		mTextView_RealName.setText(profile.fullname);
		mTextView_Email.setText(profile.email);
		// Masks the number to its first and last three digits, e.g. "13812345678" shows as
		// "138****678"; numbers shorter than seven characters show only six stars. maskMobile
		// builds the same form and must stay in step for the phone comparison in checkIfEdited.
		if(!TextUtils.isEmpty(profile.mobile) && (profile.mobile.length()>=7)){
			mTextView_Phone.setText(profile.mobile.subSequence(0, 3));
			mTextView_Phone.append("****");
			mTextView_Phone.append(profile.mobile.subSequence(profile.mobile.length() - 3, 
																	profile.mobile.length()));
		}else{
			mTextView_Phone.setText("******");
		}
		
		boolean ifWorker;
		String job_worker = res.getString(R.string.job_worker);
		// An unknown job counts as worker; otherwise the stored job must equal the job_worker
		// string. The job switch's enabled state then stands for worker.
		if(UnKnownValue.ifUnknown(profile.job)){
			ifWorker = true;
		}else{
			ifWorker = profile.job.equals(job_worker);
		}
		mTextView_JobSwitch.setEnabled(ifWorker);
		if(ifWorker){
			mTextView_Job.setText(R.string.job_worker_zch);
			mTextView_SchoolTitle.setText(R.string.company_name);
		}else{
			mTextView_Job.setText(R.string.job_student_zch);
			mTextView_SchoolTitle.setText(R.string.school_name);
		}
		
		// Joins city and zone with the space resource; if only the zone is known the result begins
		// with that space, and if neither is known UnKnownValue supplies the placeholder.
		String location = null;
		if(!UnKnownValue.ifUnknown(profile.cityText)){
			location = profile.cityText;
		}
		if(!UnKnownValue.ifUnknown(profile.zoneText)){
			if(location ==  null){
				location = res.getString(R.string.space) + profile.zoneText;
			}else{
				location = location + res.getString(R.string.space) + profile.zoneText;
			}
		}
		location = UnKnownValue.getValue(location);
		
		mTextView_Location.setText(location);
		mTextView_School.setText(profile.school);
		// The same row shows the school for students and the company for workers, so the company
		// overwrites the school text when the user is a worker.
		if(ifWorker){
			mTextView_School.setText(profile.company);
		}
		
		// Counts of zero leave their rows at whatever visibility the layout gives them; only
		// positive counts make a row visible here.
		if(user.buddyAmount > 0){
			mTextView_BuddyCount.setText(String.valueOf(user.buddyAmount));
			mLinearLayout_BuddyCount.setVisibility(View.VISIBLE);
		}
		if(user.colonyAmount >0){
			mTextView_ColonyCount.setText(String.valueOf(user.colonyAmount));
			mLinearLayout_ColonyCount.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the title bar, whose left button closes the screen, and looks up every view the other
	 * methods use; it must run before any of them.
	 */
	private void findViews(){
		ImageTitleBarView title = (ImageTitleBarView) findViewById(R.id.titlebar);
		title.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setTitle("球友信息");
		mImageView_AddBuddy = (ImageView) findViewById(R.id.iv_add_buddy);
		
		mImageView_Avater = (ImageView) findViewById(R.id.iv_user_avater);
		mImageView_GenderIcon = (ImageView) findViewById(R.id.iv_gender);
		mTextView_NickName = (TextView) findViewById(R.id.tv_nick_name);
		mTextView_Credit = (TextView) findViewById(R.id.tv_credit);
		mTextView_BuddyCount = (TextView) findViewById(R.id.tv_buddy_count);
		mTextView_MatchCount = (TextView) findViewById(R.id.tv_match_count);
		mTextView_ColonyCount = (TextView) findViewById(R.id.tv_team_count);
		mTextView_PostCount = (TextView) findViewById(R.id.tv_post_count);
		
		mLinearLayout_BuddyCount = (LinearLayout) findViewById(R.id.linear_buddy_count);
		mLinearLayout_MatchCount = (LinearLayout) findViewById(R.id.linear_match_count);
		mLinearLayout_ColonyCount = (LinearLayout) findViewById(R.id.linear_team_count);
		mLinearLayout_PostCount = (LinearLayout) findViewById(R.id.linear_post_count);
		
		mTextView_UserName = (TextView) findViewById(R.id.tv_user_name);
		mTextView_RealName = (TextView) findViewById(R.id.tv_real_name);
		mTextView_Gender = (TextView) findViewById(R.id.tv_gender);
		mTextView_Phone = (TextView) findViewById(R.id.tv_phone);
		mTextView_Email = (TextView) findViewById(R.id.tv_email);
		mTextView_Birthday = (TextView) findViewById(R.id.tv_birthday);
		mTextView_Location = (TextView) findViewById(R.id.tv_location);
		mTextView_Job = (TextView) findViewById(R.id.tv_job);
		mTextView_School = (TextView) findViewById(R.id.tv_school);
		mTextView_SchoolTitle = (TextView) findViewById(R.id.tv_school_title);
		
		mTextView_JobSwitch = (TextView) findViewById(R.id.tv_job_switch);
		mTextView_SexSwitch = (TextView) findViewById(R.id.tv_sex_switch);
		
		mLinearLayout_UserName = (LinearLayout) findViewById(R.id.linear_user_name);
		mLinearLayout_RealName = (LinearLayout) findViewById(R.id.linear_real_name);
		mLinearLayout_Gender = (LinearLayout) findViewById(R.id.linear_gender);
		mLinearLayout_Email = (LinearLayout) findViewById(R.id.linear_email);
		mLinearLayout_Phone = (LinearLayout) findViewById(R.id.linear_phone);
		mLinearLayout_Birthday = (LinearLayout) findViewById(R.id.linear_birthday);
		mLinearLayout_Location = (LinearLayout) findViewById(R.id.linear_location);
		mLinearLayout_Job = (LinearLayout) findViewById(R.id.linear_job);
		mLinearLayout_SchoolName = (LinearLayout) findViewById(R.id.linear_school_name);
		mTextView_BuddyPending = (TextView) findViewById(R.id.tv_buddy_pending);
		mDividerView0 = findViewById(R.id.dividerview0);
		mDividerView1 = findViewById(R.id.dividerview1);
		mDividerView2 = findViewById(R.id.dividerview2);
		mDividerView3 = findViewById(R.id.dividerview3);
		mDividerView4 = findViewById(R.id.dividerview4);
		mButton_Logout = (Button) findViewById(R.id.btn_logout);
	}

	
	private void setListeners(){
		mImageView_AddBuddy.setOnClickListener(this);
		mLinearLayout_Birthday.setOnClickListener(this);
		mLinearLayout_Gender.setOnClickListener(this);
		mLinearLayout_Job.setOnClickListener(this);
		mLinearLayout_Location.setOnClickListener(this);
		mLinearLayout_Phone.setOnClickListener(this);
		mLinearLayout_RealName.setOnClickListener(this);
		mLinearLayout_SchoolName.setOnClickListener(this);
		mButton_Logout.setOnClickListener(this);
	}

	/**
	 * Reads the member to show from the intent extras; if that member is the signed-in user,
	 * mMember is cleared so that the screen behaves as the own-profile view.
	 */
	private void parse(){
		Intent intent = getIntent();
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				mMember = User.createFromBundle(bundle, "user");
			}
		}
		if(mMember != null && SportsApp.mAppInstance.isLogined()){
			User user = SportsApp.mAppInstance.mAccount.mUser;
			if(user.id == mMember.id){
				mMember = null;
			}
		}
	}
	
	private void setTitlebarState(boolean enable){
	}
	
	/**
	 * Switches every row between edit mode and read-only mode. Each listed row layout must have a
	 * child at index 3, whose visibility follows the mode. In read-only mode the user-name, gender
	 * and email rows are hidden, the plain gender and job texts and the location row are shown,
	 * and the add-buddy image and logout button are hidden. Edit mode shows the switches in place
	 * of those texts.
	 */
	private void setViewEnable(boolean enable){
		/*linearLayout enable*/
		mLinearLayout_Birthday.setClickable(enable);
		mLinearLayout_Email.setClickable(false);
		mLinearLayout_Gender.setClickable(enable);
		mLinearLayout_Job.setClickable(enable);
		mLinearLayout_Location.setClickable(false);
		mLinearLayout_UserName.setClickable(false);
		mLinearLayout_Phone.setClickable(enable);
		mLinearLayout_RealName.setClickable(enable);
		mLinearLayout_SchoolName.setClickable(enable);

		int color = getResources().getColor(R.color.black);
		int visibility = View.GONE;
	
		/*about ui */
		if(enable){
			color = getResources().getColor(R.color.dark_blue2);
			visibility = View.VISIBLE;
		}
		
		/* color change*/
		mTextView_Birthday.setTextColor(color);
		mTextView_Email.setTextColor(color);
		mTextView_Gender.setTextColor(color);
		mTextView_Job.setTextColor(color);
		mTextView_Location.setTextColor(color);
		mTextView_NickName.setTextColor(color);
		mTextView_Phone.setTextColor(color);
		mTextView_RealName.setTextColor(color);
		mTextView_School.setTextColor(color);
		
		/*show or hide*/
		mLinearLayout_Birthday.getChildAt(3).setVisibility(visibility);
		mLinearLayout_Gender.getChildAt(3).setVisibility(visibility);
		mLinearLayout_Job.getChildAt(3).setVisibility(visibility);
		mLinearLayout_Location.getChildAt(3).setVisibility(visibility);
		mLinearLayout_Phone.getChildAt(3).setVisibility(visibility);
		mLinearLayout_RealName.getChildAt(3).setVisibility(visibility);
		mLinearLayout_SchoolName.getChildAt(3).setVisibility(visibility);
		
		mDividerView0.setVisibility(visibility);
		mDividerView1.setVisibility(visibility);
		mDividerView2.setVisibility(visibility);
		mDividerView3.setVisibility(visibility);
		
		/* switch*/
		mTextView_SexSwitch.setVisibility(visibility);
		mTextView_JobSwitch.setVisibility(visibility);
		
		if(visibility == View.GONE){
			mTextView_Gender.setVisibility(View.VISIBLE);
			mTextView_Job.setVisibility(View.VISIBLE);
			mLinearLayout_Location.setVisibility(View.VISIBLE);
			mDividerView4.setVisibility(View.VISIBLE);
		}else{
			mTextView_Gender.setVisibility(View.GONE);
			mTextView_Job.setVisibility(View.GONE);
			mLinearLayout_Location.setVisibility(View.GONE);
			mDividerView4.setVisibility(View.GONE);
		}
		mLinearLayout_UserName.setVisibility(visibility);
		mLinearLayout_Gender.setVisibility(visibility);
		mLinearLayout_Email.setVisibility(visibility);
		
		if(enable){
			mImageView_AddBuddy.setVisibility(View.VISIBLE);
			mImageView_AddBuddy.setImageResource(R.drawable.icon_open_bkg);
		}else{
			mImageView_AddBuddy.setVisibility(View.GONE);
			mButton_Logout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the progress-showing loader once and reuses it when onActivityResult reloads with
	 * request code 1024.
	 */
	private void onLoad(){
		if(mLoad ==  null){
			mLoad = new Load(mActivity);
			mLoad.ifShowToast(true);
			mLoad.setCancelable(false);
			mLoad.setProgressDialogVisiility(true);
		}
		
		
		ICallback callback = new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				
				// setData runs before mIfBuddy is read, and showIfBuddy runs even if parsing
				// threw. In that case it sees the previous status, or null on the first load.
				if(ifSuccess){
					try {
						JSONObject json = new JSONObject(result);
						JSONObject member = json.optJSONObject("member");
						User user = User.createFromJson(member);
						
						// A fetched own profile replaces the account user and is saved; a fetched
						// other member only replaces mMember.
						if(SportsApp.mAppInstance.isLogined() && mMember == null){
							SportsApp.mAppInstance.mAccount.mUser = user;
							SportsApp.mAppInstance.mAccount.saveUser(user);
						}else if(mMember != null){
							mMember = user;
						}
						setData();
						mIfBuddy = json.optString("isBuddy");
					} catch (Exception e) {
						LocalLog.e(TAG, "exception", e);
					}
					showIfBuddy();
				}else{
					finish();
				}
			}
		};
		
		// The member id is the shown member, or the account user in the own-profile case. The user
		// id is the signed-in viewer when there is one, otherwise the member's own id.
		User user = mMember;
		if(user == null){
			user = SportsApp.mAppInstance.mAccount.mUser;
		}
		RequestUserMember request = new RequestUserMember();
		request.mMemberId = user.id;
		if(SportsApp.mAppInstance.isLogined()){
			request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		}else{
			request.mUserId = user.id;
		}
		mLoad.load(request,callback);
	}
	
	/**
	 * Applies the buddy status to the add-buddy image, the pending label and the real-name row.
	 * The real-name row starts out visible, and a status other than the three constants leaves it
	 * that way.
	 */
	private void showIfBuddy(){
		mLinearLayout_RealName.setVisibility(View.VISIBLE);
		mDividerView1.setVisibility(View.VISIBLE);
		// The accepted branch reads mMember.profile, so it depends on a member being shown rather
		// than the own profile.
		if(BUDDY_ACCEPTED.equals(mIfBuddy)){
			findViewById(R.id.real_name_line).setVisibility(View.VISIBLE);
			mLinearLayout_RealName.setVisibility(View.VISIBLE);
			mImageView_AddBuddy.setBackgroundResource(R.drawable.btn_cancel_buddy_bg);
			mImageView_AddBuddy.setVisibility(View.VISIBLE);
			mTextView_BuddyPending.setVisibility(View.GONE);
			View view = mLinearLayout_RealName.getChildAt(0);
			if(view instanceof ImageView){
				((ImageView)view).setImageResource(R.drawable.icon_username_userinfo);
			}
			
			
			mTextView_RealName.setText(mMember.profile.fullname);
		}else if(BUDDY_OTHERWISE.equals(mIfBuddy)){
			findViewById(R.id.real_name_line).setVisibility(View.GONE);
			mLinearLayout_RealName.setVisibility(View.GONE);
			mImageView_AddBuddy.setVisibility(View.VISIBLE);
			mImageView_AddBuddy.setBackgroundResource(R.drawable.btn_add_buddy_bg);
			mTextView_BuddyPending.setVisibility(View.GONE);
		}else if(BUDDY_PENDING.equals(mIfBuddy)){
			findViewById(R.id.real_name_line).setVisibility(View.GONE);
			mLinearLayout_RealName.setVisibility(View.GONE);
			mImageView_AddBuddy.setVisibility(View.GONE);
			mTextView_BuddyPending.setVisibility(View.VISIBLE);
		}
		// In the own-profile case the same image gets the open-profile icon, which matches onClick
		// sending that click to the avatar editor.
		if(mMember == null){
			mImageView_AddBuddy.setImageResource(R.drawable.icon_open_userinfo);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the analytics agent so that it can time page sessions.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The request codes sent here (1, 3, 4, 6, 60, 7) are the cases onActivityResult handles. The
	 * gender and job rows toggle their switches in place instead of opening another screen.
	 */
	@Override
	public void onClick(View v) {
		if(v == mImageView_AddBuddy){
			if(mMember == null){ 
				editAvater();
			}else{
				editBuddy();
			}
		}else if(v == mLinearLayout_Birthday){
			Intent intent = new Intent(mActivity, LocationActivity.class);
			intent.putExtra("field_id", 4);
			intent.putExtra("field_value", mTextView_Birthday.getText().toString());
			startActivityForResult(intent, 4);
		}else if(v == mLinearLayout_Gender){
			// Flipping the switch changes the gender that setGender and checkIfGenderEdited read,
			// because enabled stands for male.
			mTextView_SexSwitch.setEnabled(!mTextView_SexSwitch.isEnabled());
			setGender();
			boolean ifEdited = checkIfGenderEdited();
			setTitlebarState(ifEdited);
		}else if(v == mLinearLayout_Job){
			mTextView_JobSwitch.setEnabled(!mTextView_JobSwitch.isEnabled());
			boolean ifEnabled = mTextView_JobSwitch.isEnabled();
			
			// The switch now being enabled means worker, so the row is retitled and shows the
			// cached company name; otherwise it shows the cached school name.
			if(ifEnabled){
				mTextView_SchoolTitle.setText(R.string.company_name);
				mTextView_School.setText(mCompanyName);
			}else{
				mTextView_SchoolTitle.setText(R.string.school_name);
				mTextView_School.setText(mSchoolName);
			}
			
			boolean ifEdited = checkIfJobEdited();
			setTitlebarState(ifEdited);
			
			
		}else if(v == mLinearLayout_RealName){
			Intent intent = new Intent(mActivity, ProfileEditActivity.class);
			intent.putExtra("field_id", 1);
			intent.putExtra("field_value", mTextView_RealName.getText().toString());
			startActivityForResult(intent, 1);
		}else if(v == mLinearLayout_Phone){
			Intent intent = new Intent(mActivity, ProfileEditActivity.class);
			intent.putExtra("field_id", 3);
			intent.putExtra("field_value", mTextView_Phone.getText().toString());
			startActivityForResult(intent, 3);
		}else if(v == mLinearLayout_SchoolName){
			Intent intent = new Intent(mActivity, ProfileEditActivity.class);
			intent.putExtra("field_value", mTextView_School.getText().toString());
			// Request code 60 edits the company name and 6 edits the school name, chosen by the
			// job switch so that onActivityResult stores the value in the matching cache.
			int flag = 6;
			boolean ifEnabled = mTextView_JobSwitch.isEnabled();
			if(ifEnabled){
				flag = 60;
			}
			intent.putExtra("field_id", flag);
			startActivityForResult(intent, flag);
		}else if(v == mButton_Logout){
			LoginHelper.logout(mActivity);
		}
	}
	
	private void setGender(){
		boolean ifEnabled = mTextView_SexSwitch.isEnabled();
		
		if(ifEnabled){
			mImageView_GenderIcon.setImageResource(R.drawable.icon_man);
		}else{
			mImageView_GenderIcon.setImageResource(R.drawable.icon_woman);
		}
	}
	
	/**
	 * Casts the avatar drawable to BitmapDrawable, so the image view must hold a bitmap drawable
	 * at this point. initAvater sets one as the default first. The bitmap and nickname go to the
	 * editor under request code 7.
	 */
	private void editAvater(){
		Intent intent = new Intent(mActivity, AvatarModifyActivity.class);
		intent.putExtra("field_nickname", mTextView_NickName.getText().toString());
		
		BitmapDrawable btDrawable = (BitmapDrawable) mImageView_Avater.getDrawable();
		Bitmap bmp = btDrawable.getBitmap();
		intent.putExtra("field_avater", bmp);
		startActivityForResult(intent, 7);
	}
	
	/**
	 * A visitor who is not signed in gets the login prompt. Otherwise an accepted status offers to
	 * break the bond and a "false" status offers to add one, while pending does nothing. The
	 * BuddyManager is created once and reused.
	 */
	private void editBuddy(){
		if(!SportsApp.mAppInstance.isLogined()){
			AlertDialog dialog = new LoginAlertDialog(mActivity).getAlertDialog();
			dialog.show();
		}else{
			if(mBuddyManager == null){
				mBuddyManager = new BuddyManager(mActivity);
			}
			
			if(mIfBuddy.equals(BUDDY_ACCEPTED)){
				breakBuddy();
			}else if(mIfBuddy.equals(BUDDY_OTHERWISE)){
				addBuddy();
			}
		}
	}
	
	/**
	 * Asks for confirmation with the member's full name. On a successful break request the local
	 * status becomes pending, so showIfBuddy hides the button and shows the pending label. A
	 * failed request shows the failure dialog.
	 */
	private void breakBuddy(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.alert);
		builder.setIcon(mImageView_Avater.getDrawable());
		builder.setMessage(getString(R.string.message_break_buddy, NameUtils.getFullName(mMember)));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int userId = SportsApp.mAppInstance.mAccount.mUser.id;
				int buddyId = mMember.id;
				MobclickAgent.onEvent(MemberInfoActivity.this, "Button_Break_buddy");
				mBuddyManager.breakBuddy(userId, buddyId, new ICallback() {
					
					@Override
					public void callback(boolean ifSuccess, String result) {
						if(ifSuccess){
							Toast.makeText(mActivity, R.string.message_sended_add_buddy, Toast.LENGTH_SHORT).show();
							mIfBuddy = BUDDY_PENDING;
							showIfBuddy();
						}else{
							SubmitDialogHelper.getDialog(mActivity, R.string.alert,
									R.string.message_submit_add_buddy_fail, null).show();
						}
					}
				});
				
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows a dialog with a greeting field titled by the member's nickname. The trimmed greeting
	 * goes with the add request, and success moves the local status to pending so the button
	 * cannot be pressed again.
	 */
	private void addBuddy(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mMember.profile.nickname);
		builder.setIcon(mImageView_Avater.getDrawable());
		
		final EditText editText = new EditText(mActivity);
		editText.setHint(R.string.hint_greeting);
		editText.setHighlightColor(getResources().getColor(R.color.silver));
		editText.setHeight(200);
		editText.setGravity(Gravity.TOP);
		builder.setView(editText);
		builder.setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				int userId = SportsApp.mAppInstance.mAccount.mUser.id;
				int buddyId = mMember.id;
				String greeting = editText.getText().toString().trim();
				MobclickAgent.onEvent(MemberInfoActivity.this, "Button_Add_buddy");
				mBuddyManager.addBuddy(userId, buddyId, greeting, new ICallback() {
					
					@Override
					public void callback(boolean ifSuccess, String result) {
						if(ifSuccess){
							Toast.makeText(mActivity, R.string.message_sended_add_buddy, Toast.LENGTH_SHORT).show();
							mIfBuddy = BUDDY_PENDING;
							showIfBuddy();
						}else{
							SubmitDialogHelper.getDialog(mActivity, R.string.alert,
									R.string.message_submit_add_buddy_fail, null).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Compares the switch's "true"/"false" against the stored gender string, so a stored "1" or
	 * "0" always counts as edited. It also writes the new value into mNewProfile when that already
	 * exists.
	 */
	private boolean checkIfGenderEdited(){
		Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
	
		String gender = String.valueOf(mTextView_SexSwitch.isEnabled());
				
		boolean ifEdited = false;
	
		if(!gender.equals(oldProfile.gender)){
			ifEdited = true;
		}
		
		if(mNewProfile != null){
			mNewProfile.gender = gender;
		}
		
		return ifEdited;
	}
	
	/**
	 * Derives the job string from the switch and compares it with the account's stored job. When
	 * mNewProfile exists it receives the job and carries over the account's school (for a worker)
	 * or company (for a student) unchanged.
	 */
	private boolean checkIfJobEdited(){
		Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
		boolean ifEdited = false;
		Resources res = getResources();
		boolean ifWorker = mTextView_JobSwitch.isEnabled();
		
		String job = res.getString(R.string.job_student);
		if(ifWorker){
			job = res.getString(R.string.job_worker);
		}
		if(!job.equals(oldProfile.job)){
			ifEdited = true;
		}
		if(mNewProfile != null){
			mNewProfile.job = job;
		}
		
		
		Profile currentProfile = null;
	
		if(SportsApp.mAppInstance.isLogined()){
			currentProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
		}
		if(mNewProfile != null){
			if(ifWorker){
				mNewProfile.school = currentProfile.school;
			}else{
				mNewProfile.company = currentProfile.company;
			}
		}
		
		return ifEdited;
	}
	
	/**
	 * Builds the set of changed fields by comparing each view with the signed-in account's
	 * profile, copying only the differing values into mNewProfile or a fresh Profile. When nobody
	 * is signed in it reports true without comparing. mNewProfile is replaced only when something
	 * changed.
	 */
	private boolean checkIfEdited(){
		
		if(SportsApp.mAppInstance.isLogined() == true){
			boolean ifEdited = false;
	
			Resources res = mActivity.getResources();
			
			Profile profile = mNewProfile;
			if(profile == null){
				profile = new Profile();
			}
			Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
			String nickName = mTextView_NickName.getText().toString();
			String gender = String.valueOf(mTextView_SexSwitch.isEnabled());
			if(!nickName.equals(oldProfile.nickname)){
				profile.nickname = nickName;
				ifEdited = true;
			}
			if(!gender.equals(oldProfile.gender)){
				profile.gender = gender;
				ifEdited = true;
			}
			
			//job and school
			boolean ifWorker = mTextView_JobSwitch.isEnabled();
			String job = res.getString(R.string.job_student);
			if(ifWorker){
				job = res.getString(R.string.job_worker);
			}
			if(!job.equals(oldProfile.job)){
				profile.job = job;
				ifEdited = true;
			}
			
			// The shared school text is compared with the company for workers and with the school
			// for students, following the job switch.
			String school = mTextView_School.getText().toString();
			if(ifWorker){
				if(!oldProfile.company.equals(school)){
					profile.company = school;
					ifEdited = true;
				}
			}else{
				if(!oldProfile.school.equals(school)){
					profile.school = school;
					ifEdited = true;
				}
			}
			
			String realName = mTextView_RealName.getText().toString();
			if(!oldProfile.fullname.equals(realName)){
				profile.fullname = realName;
				ifEdited = true;
			}
			
			String phone = mTextView_Phone.getText().toString();
			// The phone view normally shows the masked number, so text equal to maskMobile of the
			// stored number is not a change. For example, stored "13812345678" and shown
			// "138****678" count as unedited.
			if(!oldProfile.mobile.equals(phone) && !phone.equals(maskMobile(oldProfile.mobile))){
				profile.mobile= phone;
				ifEdited = true;
			}
	
			String birthdayStr = mTextView_Birthday.getText().toString();
	
			// The shown birthday is parsed as yyyy-MM-dd and compared by calendar day with the
			// stored date. A parse failure leaves it unedited, and with no stored date any
			// parsable value counts as a change.
			if(!UnKnownValue.ifUnknown(birthdayStr)){
				Date newDate = null;
				boolean ifBirthdayEdited = false;
				if(oldProfile.birthday != null){
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						newDate = format.parse(birthdayStr);
						Date oldDate = oldProfile.birthday;
						ifBirthdayEdited = ifDiffirent(newDate, oldDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}	
				}else{
					try {
						newDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayStr);
						ifBirthdayEdited = true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(ifBirthdayEdited){
					profile.birthday = newDate;
				}
				if(ifBirthdayEdited){
					ifEdited = true;
				}
			}
			if(mIfEditedAvater){
				ifEdited = true;
			}
			if(ifEdited){
				mNewProfile = profile;
			}
			
			return ifEdited;
		}else{
			return true;
		}
	}
	
	/**
	 * Sends the pending changes together with the avatar bitmap, which is read from the image view
	 * only when the avatar was edited. When checkIfEdited finds nothing, or no Profile diff
	 * exists, it shows the nothing-to-update toast instead.
	 */
	public void onSubmit(){
		boolean ifEdited = checkIfEdited();
		
        if(ifEdited && mNewProfile != null){
	
        	 int userId = SportsApp.mAppInstance.mAccount.mUser.id;
 		   Bitmap bmp = null;
 		   if(mIfEditedAvater){
 			  BitmapDrawable bmpDrawable = (BitmapDrawable) mImageView_Avater.getDrawable();
 			 if(bmpDrawable != null){
 				 bmp = bmpDrawable.getBitmap();
 			 } 
 		   }
 		   /* update profile */
 		   UpdateProfile update = new UpdateProfile(mActivity);
 		   update.update(mNewProfile, bmp, userId, mCallback);
        }else{
        	Toast.makeText(mActivity, R.string.message_nothing_update, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Handles the update result. On success the returned "user" replaces the account user but
	 * keeps the old buddy and colony counts, since only those are copied from the previous object,
	 * and the views are refilled. A failure dialog is skipped while the activity is finishing.
	 */
	private ICallback mCallback = new ICallback() {
		
		@Override
		public void callback(boolean ifSuccess, String result) {

			if(ifSuccess){
			
				if(ifSuccess){
					Toast.makeText(mActivity, R.string.message_update_success, Toast.LENGTH_SHORT).show();
					/*更新本地资料*/
					 try {
						JSONObject merchant = new JSONObject(result);

						JSONObject userJson = merchant.optJSONObject("user");
						User user = null;
						if(userJson != null){
							user = User.createFromJson(userJson);
						}
						
						if(user != null){
							User oldUser = SportsApp.mAppInstance.mAccount.mUser;
							
							user.buddyAmount = oldUser.buddyAmount;
							user.colonyAmount = oldUser.colonyAmount;
							
							SportsApp.mAppInstance.mAccount.mUser = user;
						}
					} catch (Exception e) {
						LocalLog.e(TAG, "exception", e);
					}
					setData();
				}
			
			}else{
				if(!isFinishing()){
					SubmitDialogHelper.getDialog(mActivity, R.string.alert,
							R.string.message_submit_fail, null).show();
				}
			}
			
		}
	};
	
	/**
	 * Returns the same masked form that setData shows, e.g. "13812345678" becomes "138****678", so
	 * that checkIfEdited can recognise an unchanged phone.
	 */
	private String maskMobile(String mobile){
		if(!TextUtils.isEmpty(mobile) && (mobile.length()>=7)){
			return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3);
		}
		return "******";
	}
	
	/**
	 * Compares only year, month and day in the default time zone, so two times on the same
	 * calendar day count as equal.
	 */
	private boolean ifDiffirent(Date newDate, Date oldDate){
		boolean ifDiff = false;
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(newDate);
		Calendar oldCalendar = Calendar.getInstance();
		oldCalendar.setTime(oldDate);
		if((newCalendar.get(Calendar.YEAR) != oldCalendar.get(Calendar.YEAR)) ||
				(newCalendar.get(Calendar.MONTH) != oldCalendar.get(Calendar.MONTH)) ||
				(newCalendar.get(Calendar.DAY_OF_MONTH) != oldCalendar.get(Calendar.DAY_OF_MONTH))){
			ifDiff = true;
		}
		return ifDiff;
	}
	
	/**
	 * Only result code 100 carries a value. Each request code updates its matching view, and codes
	 * 6 and 60 also refresh the cached school or company. Code 1024 reloads the profile, and code
	 * 7 takes the nickname and an avatar bitmap, marking the avatar edited only when the bitmap is
	 * present and not recycled.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		LocalLog.i(TAG, "resultCode = "+resultCode);
		if(resultCode == 100){
			String value;
			switch(requestCode){
			case 1:
				value = data.getStringExtra("field_value");
				mTextView_RealName.setText(value);
				break;
			case 4:
				value = data.getStringExtra("field_value");
				String birthday = value;
				mTextView_Birthday.setText(birthday);
				break;
			case 60:
				value = data.getStringExtra("field_value");
				mCompanyName = value;
				mTextView_School.setText(value);
				break;
			case 6:
					value= data.getStringExtra("field_value");
					mSchoolName = value;
					mTextView_School.setText(value);
				break;
			case 3:
				value = data.getStringExtra("field_value");
				mTextView_Phone.setText(value);
				break;
			case 1024:
				onLoad();
				break;
			case 7:
				String nickName = data.getStringExtra("field_nickname");
				mTextView_NickName.setText(nickName);
				Bitmap bmp = (Bitmap) data.getParcelableExtra("field_avater");
				
				if(bmp != null && !bmp.isRecycled()){
					mIfEditedAvater = true;
					mImageView_Avater.setImageBitmap(bmp);
				}
				break;
				default:break;
			}
			
			// Every accepted result recomputes the full diff, so mNewProfile reflects all edits
			// made so far.
			boolean ifEdited = checkIfEdited();
            setTitlebarState(ifEdited);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Shows the bundled default avatar first, then loads the real one with memory and disk
	 * caching. An avatar URL equal to the server root plus "/" has no image path and is replaced
	 * by a gender placeholder: an empty or "null" gender picks unknown, "true" picks the boy image
	 * and any other value picks the girl image.
	 */
	private void initAvater(User user){
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_default_avatar);
		mImageView_Avater.setImageBitmap(bmp);
		String avater = user.profile.avatar;
		
		if(TextUtils.equals(JSONInterface.mServer + "/", avater)){
			if(TextUtils.isEmpty(user.profile.gender) || "null".equals(user.profile.gender)){
				avater = JSONInterface.mServer + "/img/unknown-gender.png";
				
			}else{
				if("true".equals(user.profile.gender)){
					avater = JSONInterface.mServer + "/img/boy.gif";
				}else{
					avater = JSONInterface.mServer + "/img/girl.gif";
				}
			}
		}
		
		mImageCacheManager.displayImage(avater, mImageView_Avater, options);
	}
}
