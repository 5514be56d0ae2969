/*
 * Shows the logged-in user's own profile, lets each field be edited, and uploads only the fields
 * that changed. onCreate sends any other member to MemberInfoActivity; otherwise it binds the rows
 * and calls onLoad, whose server callback stores the fetched user and fills the views through
 * setData. Each row either opens a child activity with a request code equal to its field_id, or
 * toggles an ImageView's enabled state in place. After every change, checkIfEdited compares the
 * views with the stored account profile, rebuilds mNewProfile and swaps the title bar between back
 * and submit/cancel. onSubmit checks the required fields and sends mNewProfile plus an optional
 * avatar bitmap; mCallback then replaces the account user and calls setData again.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.BuddyManager;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateProfile;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestUserMember;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * One onClick serves every profile row, the title bar's cancel and submit buttons, and the back
 * button, dispatching on the clicked view's id.
 */
public class UserInfoActivity extends ShortcutActivity implements OnClickListener {

    private static final String TAG = "UserInfoActivity";

    private TitleBarView titleBar;

    private ImageView avatar;

    private TextView nickName;

    private TextView userName;

    private TextView realName;

    // 性别
    private ImageView gender;

    // 联系方式
    private TextView contact;

    // 电子邮件
    private TextView email;

    private TextView birth;

    private TextView location;
    
    /**
     * Shared ImageLoader singleton fetched in onCreate; only initAvater uses it, to load the
     * avatar URL into the avatar view.
     */
    private ImageLoader mImageCacheManager;

    // 职业
    private ImageView job;

    // 学校或者单位
    private TextView school;

    private TextView identity;
    
    private TextView idText;
    
    
    /**
     * Avatar images are cached both in memory and on disc, so repeated setData calls can reuse the
     * loaded image.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * The school and company values are both kept because one TextView shows either of them;
     * toggling the job row swaps between these two fields, and results 6 and 60 update them.
     */
    private String mSchoolName;

    private String mCompanyName;

    /**
     * Becomes true only when request 8 returns a bitmap that is not recycled. It makes
     * checkIfEdited report a change and makes onSubmit send the avatar's bitmap, and it is reset
     * after a successful submit.
     */
    private boolean mIfEditedAvater = false;
    
    /**
     * Read from the "if_credit" extra. It shows the idText marker and makes zhengjianNumber a
     * required field in onSubmit.
     */
    private boolean ifCredit = false;
    
    private boolean ifApply = false;

    /**
     * Possible isBuddy states: editBuddy calls breakBuddy for "accepted" and addBuddy for "false",
     * and does nothing for "pending".
     */
    private static final String BUDDY_PENDING = "pending";

    private static final String BUDDY_ACCEPTED = "accepted";

    private static final String BUDDY_OTHERWISE = "false";

    private BuddyManager mBuddyManager;

    /**
     * Raw "isBuddy" string from the load response, or a state set after a buddy request succeeds.
     * It stays null until a load succeeds, and editBuddy calls equals on it, so a load must come
     * first.
     */
    private String mIfBuddy;

    /**
     * Holds only the changed fields to upload. checkIfEdited replaces it whenever it finds an
     * edit, the gender and job helpers also write into it, and it is reset to an empty Profile
     * after a successful submit.
     */
    private Profile mNewProfile;

    /**
     * Another user passed in under the "user" extra. It is null when this screen shows the
     * logged-in user, and while it is non-null onClick ignores every row.
     */
    private User mMember;
    
    /**
     * Created lazily in onLoad and reused for later reloads, such as request 1024.
     */
    private Load mLoad;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       Intent data = getIntent();
       Bundle extras = null;
       if (data!=null){
           ifApply = data.getBooleanExtra("if_complete_info", false);
           ifCredit = data.getBooleanExtra("if_credit", false);
           extras = data.getExtras();
           if (extras!=null) mMember = User.createFromBundle(extras, "user");
       }
       // If the passed member is the logged-in user, clear it so the editable own-profile screen
       // is shown instead of redirecting.
       if (mMember!=null&&SportsApp.mAppInstance.isLogined()&&SportsApp.mAppInstance.mAccount.mUser.id == mMember.id)
        mMember = null;
       if (mMember!=null){
           // Other members are shown by MemberInfoActivity with the same extras. This activity
           // finishes without inflating a layout, so none of its view fields are ever set.
           Intent ii = new Intent(this,MemberInfoActivity.class);
           ii.putExtras(extras);
           startActivity(ii);
           finish();
       }else{
        setContentView(R.layout.n_user_info);
        mImageCacheManager = ImageLoader.getInstance();

        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setCancel(R.drawable.btn_back, this);
        titleBar.setTitle("我的信息");

        // Each clickable "_p" row receives the click, while its child view only displays the
        // value. The email row gets no listener here; setData decides whether it has one.
        findViewById(R.id.avatar_p).setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar);

