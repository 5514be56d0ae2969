/*
 * Shows the user-center menu screen. On create it wires each menu row and the title bar's back
 * button to this activity's click handler, then shows the installed version name. It also sends a
 * silent version request, and if the server reports a newer version it shows that version with a
 * "new" marker. Each resume shows either the logout row or the login text according to the
 * account's login state, and reports to the analytics agent. Clicks open the matching screen; the
 * profile row first sends a logged-out user to the login screen.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.WelcomeActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.UpdateApp;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestUpdateApp;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends ShortcutActivity implements View.OnClickListener {
	private ImageTitleBarView titleBar;
	private TextView version_value;
	private TextView login;
	private static final String TAG = "UserCenterActivity";
	private ImageView mImageView_Back;
	private ImageView mImageView_Shortcut;
	private ImageView mImageView_Submit;
	private TextView mTextView_Title;

	private LinearLayout mLinearLayout_UserInfo;
	private LinearLayout mLinearLayout_LocationSetting;
	private LinearLayout mLinearLayout_FindPlayer;
	private LinearLayout mLinearLayout_GameNoti;
	private LinearLayout mLinearLayout_SuggestionBack;
	private LinearLayout mLinearLayout_UpdateApp;
	private LinearLayout mLinearLayout_AboutApp;
	private LinearLayout mLinearLayout_Privacy;
	private Button mButton_Logout;
	private ImageView mImageView_Avatar;

	private ImageLoader cacheManager;
	/**
	 * Shared display options for setAvatar: the avatar image is cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	/**
	 * Holds this activity so the anonymous version callback and the click handler can use it as a
	 * Context.
	 */
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);

		mActivity = this;
		// Must run after setContentView, since init looks up the row views by id and registers
		// this activity as their click listener.
		init();
		titleBar = ((ImageTitleBarView) findViewById(R.id.titlebar));
		titleBar.setTitle("用户中心");
		// Registers this activity for the title bar's left button, which onClick handles under
		// R.id.left by finishing.
		titleBar.setLeft(R.drawable.btn_back, this);
		version_value = (TextView) findViewById(R.id.version_value);
		login = (TextView) findViewById(R.id.login);
		// Must follow the lookup of version_value, because updateVersion writes to that view
		// before the request is sent.
		updateVersion();
	}
	private void updateVersion() {
		RequestUpdateApp request = new RequestUpdateApp();
		Load load = new Load(this);
		// Configures a silent, non-cancelable request, with no progress dialog and no toast.
		load.setProgressDialogVisiility(false);
		load.setCancelable(false);
		load.ifShowToast(false);
		load.ifNoCheck(false);
		// Shows the installed version first; the callback below replaces it only when the server
		// version is newer.
		version_value.setText(Utils.getAppVersionName(this));
		load.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				try {
					JSONObject json = new JSONObject(result);
					// optString yields an empty string when the "version" key is absent.
					String version = json.optString("version");
					json.optString("url");

					if (UpdateApp.ifNewVersion(mActivity, version)) {
						version_value.setText(version);
						findViewById(R.id.version_new).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.version_new).setVisibility(View.GONE);
					}
				}catch (JSONException e) {
					LocalLog.e("UpdateApp.checkVersion", "exception", e);
				}
			}
		});
	}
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
	 * Does nothing when logged out. An avatar exactly equal to the server root plus "/" is
	 * replaced by a gender image. An empty or "null" gender gives the unknown image, "true" gives
	 * the boy image, and any other value gives the girl image. The image is loaded only if the
	 * final URL passes Utils.ifUrlValid.
	 */
	private void setAvatar() {
		if (SportsApp.mAppInstance.mAccount.isLogined()) {
			String avatar = SportsApp.mAppInstance.mAccount.mUser.profile.avatar;

			if (TextUtils.equals(JSONInterface.mServer + "/", avatar)) {
				String gender = SportsApp.mAppInstance.mAccount.mUser.profile.gender;
				if (TextUtils.isEmpty(gender) || "null".equals(gender)) {
					avatar = JSONInterface.mServer + "/img/unknown-gender.png";
				} else {
					if ("true".equals(gender)) {
						avatar = JSONInterface.mServer + "/img/boy.gif";
					} else {
						avatar = JSONInterface.mServer + "/img/girl.gif";
					}
				}
			}

			if (Utils.ifUrlValid(avatar)) {
				cacheManager = ImageLoader.getInstance();
				cacheManager.displayImage(avatar, mImageView_Avatar, options);
			}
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

	/**
	 * Left empty, so a refresh request from the superclass changes nothing on this screen.
	 */
	@Override
	protected void refresh() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning here after logging in or out switches between the
		// logout row and the login text.
		if (SportsApp.mAppInstance.mAccount.isLogined()) {
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		} else {
			findViewById(R.id.logout).setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
		}
		// Paired with MobclickAgent.onPause in onPause so the analytics agent can time the page
		// visit.
		MobclickAgent.onResume(this);
	}
	@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.location:
			// Declared in this case but visible in the later cases, because all cases share one
			// switch scope; they reuse it.
			Intent intent = new Intent(mActivity, LocationActivity.class);
			startActivity(intent);
			break;
		case R.id.info:
			// 登陆状态
			if (!SportsApp.mAppInstance.isLogined()) {
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("will_back", true);
				intent.putExtra("action_login", 1000);
				mActivity.startActivityForResult(intent, 1024);
			} else {
				/* 个人信息 */
				intent = new Intent(mActivity, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.modify_pw:
			startActivity(new Intent(mActivity, ModifyPWActivity.class));
			break;
		case R.id.welcome:
			intent = new Intent(mActivity, WelcomeActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			startActivity(new Intent(mActivity, HelpCenterListActivity.class));
			break;
		case R.id.feed:
			intent = new Intent(mActivity, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			// Logs the account out, then closes this screen.
			LoginHelper.logout(mActivity);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the interactive version check from UpdateApp.
	 */
	public void onUpdateApp() {
		UpdateApp.clickCheckVersion(mActivity);
	}
	@Override
	public void onBackPressed() {
		// Routes the back key to the superclass's onBack instead of Activity's default handling.
		super.onBack();
	}

}
