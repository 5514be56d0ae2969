/*
 * Settings screen built on `ShortcutActivity`: it wires the title bar and each settings row to one
 * click handler that opens the matching screen. On creation it shows the installed version name,
 * then asks the server in the background for the latest version and shows a "new" marker when the
 * server's version is newer. Tapping the version row runs `UpdateManager`'s own update check
 * instead. Each `onResume` re-reads the login state to choose between the logout and login entries
 * and brackets the page with analytics start/end calls paired in `onPause`.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.utils.AppUtil;
import com.eldarix.happypingpang.android.libcom.utils.UpdateManager;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.WelcomeActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestUpdateApp;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends ShortcutActivity implements View.OnClickListener {
    private static final String TAG = "UserCenterActivity";

    private Activity mActivity;

    /**
     * Caches avatar images in memory and on disk, and is passed to every `displayImage` call in
     * `setAvatar`.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .build();

    /**
     * Assigned only inside `setAvatar`, just before use.
     */
    private ImageLoader cacheManager;

    private ImageTitleBarView titleBar;
    private TextView version_value;
    private TextView login;

    private TextView mTextView_Title;
    private LinearLayout mLinearLayout_UserInfo;
    private ImageView mImageView_Back;
    private ImageView mImageView_Submit;
    private ImageView mImageView_Avatar;
    private LinearLayout mLinearLayout_GameNoti;
    private LinearLayout mLinearLayout_FindPlayer;
    private LinearLayout mLinearLayout_LocationSetting;
    private LinearLayout mLinearLayout_Privacy;
    private LinearLayout mLinearLayout_UpdateApp;
    private LinearLayout mLinearLayout_SuggestionBack;
    private LinearLayout mLinearLayout_AboutApp;
    private Button mButton_Logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        mActivity = this;
        // `init` runs before the title bar lookups; it calls the overridden
        // `findViews`/`setListeners`, which only delegate to `ShortcutActivity`.
        init();

        titleBar = (ImageTitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("系统设置");
        // This activity is the left button's listener; `onClick`'s `R.id.left` branch is the one
        // that calls `finish()`.
        titleBar.setLeft(R.drawable.btn_back, this);
        version_value = (TextView) findViewById(R.id.version_value);
        login = (TextView) findViewById(R.id.login);
        
        // Needs `version_value` assigned first, since it writes the local version into that view
        // before the request starts.
        updateVersion();
        findViewById(R.id.version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The version code is passed as a string alongside the version name.
				new UpdateManager(UserCenterActivity.this).checkUpdate(AppUtil.getAppVersionName(UserCenterActivity.this), String.valueOf(AppUtil.getVersionCode(UserCenterActivity.this)));
			}
		});
    }
    
	/**
	 * Runs silently: no progress dialog, no toasts, and not cancelable, so the user never sees
	 * this request. The local version name stays on screen unless the server reports a newer one.
	 */
	private void updateVersion() {
		RequestUpdateApp request = new RequestUpdateApp();
    	Load load = new Load(this);
    	load.setProgressDialogVisiility(false);
    	load.setCancelable(false);
    	load.ifShowToast(false);
    	load.ifNoCheck(false);
    	
		version_value.setText(Utils.getAppVersionName(this));
    	load.load(request, new ICallback(){
			@Override
			public void callback(boolean ok, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					final String version = jsonObject.optString("version");
					jsonObject.optString("url");
					// When newer, the label switches to the server's version and the marker is
					// shown; otherwise the marker is hidden. A JSON parse failure is only logged,
					// leaving the local version displayed.
					if (UpdateApp.ifNewVersion(mActivity, version)) {
						version_value.setText(version);
						findViewById(R.id.version_new).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.version_new).setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					LocalLog.e("UpdateApp.checkVersion", "exception", e);
				}
			}
    	});
	}

    /**
     * Every settings row shares this activity as its listener, so `onClick` dispatches by view id.
     */
    private void init() {
        findViews();
        setListeners();

        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
        findViewById(R.id.welcome).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.feed).setOnClickListener(this);
        findViewById(R.id.modify_pw).setOnClickListener(this);
    }

    /**
     * Returns early for logged-out users. An avatar equal to the server root plus "/" means none
     * was set, so a default image is picked by gender. Empty or "null" gives the unknown image,
     * "true" gives the boy image, and anything else gives the girl image. The image loads only if
     * `Utils.ifUrlValid` accepts the final URL.
     */
    private void setAvatar() {
        if (!SportsApp.mAppInstance.mAccount.isLogined()) {
            return;
        }

        String url = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;
        // 头像为服务器根地址时，按性别选择默认头像
        if (TextUtils.equals(JSONInterface.mServer + "/", url)) {
            if (TextUtils.isEmpty(SportsApp.mAppInstance.mAccount.mUser.profile.gender)
                    || "null".equals(SportsApp.mAppInstance.mAccount.mUser.profile.gender)) {
                url = JSONInterface.mServer + "/img/unknown-gender.png";
            }
            else if ("true".equals(SportsApp.mAppInstance.mAccount.mUser.profile.gender)) {
                url = JSONInterface.mServer + "/img/boy.gif";
            }
            else {
                url = JSONInterface.mServer + "/img/girl.gif";
            }
        }

        if (Utils.ifUrlValid(url)) {
            cacheManager = ImageLoader.getInstance();
            cacheManager.displayImage(url, mImageView_Avatar, options);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Checked on every resume, so coming back from login or logout updates which entry is
    	// visible without recreating the screen.
    	if (SportsApp.mAppInstance.mAccount.isLogined()) {
    		findViewById(R.id.logout).setVisibility(View.VISIBLE);
    		login.setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.logout).setVisibility(View.GONE);
    		login.setVisibility(View.VISIBLE);
    	}
        
        // Must stay paired with the `onPause`/`onPageEnd` calls below so the page's analytics
        // session is closed.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("UserCenterActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("UserCenterActivity");
    }

    @Override
    public void onClick(View v) {
    	// Logs out, then closes the settings screen.
    	if (v.getId() == R.id.logout) {
    		 LoginHelper.logout(mActivity);
    		 finish();
    	} else if (v.getId() == R.id.modify_pw) {
    		startActivity(new Intent(mActivity, ModifyPWActivity.class));
    	} else if (v.getId() == R.id.help) {
    		startActivity(new Intent(mActivity, HelpCenterListActivity.class));
    	} else if (v.getId() == R.id.location) {
    		startActivity(new Intent(mActivity, LocationActivity.class));
    	} else if (v.getId() == R.id.feed) {
    		startActivity(new Intent(mActivity, SuggestionActivity.class));
    	} else if (v.getId() == R.id.info) {
    		 // Logged-out users are sent to login for a result with request code 1024 and the
    		 // extras `will_back` and `action_login`; logged-in users go straight to the profile
    		 // screen.
    		 if (!SportsApp.mAppInstance.isLogined()) {
    			 Intent loginIntent = new Intent(mActivity, LoginActivity.class);
    			 loginIntent.putExtra("will_back", true);
    			 loginIntent.putExtra("action_login", 1000);
    			 mActivity.startActivityForResult(loginIntent, 1024);
    		 } else {
    			 startActivity(new Intent(mActivity, UserInfoActivity.class));
    		 }
    	} else if (v.getId() == R.id.left) {
    		finish();
    	} else if (v.getId() == R.id.welcome) {
    		startActivity(new Intent(mActivity, WelcomeActivity.class));
    	}
    }

    /**
     * 点击检查更新
     */
    public void onUpdateApp() {
        UpdateApp.clickCheckVersion(mActivity);
    }

    /**
     * Required by the base class; this screen has nothing to reload.
     */
    @Override
    protected void refresh() {

    }

    @Override
    public void onBackPressed() {
        // Back is routed to `ShortcutActivity.onBack()` rather than the platform default, so the
        // base class decides what back does here.
        super.onBack();
    }
}