        findViewById(R.id.nick_name_p).setOnClickListener(this);
        nickName = (TextView) findViewById(R.id.nickname);

        findViewById(R.id.user_name_p).setOnClickListener(this);
        userName = (TextView) findViewById(R.id.user_name);

        findViewById(R.id.real_name_p).setOnClickListener(this);
        realName = (TextView) findViewById(R.id.real_name);

        findViewById(R.id.gendar_p).setOnClickListener(this);
        gender = (ImageView) findViewById(R.id.gendar);

        findViewById(R.id.contact_p).setOnClickListener(this);
        contact = (TextView) findViewById(R.id.contact);

        email = (TextView) findViewById(R.id.email);

        findViewById(R.id.birth_p).setOnClickListener(this);
        birth = (TextView) findViewById(R.id.birth);

        findViewById(R.id.location_p).setOnClickListener(this);
        location = (TextView) findViewById(R.id.location);

        findViewById(R.id.job_p).setOnClickListener(this);
        job = (ImageView) findViewById(R.id.job);

        findViewById(R.id.school_p).setOnClickListener(this);
        school = (TextView) findViewById(R.id.school);
        
        identity = (TextView)findViewById(R.id.identity_content);
        findViewById(R.id.identity_p).setOnClickListener(this);
        
        idText = (TextView)findViewById(R.id.id_red);
        // The marker is visible only when the screen was opened with "if_credit".
        if (ifCredit){
            idText.setVisibility(View.VISIBLE);
        }else{
            idText.setVisibility(View.GONE);
        }

        // onLoad only starts the request; the views are filled later by setData, from the
        // request's callback.
        onLoad();

        findViews();

