/*
 * Shows a player's profile screen. The player is either another member passed in the launching
 * Intent or, when none is passed or the passed one is the signed-in user, the signed-in account
 * itself. onCreate binds views and listeners, reads the Intent, switches to the read-only layout
 * and requests the member from the server. The response fills the views through setData and sets
 * the buddy state that showIfBuddy turns into follow, unfollow or pending controls. A null mMember
 * marks the own-profile case everywhere: the corner icon then opens the avatar editor, and loaded
 * data replaces and saves the shared account user. Edited values come back through
 * onActivityResult and are compared against the stored account profile into mNewProfile. onSubmit
 * then sends them, with an optional new avatar, and the reply replaces the account user and
 * redraws the screen.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.BuddyManager;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateProfile;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestUserMember;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 球友信息界面
 */
public class MemberInfoActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "UserInfoActivity";
    /**
     * The BUDDY_ values are compared with the "isBuddy" string from the load response; showIfBuddy
     * acts only on these three, so any other value changes only the real name row.
     */
    private static final String BUDDY_ACCEPTED = "accepted";
    private static final String BUDDY_PENDING = "pending";
    private static final String BUDDY_OTHERWISE = "false";
    private BuddyManager mBuddyManager;
    private Activity mActivity;
    /**
     * The member being viewed. parse sets it to null when no member is passed or when the passed
     * one is the signed-in user, and null then selects the own-profile behavior in every later
     * method.
     */
    private User mMember;
    /**
     * Pending profile changes. checkIfEdited creates it only when it finds a difference; it is
     * then kept, extended by later checks and sent by onSubmit.
     */
    private Profile mNewProfile;
    
    /**
     * Last known school and company, kept apart so the job toggle in onClick can swap the shown
     * text without losing the other value; setData and request codes 6 and 60 update them.
     */
    private String mSchoolName;
    private String mCompanyName;
    /**
     * Raw "isBuddy" string from the last successful load, or the state set locally after a buddy
     * request succeeds; null before any load sets it.
     */
    private String mIfBuddy;

    private ImageView mImageView_AddBuddy;
    private ImageView mImageView_Avater;
    private ImageView mImageView_GenderIcon;
    
    private LinearLayout mLinearLayout_Birthday;
    private LinearLayout mLinearLayout_Email;
    private LinearLayout mLinearLayout_Gender;
    private LinearLayout mLinearLayout_Job;
    private LinearLayout mLinearLayout_Location;
    private LinearLayout mLinearLayout_MatchCount;
    private LinearLayout mLinearLayout_Phone;
    private LinearLayout mLinearLayout_PostCount;
    private LinearLayout mLinearLayout_RealName;
    private LinearLayout mLinearLayout_SchoolName;
    private LinearLayout mLinearLayout_UserName;
    private LinearLayout mLinearLayout_BuddyCount;
    private LinearLayout mLinearLayout_ColonyCount;
    
    private TextView mTextView_Birthday;
    private TextView mTextView_Email;
    private TextView mTextView_Gender;
    private TextView mTextView_Job;
    private TextView mTextView_JobSwitch;
    private TextView mTextView_Location;
    private TextView mTextView_MatchCount;
    private TextView mTextView_NickName;
    private TextView mTextView_Phone;
    private TextView mTextView_PostCount;
    private TextView mTextView_Credit;
    private TextView mTextView_BuddyCount;
    private TextView mTextView_ColonyCount;
    private TextView mTextView_RealName;
    private TextView mTextView_School;
    private TextView mTextView_SchoolTitle;
    private TextView mTextView_UserName;
    private TextView mTextView_SexSwitch;
    //头像图片加载
    private ImageLoader mImageCacheManager;
    /**
     * Avatar images are cached both in memory and on disk by Universal Image Loader, so reloading
     * the screen reuses the downloaded picture.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisc(true)
    .build();
    
    private View mDividerView0;
    private View mDividerView1;
    private View mDividerView2;
    private View mDividerView3;
    private View mDividerView4;
    private TextView mTextView_BuddyPending;
    
    private Button mButton_Logout;
    
    /**
     * Created on the first onLoad and reused by later reloads, such as the one triggered by
     * request code 1024.
     */
    private Load mLoad;
    
    //Edited Flag
    private boolean mIfEditedAvater = false;
    /**
     * The phone view holds a masked number, so checkIfEdited compares and submits it only after an
     * edit result with request code 3 set this flag; setData clears it again.
     */
    private boolean mIfEditedPhone = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        mActivity = this;
        // All setup runs in init right after the layout is set, since every findViewById there
        // depends on it.
        init();
    }
    
    /**
     * 初始化函数
     */
    private void init() {
        //初始化view
        findViews();
        // setListeners must run before setViewEnable: setOnClickListener makes a view clickable,
        // and only the later setViewEnable(false) turns the rows non-clickable again.
        setListeners();
        // parse must come before onLoad, which picks the requested member id from mMember.
        parse();
        mImageCacheManager = ImageLoader.getInstance();
        // The screen starts in the read-only layout; rows, switches and the corner icon are then
        // shown or hidden by setData and showIfBuddy.
        setViewEnable(false);
        setTitlebarState(false);
        // The views stay empty until the load callback calls setData.
        onLoad();
    }
    
    /**
     * 初始化数据
     */
    private void setData(){
        setTitlebarState(false);
        User member = mMember;
        // When no other member is shown, falls back to the signed-in account user; if that is
        // missing too, the screen closes because there is nothing to show.
        if(member == null){
            if (!SportsApp.mAppInstance.isLogined()) {
                member = null;
            } else {
                member = SportsApp.mAppInstance.mAccount.mUser;
            }
        }
        if(member == null){
            finish();
            return;
        }
        // Cached so the job toggle can swap between school and company text later.
        mSchoolName = member.profile.school;
        mCompanyName = member.profile.company;
        Resources resources = mActivity.getResources();
        boolean ifEnable = true;
        //头像
        initAvater(member);
        Profile profile = member.profile;
        //性别
        mImageView_GenderIcon.setVisibility(View.VISIBLE);
        String gender = null;
        // Gender "true" or "1" means male and "false" or "0" female; anything else hides the icon.
        // The sex switch encodes enabled as male, so an unknown gender leaves it enabled.
        if (profile.gender.equals("true") || profile.gender.equals("1")) {
            mImageView_GenderIcon
                    .setImageResource(R.drawable.icon_man);
            gender = resources.getString(R.string.male);
            ifEnable = true;
        } else if (profile.gender.equals("false") || profile.gender.equals("0")) {
            mImageView_GenderIcon
                    .setImageResource(R.drawable.icon_woman);
            gender = resources.getString(R.string.female);
            ifEnable = false;
        } else {
            mImageView_GenderIcon.setVisibility(View.GONE);
            gender = resources.getString(R.string.unknown);
            ifEnable = true;
        }
        mTextView_Gender.setText(gender);
        mTextView_SexSwitch.setEnabled(ifEnable);
        //用户名
        mTextView_NickName
                .setText(profile.nickname);
        //成长值
        mTextView_Credit.setText(String.valueOf(member.credit.amount));
        //生日
        String birthday = null;
        // A null birthday stays null, so UnKnownValue.getValue shows its placeholder instead of a
        // date.
        if(profile.birthday != null){
            birthday =  DateFormat.format("yyyy-MM-dd",
                    profile.birthday)
                    .toString();
        }
        mTextView_Birthday
                .setText(UnKnownValue.getValue(birthday));
        //用户号
        mTextView_UserName.setText(member.username);
        mTextView_RealName
                .setText(profile.fullname);
        mTextView_Email
                .setText(profile.email);
        mIfEditedPhone = false;
        // Masks the phone. Empty numbers or ones under 7 characters show "******"; longer ones
        // keep the first and last three characters, e.g. "13812345678" becomes "138****678".
        if(TextUtils.isEmpty(profile.mobile) || profile.mobile.length() < 7){
            mTextView_Phone.setText("******");
        }else{
            mTextView_Phone.setText(profile.mobile.subSequence(0, 3));
            mTextView_Phone.append("****");
            mTextView_Phone.append(profile.mobile.subSequence(
                    profile.mobile.length()-3, profile.mobile.length()));
        }
        // The job switch is enabled for a worker, and then shows the company; an unknown job is
        // also treated as worker, while any other job string disables it and shows the school.
        ifEnable = resources.getString(R.string.job_worker)
                .equals(profile.job);
        if(UnKnownValue.ifUnknown(profile.job)){
            ifEnable = true;
        }
        //职业
        mTextView_JobSwitch.setEnabled(ifEnable);
        if (ifEnable) {  
            mTextView_Job.setText(R.string.job_worker_zch);
            mTextView_SchoolTitle.setText(R.string.company_name);
        } else {
            mTextView_Job.setText(R.string.job_student_zch);
            mTextView_SchoolTitle.setText(R.string.school_name);
        }
        //居住地
        String location = null;
        // Joins city and zone with the space string resource. With no known city the result starts
        // with that space, e.g. only a zone gives space plus zone; with neither, getValue supplies
        // the placeholder.
        if (!UnKnownValue.ifUnknown(profile.cityText))
            location = profile.cityText;
        if (!UnKnownValue.ifUnknown(profile.zoneText))
            if (location == null)
                location = resources.getString(R.string.space)
                        + profile.zoneText;
            else
                location += resources.getString(R.string.space)
                        + profile.zoneText;
        location = UnKnownValue.getValue(location);
        mTextView_Location.setText(location);
        //学校
        mTextView_School.setText(profile.school);
        if(ifEnable){
            mTextView_School.setText(profile.company);
        }
        // Counts are written and their rows shown only when positive; a zero leaves the rows in
        // whatever state they already had.
        if(member.buddyAmount > 0){
            mTextView_BuddyCount.setText(String.valueOf(member.buddyAmount));
            mLinearLayout_BuddyCount.setVisibility(View.VISIBLE);
        }
        if(member.colonyAmount > 0){
            mTextView_ColonyCount.setText(String.valueOf(member.colonyAmount));
            mLinearLayout_ColonyCount.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 初始化界面上所有控件
     */
    private void findViews() {
        // The title bar's back button simply closes the screen.
        ImageTitleBarView titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
        titlebar.setLeft(R.drawable.btn_back,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titlebar.setTitle("球友信息");
        //Find views
        mImageView_AddBuddy = (ImageView) findViewById(R.id.iv_add_buddy);
        mImageView_Avater = (ImageView) findViewById(R.id.iv_user_avater);
        mImageView_GenderIcon = (ImageView) findViewById(R.id.iv_gender);
        //user count info
        mTextView_NickName = (TextView) findViewById(R.id.tv_nick_name);
        mTextView_Credit = (TextView) findViewById(R.id.tv_credit);
        mTextView_BuddyCount = (TextView) findViewById(R.id.tv_buddy_count);
        mTextView_MatchCount = (TextView) findViewById(R.id.tv_match_count);
        mTextView_ColonyCount = (TextView) findViewById(R.id.tv_team_count);
        mTextView_PostCount = (TextView) findViewById(R.id.tv_post_count);
        //跟球友相关的信息
        mLinearLayout_BuddyCount = (LinearLayout) findViewById(R.id.linear_buddy_count);
        mLinearLayout_MatchCount = (LinearLayout) findViewById(R.id.linear_match_count);
        mLinearLayout_ColonyCount = (LinearLayout) findViewById(R.id.linear_team_count);
        mLinearLayout_PostCount = (LinearLayout) findViewById(R.id.linear_post_count);
        
        //individual info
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
        //find views below
        mLinearLayout_UserName = (LinearLayout) findViewById(R.id.linear_user_name);
        mLinearLayout_RealName = (LinearLayout) findViewById(R.id.linear_real_name);
        mLinearLayout_Gender = (LinearLayout) findViewById(R.id.linear_gender);
        mLinearLayout_Email = (LinearLayout) findViewById(R.id.linear_email);
        mLinearLayout_Phone = (LinearLayout) findViewById(R.id.linear_phone);
        mLinearLayout_Birthday = (LinearLayout) findViewById(R.id.linear_birthday);
        mLinearLayout_Location = (LinearLayout) findViewById(R.id.linear_location);
        mLinearLayout_Job = (LinearLayout) findViewById(R.id.linear_job);
        mLinearLayout_SchoolName = (LinearLayout) findViewById(R.id.linear_school_name);
        //关注等待标签
        mTextView_BuddyPending = (TextView) findViewById(R.id.tv_buddy_pending);
        //线条
        mDividerView0 = findViewById(R.id.dividerview0);
        mDividerView1 = findViewById(R.id.dividerview1);
        mDividerView2 = findViewById(R.id.dividerview2);
        mDividerView3 = findViewById(R.id.dividerview3);
        mDividerView4 = findViewById(R.id.dividerview4);
        //按钮
        mButton_Logout = (Button) findViewById(R.id.btn_logout);
    }
    
    /**
     * 设置所有控件的监听
     */
    private void setListeners(){
        // Each listener is this activity; onClick tells the views apart by identity.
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
     * 解析进入此activity时获取的数据
     */
    private void parse(){
        Intent intent = this.getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The member arrives as a bundle entry named "user"; without extras mMember stays
                // null and the own profile is shown.
                mMember = User.createFromBundle(bundle, "user");
            }
        }
        // Opening one's own id counts as the own-profile case, so the load result later refreshes
        // and saves the account user instead of mMember.
        if(mMember != null && SportsApp.mAppInstance.isLogined() && SportsApp.mAppInstance.mAccount.mUser.id == mMember.id){
            mMember = null;
        }
    }
    
    /**
     * 设置view是否可用
     * 
     * @param isEnable
     */
    private void setViewEnable(boolean isEnable) {
        // Email, location and user name rows are never clickable, whatever isEnable is.
        mLinearLayout_Birthday.setClickable(isEnable);
        mLinearLayout_Email.setClickable(false);
        mLinearLayout_Gender.setClickable(isEnable);
        mLinearLayout_Job.setClickable(isEnable);
        mLinearLayout_Location.setClickable(false);
        mLinearLayout_UserName.setClickable(false);
        mLinearLayout_Phone.setClickable(isEnable);
        mLinearLayout_RealName.setClickable(isEnable);
        mLinearLayout_SchoolName.setClickable(isEnable);
        
        // Values are colored dark blue when editable and black when read-only.
        int color = this.getResources().getColor(R.color.black);
        int state = View.GONE;
        if (isEnable) {
            color = this.getResources().getColor(R.color.dark_blue2);
            state = View.VISIBLE;
        }
        mTextView_Birthday.setTextColor(color);
        mTextView_Email.setTextColor(color);
        mTextView_Gender.setTextColor(color);
        mTextView_Job.setTextColor(color);
        mTextView_Location.setTextColor(color);
        mTextView_NickName.setTextColor(color);
        mTextView_Phone.setTextColor(color);
        mTextView_RealName.setTextColor(color);
        mTextView_School.setTextColor(color);
        
        // The fourth child, at index 3, of each editable row is shown only when editable, so these
        // rows must keep at least four children.
        mLinearLayout_Birthday.getChildAt(3).setVisibility(state);
        mLinearLayout_Gender.getChildAt(3).setVisibility(state);
        mLinearLayout_Job.getChildAt(3).setVisibility(state);
        mLinearLayout_Location.getChildAt(3).setVisibility(state);
        mLinearLayout_Phone.getChildAt(3).setVisibility(state);
        mLinearLayout_RealName.getChildAt(3).setVisibility(state);
        mLinearLayout_SchoolName.getChildAt(3).setVisibility(state);
        
        mDividerView0.setVisibility(state);
        mDividerView1.setVisibility(state);
        mDividerView2.setVisibility(state);
        mDividerView3.setVisibility(state);
        
        // The switches and the plain gender and job texts are shown in opposite states: read-only
        // shows the texts, the location row and divider 4, and editable shows the switches
        // instead.
        mTextView_SexSwitch.setVisibility(state);
        mTextView_JobSwitch.setVisibility(state);
        if(state == View.GONE){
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
        // In read-only mode the user name, gender and email rows are hidden as a whole, which also
        // hides the gender text inside its row.
        mLinearLayout_UserName.setVisibility(state);
        mLinearLayout_Gender.setVisibility(state);
        mLinearLayout_Email.setVisibility(state);
        // The logout button is hidden here in read-only mode and never shown by this method; the
        // corner icon stays hidden until showIfBuddy shows it.
        if(isEnable){
            mImageView_AddBuddy.setVisibility(View.VISIBLE);
            mImageView_AddBuddy.setImageResource(R.drawable.icon_open_bkg);
        }else{
            mImageView_AddBuddy.setVisibility(View.GONE);
            mButton_Logout.setVisibility(View.GONE);
        }
    }

    /**
     * 开始加载球友信息
     */
    private void onLoad(){
        // The loader is configured once: toasts on, not cancelable, with a progress dialog while
        // the request runs.
        if(mLoad == null){
            mLoad = new Load(mActivity);
            mLoad.ifShowToast(true);
            mLoad.setCancelable(false);
            mLoad.setProgressDialogVisiility(true);
        }
        ICallback callback = new ICallback() {
            @Override
            public void callback(boolean success, String message) {
                if(success){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        User user = User.createFromJson(jsonObject.optJSONObject("member"));
                        // For the own profile while signed in, the fresh user replaces the shared
                        // account user and is saved; for another member it replaces mMember.
                        if(SportsApp.mAppInstance.isLogined() && mMember == null){
                            SportsApp.mAppInstance.mAccount.mUser = user;
                            SportsApp.mAppInstance.mAccount.saveUser(user);
                        }else if(mMember != null){
                            mMember = user;
                        }
                        // setData runs before mIfBuddy is read, so an exception in setData skips
                        // the state update, and showIfBuddy still runs with the previous value.
                        setData();
                        mIfBuddy = jsonObject.optString("isBuddy");
                    } catch (Exception e) {
                        LocalLog.e(TAG, "exception", e);
                    }
                    showIfBuddy();
                } else {
                    // A failed request closes the screen rather than showing empty fields.
                    finish();
                }
            }
        };
        // The member id is that of mMember or, for the own profile, the account user.
        User member = mMember;
        if(member == null){
            member = SportsApp.mAppInstance.mAccount.mUser;
        }
        RequestUserMember requestUserMember = new RequestUserMember();
        requestUserMember.mMemberId = member.id;
        // mUserId is the viewer. Without a login it falls back to the viewed member's own id.
        if(SportsApp.mAppInstance.isLogined()){
            requestUserMember.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }else{
            requestUserMember.mUserId = member.id;
        }
        mLoad.load(requestUserMember, callback);
    }
    
    /**
     * 根据是否是好友显示界面
     */
    private void showIfBuddy(){
        // The real name row and divider are shown first, so a state other than the three constants
        // leaves them visible.
        mLinearLayout_RealName.setVisibility(View.VISIBLE);
        mDividerView1.setVisibility(View.VISIBLE);
        
        // An accepted buddy shows the real name, with a changed icon in the row's first child, and
        // the corner icon becomes the unfollow button; this branch reads mMember.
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
        // On the own profile the corner icon gets the avatar-edit image, matching onClick's avatar
        // branch.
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
        // Umeng page tracking; the page name here must match the one passed to onPageEnd in
        // onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MemberInfoActivity");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MemberInfoActivity");
    };
    
    @Override
    public void onClick(View view) {
        // The corner icon has two roles: on the own profile it opens the avatar editor, otherwise
        // the buddy dialog.
        if(view == mImageView_AddBuddy){
            if(mMember == null){
                editAvater();
            }else{
                editBuddy();
            }
        }else if(view == mLinearLayout_Birthday){
            // Birthday editing goes to LocationActivity with field id 4, and the same number is
            // the request code handled in onActivityResult.
            Intent intent = new Intent(mActivity,LocationActivity.class);
            intent.putExtra("field_id", 4);
            intent.putExtra("field_value", mTextView_Birthday.getText().toString());
            startActivityForResult(intent, 4);
        }else if(view == mLinearLayout_Gender){
            // Tapping flips gender in place, with enabled meaning male; the icon follows and the
            // value is compared with the stored gender.
            mTextView_SexSwitch.setEnabled(!mTextView_SexSwitch.isEnabled());
            setGender();
            setTitlebarState(checkIfGenderEdited());
        }else if(view == mLinearLayout_Job){
            // Tapping flips between worker and student, and shows the cached company or school so
            // each value survives toggling back.
            mTextView_JobSwitch.setEnabled(!mTextView_JobSwitch.isEnabled());
            boolean ifEnable = mTextView_JobSwitch.isEnabled();
            if (ifEnable) {
                mTextView_SchoolTitle.setText(R.string.company_name);
                mTextView_School.setText(mCompanyName);
            } else {
                mTextView_SchoolTitle.setText(R.string.school_name);
                mTextView_School.setText(mSchoolName);
            }
            setTitlebarState(checkIfJobEdited());
        }else if(view == mLinearLayout_RealName){
            // Each ProfileEditActivity launch passes the field id and current text; the same
            // number is the request code matched in onActivityResult.
            Intent intent = new Intent(mActivity,ProfileEditActivity.class);
            intent.putExtra("field_id", 1);
            intent.putExtra("field_value", mTextView_RealName.getText().toString());
            startActivityForResult(intent, 1);
        }else if(view == mLinearLayout_Phone){
            Intent intent = new Intent(mActivity,ProfileEditActivity.class);
            intent.putExtra("field_id", 3);
            // The phone text passed here is whatever is shown, which is the masked form until an
            // edit replaces it.
            intent.putExtra("field_value", mTextView_Phone.getText().toString());
            startActivityForResult(intent, 3);
        }else if(view == mLinearLayout_SchoolName){
            Intent intent = new Intent(mActivity,ProfileEditActivity.class);
            intent.putExtra("field_value", mTextView_School.getText().toString());
            // The school row uses id 6 for school, or 60 for company when the job switch marks a
            // worker, so the result goes to the right cached name.
            int field_id = 6;
            if(mTextView_JobSwitch.isEnabled()){
                field_id = 60;
            }
            intent.putExtra("field_id", field_id);
            startActivityForResult(intent, field_id);
        }else if(view == mButton_Logout){
            LoginHelper.logout(mActivity);
        }
    }

    /**
     * 设置性别
     */
    private void setGender(){
        // The gender icon mirrors the switch: enabled shows male, disabled female.
        if(mTextView_SexSwitch.isEnabled()){
            mImageView_GenderIcon.setImageResource(R.drawable.icon_man);
        }else{
            mImageView_GenderIcon.setImageResource(R.drawable.icon_woman);
        }
    }
    
    /**
     * 编辑头像
     */
    private void editAvater() {
        Intent intent = new Intent(mActivity, AvatarModifyActivity.class);
        intent.putExtra("field_nickname", mTextView_NickName.getText().toString());
        // The avatar view must hold a BitmapDrawable here, or the cast throws a
        // ClassCastException; its bitmap travels as a Parcelable extra.
        intent.putExtra("field_avater", ((BitmapDrawable)mImageView_Avater.getDrawable()).getBitmap());
        startActivityForResult(intent, 7);
    }
    
    /**
     * 编辑好友，弹出一个对话框并根据状态显示
     */
    private void editBuddy(){
        // Without a login only the login prompt appears; no buddy request is made.
        if (!SportsApp.mAppInstance.isLogined()) {
            Dialog loginAlertDialog = new LoginAlertDialog(mActivity).getAlertDialog();
            loginAlertDialog.show();
        } else {
            // BuddyManager is created once and reused by both the add and the unfollow dialog.
            if (null == mBuddyManager) {
                mBuddyManager = new BuddyManager(mActivity);
            }
            // Accepted leads to the unfollow confirmation and "false" to the request dialog;
            // pending does nothing. mIfBuddy must already be set by a load.
            if(mIfBuddy.equals(BUDDY_ACCEPTED)){
                MobclickAgent.onEvent(this, "2058", "取消关注");
                breakBuddy();
            }else if(mIfBuddy.equals(BUDDY_OTHERWISE)){
                MobclickAgent.onEvent(this, "2058", "关注");
                addBuddy();
            }
        }
    }

    /**
     * 取消好友
     */
    private void breakBuddy(){
        // Confirmation dialog using the avatar as icon and the member's full name in its message.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(mImageView_Avater.getDrawable());
        dialog.setMessage(getString(R.string.message_break_buddy,
                NameUtils.getFullName(mMember)));
        dialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both ids are read when the user confirms, not when the dialog is built.
                        final int userId = SportsApp.mAppInstance.mAccount.mUser.id;
                        final int buddyId = mMember.id;
                        MobclickAgent.onEvent(MemberInfoActivity.this, "Button_Break_buddy");
                        mBuddyManager.breakBuddy(userId, buddyId, new ICallback() {
                            @Override
                            public void callback(boolean success, String message) {
                                if (success) {
                                    Toast
                                            .makeText(mActivity,
                                                    R.string.message_sended_break_buddy,
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                    // On success the local state becomes not-buddy and the
                                    // controls redraw without reloading from the server.
                                    mIfBuddy = BUDDY_OTHERWISE;
                                    showIfBuddy();
                                } else {
                                    SubmitDialogHelper
                                            .getDialog(mActivity, R.string.alert,
                                                    R.string.message_submit_add_buddy_fail,
                                                    null).show();
                                }
                            }
                        });
                    }
                });
        dialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * 加为好友
     */
    private void addBuddy(){
        // Request dialog titled with the nickname, holding a greeting field 200 pixels high with
        // text starting at the top.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(mMember.profile.nickname);
        dialog.setIcon(mImageView_Avater.getDrawable());
        final EditText editText = new EditText(mActivity);
        editText.setHint(R.string.hint_greeting);
        editText.setHighlightColor(getResources().getColor(
                R.color.silver));
        editText.setHeight(200);
        editText.setGravity(Gravity.TOP);
        dialog.setView(editText);
        dialog.setPositiveButton(R.string.send_request,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int userId = SportsApp.mAppInstance.mAccount.mUser.id;
                        final int buddyId = mMember.id;
                        // The greeting is trimmed and may be empty; it is sent as is.
                        String message = editText.getText().toString().trim();
                        MobclickAgent.onEvent(MemberInfoActivity.this, "Button_Add_buddy");                        
                        mBuddyManager.addBuddy(userId, buddyId, message,
                                new ICallback() {
                                    @Override
                                    public void callback(boolean success,
                                            String message) {
                                        if (success) {
                                            Toast
                                                    .makeText(mActivity,
                                                            R.string.message_sended_add_buddy,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                            // On success the state becomes pending locally, which
                                            // hides the corner icon and shows the pending label.
                                            mIfBuddy = BUDDY_PENDING;
                                            showIfBuddy();
                                        } else {
                                            SubmitDialogHelper
                                                    .getDialog(
                                                            mActivity,
                                                            R.string.alert,
                                                            R.string.message_submit_add_buddy_fail,
                                                            null).show();
                                        }
                                    }
                                });
                    }
                });
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * 判断性别是否已修改
     * @return
     */
    private boolean checkIfGenderEdited(){
        // Compares the switch as "true" or "false" with the stored gender string, so a stored "1"
        // counts as changed: switch enabled gives "true", which differs from "1".
        User user = SportsApp.mAppInstance.mAccount.mUser;
        Profile profile = user.profile;
        String gender = String.valueOf(mTextView_SexSwitch.isEnabled());
        boolean ifEdit = !gender.equals(profile.gender);
        // Writes only into an existing mNewProfile; it never creates one.
        if(mNewProfile != null){
            mNewProfile.gender = gender;
        }
        return ifEdit;
    }
    
    /**
     * 判断工作学习状态
     * @return
     */
    private boolean checkIfJobEdited(){
        User user = SportsApp.mAppInstance.mAccount.mUser;
        Profile profile = user.profile;
        Resources resources = getResources();
        boolean ifEnable = mTextView_JobSwitch.isEnabled();
        // The job string follows the switch: enabled gives job_worker, disabled job_student.
        String job = resources.getString(R.string.job_student);
        if (ifEnable) {
            job = resources.getString(R.string.job_worker);
        }
        boolean ifEdit = !job.equals(profile.job);
        if(mNewProfile != null){
            mNewProfile.job = job;
        }
        
        // Fills the field not currently shown from the signed-in profile: school when worker,
        // company when student.
        Profile newProfile = null;
        if(SportsApp.mAppInstance.isLogined()){
            newProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
        }
        if(mNewProfile != null){
            if(ifEnable){
                mNewProfile.school = newProfile.school;
            }else{
                mNewProfile.company = newProfile.company;
            }
        }
        return ifEdit;
    }
    
    /**
     * 检查个人信息是否已改变
     * @return
     */
    private boolean checkIfEdited(){
        // Without a login it reports a change without building a profile; onSubmit then finds
        // mNewProfile null and shows the nothing-to-update message.
        if (!SportsApp.mAppInstance.isLogined()){
            return true;
        }
        Resources resources = mActivity.getResources();
        boolean ifEdit = false;
        // Reuses mNewProfile so earlier differences are kept; a fresh Profile only becomes
        // mNewProfile if this pass finds a change.
        Profile profile0 = mNewProfile;
        if(profile0 == null){
            profile0 = new Profile();
        }
        Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
        String content = mTextView_NickName.getText().toString();
        if (!content.equals(profile.nickname)) {
            profile0.nickname = content;
            ifEdit = true;
        }
        // Gender is compared as "true" or "false" from the switch, as in checkIfGenderEdited.
        content = String.valueOf(mTextView_SexSwitch.isEnabled());
        if (!content.equals(profile.gender)) {
            profile0.gender = content;
            ifEdit = true;
        }
        
        boolean ifStudent;
        // ifStudent holds the job switch state, which is enabled for worker; true selects
        // job_worker and the company comparison below.
        ifStudent = mTextView_JobSwitch.isEnabled();

        String job = null;
        job = resources.getString(R.string.job_student);
        if (ifStudent) {
            job = resources.getString(R.string.job_worker);
        }
        if (!job.equals(profile.job)) {
            profile0.job = job;
            ifEdit = true;
        }

        // The shared school view is compared against the stored company or the stored school,
        // depending on the switch.
        content = mTextView_School.getText().toString();
        if (ifStudent) {
            if (!profile.company.equals(content)) {
                profile0.company = content;
                ifEdit = true;
            }
        } else {
            if (!profile.school.equals(content)) {
                profile0.school = content;
                ifEdit = true;
            }
        }
        
        content = mTextView_RealName.getText().toString();
        if (!profile.fullname.equals(content)) {
            profile0.fullname = content;
            ifEdit = true;
        }

        content = mTextView_Phone.getText().toString();
        // The shown phone is masked, so it is compared only after an edit result set
        // mIfEditedPhone.
        if (mIfEditedPhone && !profile.mobile.equals(content)) {
            profile0.mobile = content;
            ifEdit = true;
        }

        content = mTextView_Birthday.getText().toString();
        // Birthday text is only considered when it is not the unknown value. With no stored
        // birthday, any known text that parses counts as a change.
        if (!UnKnownValue.ifUnknown(content)) {
            Date date = null;
            boolean ifUpdateBirth = false;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // A parse failure leaves ifUpdateBirth false, so unparsable text is ignored. A parsed
            // date differs only if its calendar day differs, as checked by ifDiffirent.
            try {
                date = simpleDateFormat.parse(content);
                ifUpdateBirth = profile.birthday == null || ifDiffirent(date, profile.birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(ifUpdateBirth){
                profile0.birthday = date;
            }
            if (ifUpdateBirth) {
                ifEdit = true;
            }
        }
        
        //判断头像是否已更新
        if(mIfEditedAvater){
            // A new avatar alone counts as an edit even if no text field changed.
            ifEdit = true;
        }
        // mNewProfile is replaced only when a change was found, so an unchanged pass keeps the
        // earlier one.
        if(ifEdit){
            mNewProfile = profile0;
        }
        
        return ifEdit;
    }
    /**
     * 提交修改后的个人信息
     */
    public void onSubmit() {
        // checkIfEdited also collects the changes into mNewProfile, which is what gets submitted.
        if(checkIfEdited()){
            if(mNewProfile != null){
                int userId = SportsApp.mAppInstance.mAccount.mUser.id;
                Bitmap avater = null;
                // 编辑过头像
                if (mIfEditedAvater) {
                    // The avatar bitmap is sent only when it was edited; otherwise null goes to
                    // UpdateProfile.
                    BitmapDrawable drawable = (BitmapDrawable) mImageView_Avater.getDrawable();
                    if (drawable != null) {
                        avater = drawable.getBitmap();
                    }
                }
                // The result comes back through mCallback, which updates the account user and
                // redraws.
                new UpdateProfile(mActivity).update(mNewProfile, avater, userId, mCallback);
                return;
            }
        }
        Toast.makeText(mActivity, R.string.message_nothing_update, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 比较两个日期不同
     * @param date0
     * @param date1
     * @return
     */
    private boolean ifDiffirent(Date date0,Date date1){
        // Compares only year, month and day in the default calendar, ignoring time of day:
        // 2000-03-05 01:00 and 2000-03-05 22:30 give false, 2000-03-05 and 2000-03-06 give true.
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTime(date0);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        if(calendar0.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)
                && calendar0.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)
                && calendar0.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)){
            return false;
        }
        return true;
    }
    /**
     * 回调函数
     */
    private ICallback mCallback = new ICallback() {
        // Handles the profile update reply: on success it shows a toast, replaces the shared
        // account user from the "user" object and redraws; on failure it shows an alert.
        @Override
        public void callback(boolean success, String message) {
            if (success) {
                if (success) {
                    Toast
                            .makeText(mActivity,
                                    R.string.message_update_success,
                                    Toast.LENGTH_SHORT)
                            .show();
                    User updatedUser = null;
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject jsonUser = jsonObject
                                .optJSONObject("user");
                        if (jsonUser != null) {
                            updatedUser = User
                                    .createFromJson(jsonUser);
                        }
                        // The buddy and colony counts are carried over from the current account
                        // user, and the new user is only assigned in memory, unlike onLoad which
                        // also calls saveUser.
                        if (updatedUser != null) {
                            User tmp = SportsApp.mAppInstance.mAccount.mUser;
                            updatedUser.buddyAmount = tmp.buddyAmount;
                            updatedUser.colonyAmount = tmp.colonyAmount;
                            SportsApp.mAppInstance.mAccount.mUser = updatedUser;
                        }
                    } catch (Exception e) {
                        LocalLog.e(TAG, "exception", e);
                    }
                    // setData falls back to the account user when mMember is null, so the own
                    // profile shows the updated data.
                    setData();
                }
            } else {
                // No dialog is shown once the activity is finishing.
                if (isFinishing())
                    return;
                SubmitDialogHelper
                        .getDialog(
                                mActivity,
                                R.string.alert,
                                R.string.message_submit_fail,
                                null)
                        .show();
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocalLog.i(TAG, "resultCode = " + resultCode);
        // Only result code 100 counts as an accepted edit; other codes change nothing here, but
        // super is always called.
        if(resultCode == 100){
            String returnValue = null;
            switch (requestCode) {
                case 1:
                    returnValue = data.getStringExtra("field_value");
                    mTextView_RealName.setText(returnValue);
                    break;
                case 3:
                    returnValue = data.getStringExtra("field_value");
                    // Marks the phone as really edited, so checkIfEdited compares and submits the
                    // unmasked value.
                    mIfEditedPhone = true;
                    mTextView_Phone.setText(returnValue);
                    break;
                // Codes 6 and 60 also update the cached school or company, so toggling the job
                // switch shows the new value.
                case 6:
                    mSchoolName = data.getStringExtra("field_value");
                    mTextView_School.setText(mSchoolName);
                    break;
                case 60:
                    mCompanyName = data.getStringExtra("field_value");
                    mTextView_School.setText(mCompanyName);
                    break;
                case 4:
                    String birthday = data.getStringExtra("field_value");
                    mTextView_Birthday.setText(birthday);
                    break;
                case 7:
                    returnValue = data.getStringExtra("field_nickname");
                    mTextView_NickName.setText(returnValue);
                    // The avatar counts as edited only when a usable, non-recycled bitmap came
                    // back; a nickname change alone is picked up by the nickname comparison.
                    Bitmap avaterBitmap = (Bitmap) data.getParcelableExtra("field_avater");
                    if(avaterBitmap != null && !avaterBitmap.isRecycled()){
                        mIfEditedAvater = true;
                        mImageView_Avater.setImageBitmap(avaterBitmap);
                    } 
                    break;
                // Code 1024 reloads the member from the server instead of taking a field value.
                case 1024:
                    // 重新加载球友信息
                    onLoad();
                    break;
            }
            // checkIfEdited runs after every accepted result, so each edit is collected into
            // mNewProfile right away.
            setTitlebarState(checkIfEdited());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initAvater(User member) {
        Resources resources = mActivity.getResources();
        //头像
        Bitmap rawImage = BitmapFactory.decodeResource(resources,
                R.drawable.user_default_avatar);
        // A default bitmap is shown first and then replaced by the gender placeholder below.
        mImageView_Avater.setImageBitmap(rawImage);
        String avater = member.profile.avatar;
        if(avater != null && !avater.startsWith("http://")){
            avater = JSONInterface.mWebServer + "/" + avater;
        }
        int resourceId = R.drawable.user_default_avatar;
        // Placeholder by gender: empty or "null" gives the neutral image, "true", "1" or "male"
        // the male one, and anything else, including "false", the female one.
        if (TextUtils.isEmpty(member.profile.gender) || "null".equals(member.profile.gender)) {
            resourceId = R.drawable.user_default_avatar;
        } else if ("true".equals(member.profile.gender) || "1".equals(member.profile.gender)
                || "male".equals(member.profile.gender)) {
            resourceId = R.drawable.avater_male;
        } else {
            resourceId = R.drawable.avater_female;
        }
        mImageView_Avater.setImageResource(resourceId);
        // The remote image is requested only for a valid URL that does not end in boy.gif or
        // girl.gif, so those keep the placeholder; ImageLoader replaces it when the download
        // finishes.
        if(Utils.ifUrlValid(avater) && !avater.endsWith("boy.gif") && !avater.endsWith("girl.gif")){
            mImageCacheManager.displayImage(avater, mImageView_Avater, options);
        }
    }

    private void setTitlebarState(boolean ifEnable) {
    }
}