        setListeners();
        
       }
    }

    /**
     * Configures the shared Load once: it shows toasts, shows a progress dialog and cannot be
     * cancelled. mMemberId is the viewed user's id. mUserId is the logged-in user's id, or the
     * member's own id when nobody is logged in. On success, the "member" object is parsed and the
     * views are refreshed; on failure the screen closes.
     */
    private void onLoad(){
        if (mLoad==null){
            mLoad = new Load(this);
            mLoad.ifShowToast(true);
            mLoad.setCancelable(false);
            mLoad.setProgressDialogVisiility(true);
        }
        ICallback call = new ICallback() {
            
            @Override
            public void callback(boolean succeed, String response) {
                if (succeed) {
                    try{
                        JSONObject json = new JSONObject(response);
                        User user = User.createFromJson(json.optJSONObject("member"));
                        // For one's own profile, the fetched user replaces the account user and is
                        // saved, so later checkIfEdited comparisons are made against this server
                        // copy.
                        if (SportsApp.mAppInstance.isLogined() && mMember == null) {
                            SportsApp.mAppInstance.mAccount.mUser = user;
                            SportsApp.mAppInstance.mAccount.saveUser(user);
                        } else if (mMember != null) {
                            mMember = user;
                        }
                        setData();
                        // isBuddy is read after setData. If parsing or setData throws, mIfBuddy
                        // keeps its previous value, but showIfBuddy still runs.
                        mIfBuddy = json.optString("isBuddy");
                    }catch (Exception e){
                        Log.e(TAG, "exception", e);
                    }
                    showIfBuddy();
                } else {
                    finish();
                }
            }
        };
        User user;
        if (mMember!=null){
            user = mMember;
        } else {
            user = SportsApp.mAppInstance.mAccount.mUser;
        }
        RequestUserMember request = new RequestUserMember();
        request.mMemberId = user.id;
        if (SportsApp.mAppInstance.isLogined()) {
            request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        } else {
            request.mUserId = user.id;
        }
        
        mLoad.load(request,call);
    }

    /**
     * When edited, the title bar shows a submit button and a cancel button that asks before
     * discarding changes. Otherwise the submit text is cleared and the back drawable is restored,
     * with clicks routed to onClick.
     */
    private void setTitlebarState(boolean isEdited) {
        if (isEdited) {
            titleBar.setSubmit("提交", this);
            titleBar.setCancel("取消", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogHelper.showAlertPositiveNegative(UserInfoActivity.this,
                            "放弃修改", "是否放弃修改?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming discards all pending edits by closing the screen
                                    // without calling onSubmit.
                                    finish();
                                }
                            }, null);
                }
            });
        } else {
            titleBar.setSubmit("", null);
            titleBar.setCancel(R.drawable.btn_back, this);
        }
    };

    /**
     * An avatar URL equal to the server root plus "/" means the user has no uploaded picture. In
     * that case a local drawable is chosen by the gender string ("true" is male, empty or "null"
     * is unknown, anything else is female) and shown at once. The URL is then switched to the
     * matching server placeholder before displayImage loads it.
     */
    private void initAvater(User user) {
        String url = user.profile.avatar;
        ;
        if (TextUtils.equals(JSONInterface.mServer + "/", url)) {
            if (TextUtils.isEmpty(user.profile.gender)
                    || "null".equals(user.profile.gender)) {
                url = JSONInterface.mServer + "/img/unknown-gender.png";
                avatar.setImageResource(R.drawable.user_default_avatar);
            } else if ("true".equals(user.profile.gender)) {
                url = JSONInterface.mServer + "/img/boy.gif";
                avatar.setImageResource(R.drawable.avater_male);
            } else {
                url = JSONInterface.mServer + "/img/girl.gif";
                avatar.setImageResource(R.drawable.avater_female);
            }
        }
        mImageCacheManager.displayImage(url,avatar,options);
    }

    /**
     * Uses mMember if set, otherwise the logged-in account user, and finishes if there is neither.
     * It fills every row and resets the title bar to its unedited state. It also decides which
     * rows stay editable: for an isGamed user, real name, contact and zhengjianNumber lock once
     * non-empty, while email locks once set for any user.
     */
    private void setData() {
        setTitlebarState(false);
        
        User user = mMember;
        if (user==null){
            if (SportsApp.mAppInstance.isLogined()){
                user = SportsApp.mAppInstance.mAccount.mUser;
            }
        }

        if (user == null) {
            finish();
        } else {
            mSchoolName = user.profile.school;
            mCompanyName = user.profile.company;
            Resources resource = getResources();
            initAvater(user);

            Profile profile = user.profile;

            // The gender value is encoded as the ImageView's enabled state: "true" or "1" means
            // enabled, and anything else means disabled. profile.gender must not be null, because
            // equals is called on it.
            gender.setEnabled(true);
            if (profile.gender.equals("true") || profile.gender.equals("1")) {
                gender.setEnabled(true);
            } else if (profile.gender.equals("false") || profile.gender.equals("0")) {
                gender.setEnabled(false);
            } else {
                gender.setEnabled(false);
            }

            // For isGamed users, the row keeps its arrow and listener only while zhengjianNumber
            // is empty. Once a value exists, the arrow is hidden and clicks are removed, so the
            // value cannot be changed here.
            if(user.isGamed) {
                if (TextUtils.isEmpty(profile.zhengjianNumber)) {
                    findViewById(R.id.identity_right_arrow).setVisibility(View.VISIBLE);
                    findViewById(R.id.identity_p).setOnClickListener(this);
                } else {
                    findViewById(R.id.identity_right_arrow).setVisibility(View.INVISIBLE);
                    findViewById(R.id.identity_p).setOnClickListener(null);
                }
            } else {
                findViewById(R.id.identity_right_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.identity_p).setOnClickListener(this);
            }

            identity.setText(profile.zhengjianNumber);

            nickName.setText(profile.nickname);
            
            TextView pointView = (TextView)findViewById(R.id.points);
            pointView.setText(String.valueOf(user.credit.amount));
            
            TextView happyView = (TextView)findViewById(R.id.happy_point);
            happyView.setText(String.valueOf(user.points));
            
            // The birthday is formatted as yyyy-MM-dd, the same pattern checkIfEdited uses to
            // parse the text back. A null birthday is passed to UnKnownValue.getValue as null.
            String date = null;
            if (profile.birthday != null) {
                date = DateFormat.format("yyyy-MM-dd", profile.birthday).toString();
            }
            birth.setText(UnKnownValue.getValue(date));

            userName.setText(user.username);

            if(user.isGamed) {
                if (TextUtils.isEmpty(profile.fullname)) {
                    findViewById(R.id.real_name_arrow).setVisibility(View.VISIBLE);
                    findViewById(R.id.real_name_p).setOnClickListener(this);
                } else {
                    findViewById(R.id.real_name_arrow).setVisibility(View.INVISIBLE);
                    findViewById(R.id.real_name_p).setOnClickListener(null);
                }
            } else {
                findViewById(R.id.real_name_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.real_name_p).setOnClickListener(this);
            }

            realName.setText(profile.fullname);

            // Unlike the other locked rows, email locks as soon as it is non-empty, whether or not
            // the user isGamed.
            if (TextUtils.isEmpty(profile.email)) {
                findViewById(R.id.email_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.email_p).setOnClickListener(this);
            } else {
                findViewById(R.id.email_arrow).setVisibility(View.INVISIBLE);
                findViewById(R.id.email_p).setOnClickListener(null);
            }

            email.setText(profile.email);

            if(user.isGamed) {
                if (TextUtils.isEmpty(profile.mobile)) {
                    findViewById(R.id.temp_contact).setVisibility(View.VISIBLE);
                    findViewById(R.id.contact_p).setOnClickListener(this);
                } else {
                    findViewById(R.id.temp_contact).setVisibility(View.INVISIBLE);
                    findViewById(R.id.contact_p).setOnClickListener(null);
                }
            } else {
                findViewById(R.id.temp_contact).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_p).setOnClickListener(this);
            }

            contact.setText(profile.mobile);

            // An unknown job, the worker string or the literal "null" all count as worker. Only
            // another value, such as the job_student string, sets isWorker to false, and the
            // school row then shows profile.school.
            boolean isWorker = true;
            String worker = resource.getString(R.string.job_worker);
            if (UnKnownValue.ifUnknown(profile.job)) {
            } else {
                if (profile.job.equals(worker)) {
                } else if (TextUtils.equals("null", profile.job)) {
                } else {
                    isWorker = false;
                }
            }

            // The job row's enabled state means worker. checkIfEdited, checkIfJobEdited and the
            // school row click all read this state back.
            job.setEnabled(isWorker);

            findViewById(R.id.location_right_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.location_p).setOnClickListener(this);
            // The location text is built from the profile together with mZone, which holds a place
            // chosen but not yet submitted. It is null on the first load and after a successful
            // submit.
            location.setText(profile.getLocationName(this, mZone));

            school.setText(profile.school);
            // The school row first shows the school, then is overwritten with the company for
            // workers. This matches the field that checkIfEdited compares against.
            if (isWorker) {
                school.setText(profile.company);
            }
        }
    }

    /**
     * Asks for confirmation, then asks BuddyManager to end the buddy link between the logged-in
     * user and mMember. On success, mIfBuddy becomes "false". mMember and mBuddyManager must both
     * be set first; editBuddy creates the manager.
     */
    private void breakBuddy() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setIcon(avatar.getDrawable());
        builder.setMessage(getString(R.string.message_break_buddy,
                NameUtils.getFullName(mMember)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int userId = SportsApp.mAppInstance.mAccount.mUser.id;
                int memberId = mMember.id;
                mBuddyManager.breakBuddy(userId, memberId,
                        new ICallback() {

                            @Override
                            public void callback(boolean succeed, String message) {
                                if (succeed) {
                                    Toast.makeText(UserInfoActivity.this, R.string.message_sended_break_buddy,
                                            Toast.LENGTH_SHORT).show();
                                    mIfBuddy = BUDDY_OTHERWISE;
                                    showIfBuddy();
                                } else {
                                    SubmitDialogHelper
                                            .getDialog(UserInfoActivity.this,
                                                    R.string.alert,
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
     * Opens a dialog with a greeting box; the greeting is trimmed before it is sent with the buddy
     * request. On success, the state becomes pending, so editBuddy offers neither add nor break
     * until it changes.
     */
    private void addBuddy() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mMember.profile.nickname);
        builder.setIcon(avatar.getDrawable());
        final EditText editText = new EditText(this);
        editText.setHint(R.string.hint_greeting);
        editText.setHighlightColor(getResources().getColor(R.color.silver));
        editText.setHeight(200);
        editText.setGravity(Gravity.TOP);
        builder.setView(editText);
        builder.setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int userId = SportsApp.mAppInstance.mAccount.mUser.id;
                int memberId = mMember.id;
                String greeting = editText.getText().toString().trim();
                mBuddyManager.addBuddy(userId, memberId, greeting, new ICallback() {

                    @Override
                    public void callback(boolean succeed, String message) {
                        if (succeed) {
                            Toast.makeText(UserInfoActivity.this, R.string.message_sended_add_buddy,
                                    Toast.LENGTH_SHORT).show();
                            mIfBuddy = BUDDY_PENDING;
                            showIfBuddy();
                        } else {
                            SubmitDialogHelper
                                    .getDialog(UserInfoActivity.this,
                                            R.string.alert,
                                            R.string.message_submit_add_buddy_fail, null)
                                    .show();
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
     * A location picked through request 11 and not yet submitted. While it is non-null,
     * checkIfEdited always reports a change; mCallback clears it after a successful submit.
     */
    private Zone mZone;

    /**
     * Only resultCode 100 is handled. Each request code matches the field_id sent from onClick,
     * and the returned "field_value" is written into that field's view. For example, a nickname
     * edit returns with request 7 and sets nickName, and the edit check that follows compares it
     * with the stored nickname.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocalLog.i(TAG, "resultCode = " + resultCode);
        if (resultCode == 100) {
            switch (requestCode) {
                case 1:
                    realName.setText(data.getStringExtra("field_value"));
                    break;
                // Request 1024 reloads the whole profile from the server instead of applying a
                // single value.
                case 1024:
                    onLoad();
                    break;
                case 7:
                    nickName.setText(data.getStringExtra("field_value"));
                    break;
                case 3:
                    contact.setText(data.getStringExtra("field_value"));
                    break;
                case 10:
                    email.setText(data.getStringExtra("field_value"));
                    break;
                case 4:
                    String date = data.getStringExtra("field_value");
                    birth.setText(date);
                    break;
                // Student (6) and worker (60) results are stored separately, so toggling the job
                // row can restore the other value.
                case 6:// student
                    String school = data.getStringExtra("field_value");
                    mSchoolName = school;
                    this.school.setText(school);
                    break;
                case 60:// worker
                    String company = data.getStringExtra("field_value");
                    mCompanyName = company;
                    this.school.setText(company);
                    break;
                case 8:
                    Bitmap bitmap = data.getParcelableExtra("field_avater");
                    // A recycled bitmap is ignored, so mIfEditedAvater stays false and no avatar
                    // is uploaded.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        mIfEditedAvater = true;
                        avatar.setImageBitmap(bitmap);
                    }
                    break;
                case 11:
                    // Set Location
                    mZone = (Zone) data.getSerializableExtra("field_value");
                    // The location is formatted from the zone alone, passing null where a Profile
                    // would go.
                    location.setText(Profile.getLocationName(this, null, mZone));
                    break;
                case 111:
                    identity.setText(data.getStringExtra("field_value"));
                    break;
                default:
                    break;
            }
            // The edited state is recomputed from the views after every handled result, so the
            // title bar always reflects the current differences.
            setTitlebarState(checkIfEdited());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session and page tracking use TAG as the page name; onPause ends the same page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Builds the pending changes in mNewProfile and reports whether anything differs from the
     * stored account profile. Each check starts from a new profile, and only fields that differ
     * are written into it. When no one is logged in, this always returns true.
     */
    private boolean checkIfEdited() {
        if (!SportsApp.mAppInstance.isLogined()) return true;
        Resources resource = getResources();
        // A fresh Profile is used, so unchanged fields keep the Profile defaults.
        Profile profile = new Profile();
        Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;

        boolean ifEdited = false;

        // 昵称
        String nicknameNew = nickName.getText().toString();
        String nicknameOld = oldProfile.nickname;
        if (!nicknameNew.equals(nicknameOld)) {
            profile.nickname = nicknameNew;
            ifEdited = true;
        }

        // 性别
        String genderNew = gender.isEnabled() + "";
        String genderOld = oldProfile.gender;
        if (!genderNew.equals(genderOld)) {
            profile.gender = genderNew;
            ifEdited = true;
        }

        // 职业
        boolean isWoker = job.isEnabled();
        String jobNew = resource.getString(R.string.job_student);
        if (isWoker) {
            jobNew = resource.getString(R.string.job_worker);
        }
        String jobOld = oldProfile.job;

        if (!jobNew.equals(jobOld)) {
            profile.job = jobNew;
            ifEdited = true;
        }

        // 学校
        String schoolNew = school.getText().toString();
        String schoolOld = null;
        if (isWoker) {
            schoolOld = oldProfile.company;
            if (!schoolOld.equals(schoolNew)) {
                profile.company = schoolNew;
                ifEdited = true;
            }
        } else {
            schoolOld = oldProfile.school;
            if (!schoolOld.equals(schoolNew)) {
                profile.school = schoolNew;
                ifEdited = true;
            }
        }

        // 真实姓名
        String realNameNew = realName.getText().toString();
        String realNameOld = oldProfile.fullname;
        if (!realNameOld.equals(realNameNew)) {
            profile.fullname = realNameNew;
            ifEdited = true;
        }

        // 所在地
        if (mZone != null) {
            profile.state = mZone.province.code;
            profile.city = mZone.city.code;
            if (mZone.area!=null) profile.zone = mZone.area.code;
            
            profile.cityText = mZone.city.district;
            
            ifEdited = true;
        }

        // 性别
        boolean ifGenderEdited = checkIfGenderEdited();
        if (ifGenderEdited) {
            ifEdited = true;
        }
        // 职位
        boolean ifJobEdited = checkIfJobEdited();
        if (ifJobEdited) {
            ifEdited = true;
        }

        // 电子邮件
        String emailNew = email.getText().toString();
        String emailOld = oldProfile.email;

        if (!emailOld.equals(emailNew)) {
            profile.email = emailNew;
            ifEdited = true;
        }

        // 联系方式
        String contactNew = contact.getText().toString();
        String contactOld = oldProfile.mobile;

        if (!contactOld.equals(contactNew)) {
            profile.mobile = contactNew;
            ifEdited = true;
        }

        // 身份证号码
        String identityNew = identity.getText().toString();
        String identityOld = oldProfile.zhengjianNumber;

        if (!identityOld.equals(identityNew)) {
            profile.zhengjianNumber = identityNew;
            ifEdited = true;
        }

        // 生日
        String birthNew = birth.getText().toString();

        // The birthday is compared only when the text is a real value. If a birthday is already
        // stored, the dates are compared by day. If none is stored, any known text counts as a
        // change. A parse failure leaves date null: with a stored birthday that means no change,
        // and without one it means a change with a null birthday.
        if (!UnKnownValue.ifUnknown(birthNew)) {
            Date date = null;
            boolean isBirthDiffirent = false;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (oldProfile.birthday != null) {
                try {
                    date = sdf.parse(birthNew);
                    isBirthDiffirent = ifDiffirent(date, oldProfile.birthday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    date = sdf.parse(birthNew);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                isBirthDiffirent = true;
            }
            if (isBirthDiffirent) profile.birthday = date;
            if (isBirthDiffirent) ifEdited = true;
        }

        if (mIfEditedAvater) {
            ifEdited = true;
        }

        // mNewProfile is replaced only when something changed; otherwise it keeps its earlier
        // contents.
        if (ifEdited) {
            mNewProfile = profile;
        }

        return ifEdited;
    }

    /**
     * Compares year, month and day of month in the default Calendar, ignoring the time. For
     * example, 1990-05-01 00:00 and 1990-05-01 18:30 are not different.
     */
    private boolean ifDiffirent(Date date, Date date2) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date2);
        if (c.get(Calendar.YEAR) != c1.get(Calendar.YEAR)
                || c.get(Calendar.MONTH) != c1.get(Calendar.MONTH)
                || c.get(Calendar.DATE) != c1.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    /**
     * Ensures mNewProfile exists and stores the toggle as "true" or "false". A change is reported
     * when the stored gender is empty, or when it is the opposite of the toggle in either its
     * "true"/"false" or "1"/"0" form. For example, stored "0" with the toggle enabled gives true;
     * an unrecognised non-empty stored value never counts.
     */
    private boolean checkIfGenderEdited() {
        Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
        boolean ifEnabled = gender.isEnabled();
        if (mNewProfile == null) {
            mNewProfile = new Profile();
        }
        mNewProfile.gender = ifEnabled + "";
        boolean ifEdited = false;
        if (TextUtils.isEmpty(profile.gender)) {
            ifEdited = true;
        } else {
            if (ifEnabled && (TextUtils.equals(profile.gender, "false") || TextUtils.equals(profile.gender, "0"))) {
                ifEdited = true;
            } else if (!ifEnabled && (TextUtils.equals(profile.gender, "true") || TextUtils.equals(profile.gender, "1"))) {
                ifEdited = true;
            }
        }

        return ifEdited;
    }

    /**
     * Reports a change when the toggle's job string differs from the stored job. If mNewProfile
     * exists, it also sets the job and copies the stored school (for a worker) or company (for a
     * student), so the field not being shown keeps its stored value.
     */
    private boolean checkIfJobEdited() {
        Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
        Resources resources = getResources();
        boolean ifEnabled = job.isEnabled();
        String compnay = resources.getString(R.string.job_student);
        if (ifEnabled) {
            compnay = resources.getString(R.string.job_worker);
        }
        boolean ifEdited = !compnay.equals(profile.job);
        if (mNewProfile != null) {
            mNewProfile.job = compnay;
        }

        Profile oldProfile = null;
        if (SportsApp.mAppInstance.isLogined()) {
            oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
        }

        if (mNewProfile != null) {
            if (ifEnabled) {
                mNewProfile.school = oldProfile.school;
            } else {
                mNewProfile.company = oldProfile.company;
            }
        }

        return ifEdited;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen but does not return, so the code below still runs.
        if (v.getId() == R.id.cancel) {
            finish();
        }
        
        // Another member's profile is read-only, so no row action applies.
        if (mMember!=null) return;
        
        Intent ii;
        switch (v.getId()) {
        case R.id.avatar_p:
            editAvater();
            break;
        case R.id.contact_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_id", 3);
            ii.putExtra("field_value", contact.getText().toString());
            startActivityForResult(ii, 3);
            break;
        case R.id.email_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_id", 10);
            ii.putExtra("field_value", this.email.getText().toString());
            startActivityForResult(ii, 10);
            break;
        case R.id.school_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_value", this.school.getText().toString());
            // The request code decides which field the result fills: 6 fills mSchoolName and 60
            // fills mCompanyName.
            int fieldId = 6;
            if (job.isEnabled()) {
                fieldId = 60;
            }
            ii.putExtra("field_id", fieldId);
            startActivityForResult(ii, fieldId);

            break;
        case R.id.user_name_p:
            break;
        case R.id.nick_name_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_id", 7);
            ii.putExtra("field_value", this.nickName.getText().toString());
            startActivityForResult(ii, 7);
            break;
        case R.id.real_name_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_id", 1);
            ii.putExtra("field_value", realName.getText().toString());
            startActivityForResult(ii, 1);
            break;
        case R.id.identity_p:
            ii = new Intent(this, ProfileEditActivity.class);
            ii.putExtra("field_id", 111);
            ii.putExtra("field_value", identity.getText().toString());
            startActivityForResult(ii, 111);
            break;
        case R.id.gendar_p:
            // Gender is toggled in place without a child activity, then the edited state is
            // rechecked.
            gender.setEnabled(!gender.isEnabled());
            setTitlebarState(checkIfEdited());
            break;
        case R.id.location_p:
            ii = new Intent(this, LocationActivity.class);
            ii.putExtra("field_id", 11);
            startActivityForResult(ii, 11);
            break;
        case R.id.job_p:
            job.setEnabled(!job.isEnabled());
            // Switching the job shows the remembered company or school, so checkIfEdited compares
            // against the matching stored field.
            school.setText(job.isEnabled() ? mCompanyName : mSchoolName);
            setTitlebarState(checkIfEdited());
            break;
        case R.id.birth_p:
            ii = new Intent(this, LocationActivity.class);
            ii.putExtra("field_id", 4);
	    	ii.putExtra("field_value", birth.getText().toString());
            startActivityForResult(ii, 4);
            break;
        case R.id.submit:
            onSubmit();
            break;
        default:
            break;
        }
    }

    /**
     * checkIfEdited rebuilds mNewProfile first. When logged in, each required field (real name,
     * mobile, cityText, and zhengjianNumber if ifCredit) passes if either the stored or the new
     * value is present; the first missing one shows a toast and stops the submit. Otherwise the
     * changes and any edited avatar bitmap are uploaded through UpdateProfile, with mCallback
     * handling the reply.
     */
    public void onSubmit() {
        if (checkIfEdited() && mNewProfile!=null) {
            if(SportsApp.mAppInstance.isLogined()) {
                Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;

                if(TextUtils.isEmpty(oldProfile.fullname) &&
                        TextUtils.isEmpty(mNewProfile.fullname)) {
                    Toast.makeText(UserInfoActivity.this, "请输入真实名字", Toast.LENGTH_SHORT).show();
                    return;
                }

                if((oldProfile.mobile==null || oldProfile.mobile.isEmpty()) &&
                        (mNewProfile.mobile==null || mNewProfile.mobile.isEmpty())) {
                    Toast.makeText(UserInfoActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // In mNewProfile, cityText is set only when a zone was chosen, so this passes
                // either on a stored location or on a new pick.
                if(UnKnownValue.ifUnknown(oldProfile.cityText) &&
                        UnKnownValue.ifUnknown(mNewProfile.cityText)) {
                    Toast.makeText(UserInfoActivity.this, "请输入常驻地！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ifCredit) {
                    if((oldProfile.zhengjianNumber==null || oldProfile.zhengjianNumber.isEmpty()) &&
                            (mNewProfile.zhengjianNumber==null || mNewProfile.zhengjianNumber.isEmpty())) {
                        Toast.makeText(UserInfoActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                
            }
            int userId = SportsApp.mAppInstance.mAccount.mUser.id;
            Bitmap bitmap = null;
            // The bitmap is sent only when the avatar was replaced; otherwise null is passed and
            // only the profile fields are uploaded.
            if (mIfEditedAvater) {
                BitmapDrawable drawable = (BitmapDrawable) avatar.getDrawable();
                if (drawable != null) {
                    bitmap = drawable.getBitmap();
                }
            }

            new UpdateProfile(this).update(
                    mNewProfile, bitmap,
                    userId, mCallback);
        } else {
            Toast.makeText(this, R.string.message_nothing_update, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, the avatar flag and pending changes are cleared and the "user" object from the
     * reply becomes the account user. buddyAmount, colonyAmount and the location texts are carried
     * over from the old user, then overwritten from mZone if a zone was just submitted. setData
     * always runs afterwards, even if parsing failed. On failure, the error dialog is skipped if
     * the screen is already finishing.
     */
    private ICallback mCallback = new ICallback() {
        @Override
        public void callback(boolean succeed, String message) {
            if (succeed) {
                if (succeed) {
                    mIfEditedAvater = false;
                    mNewProfile = new Profile();
                    Toast.makeText(UserInfoActivity.this, R.string.message_update_success, Toast.LENGTH_SHORT)
                            .show();
                    try {
                        JSONObject json = new JSONObject(message);
                        User user = null;
                        JSONObject userJson = json.optJSONObject("user");
                        if (userJson != null) {
                            user = User.createFromJson(userJson);
                        }
                        if (user != null) {
                            User oldUser = SportsApp.mAppInstance.mAccount.mUser;
                            user.buddyAmount = oldUser.buddyAmount;
                            user.colonyAmount = oldUser.colonyAmount;
                            user.profile.cityText = oldUser.profile.cityText;
                            user.profile.zoneText = oldUser.profile.zoneText;
                            
                            SportsApp.mAppInstance.mAccount.mUser = user;
                            
                            if (mZone!=null){
                                user.profile.cityText = mZone.city.district;
                                user.profile.zoneText = mZone.area.district;
                                mZone = null;
                            }
                        }
                    } catch (Exception e) {
                        LocalLog.e(TAG, "exception", e);
                    }
                    setData();
                }
            } else {
                if (isFinishing()) {
                    return;
                }
                SubmitDialogHelper.getDialog(UserInfoActivity.this, R.string.alert,
                        R.string.message_submit_fail, null)
                        .show();
            }
        }
    };

    private void editAvater() {
        // The avatar drawable must be a BitmapDrawable; its bitmap is passed to the editor, which
        // returns the result on request 8.
        Intent intent = new Intent(this, AvatarModifyActivity.class);
        Drawable drawable = avatar.getDrawable();
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        intent.putExtra("field_avater", bmp);
        startActivityForResult(intent, 8);
    }

    /**
     * Shows the login dialog when nobody is logged in. Otherwise it creates BuddyManager on first
     * use and picks break or add from mIfBuddy; the pending state does nothing.
     */
    private void editBuddy() {
        if (!SportsApp.mAppInstance.isLogined()) {
            LoginAlertDialog dialog = new LoginAlertDialog(this);
            dialog.getAlertDialog().show();
            return;
        }
        if (mBuddyManager == null) {
            mBuddyManager = new BuddyManager(this);
        }
        if (mIfBuddy.equals(BUDDY_ACCEPTED)) {
            breakBuddy();
        } else if (mIfBuddy.equals(BUDDY_OTHERWISE)) {
            addBuddy();
        }
    }
    private void showIfBuddy() {
    }

    @Override
    protected void refresh() {
    }
}
