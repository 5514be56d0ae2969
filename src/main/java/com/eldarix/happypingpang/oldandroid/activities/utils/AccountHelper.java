/*
 * Keeps the signed-in user in memory (mUser) and mirrors the login data in the private
 * "EldaRixApp" SharedPreferences file. The constructor loads the cached user JSON. autoLogin
 * checks the 15-day window with ifExpire, then replays the stored credentials through login. login
 * sends a RequestLogin through JSONInterface and handles the reply in a listener. On success
 * updateLogin stores the user and its timestamp; on failure an automatic login falls back to the
 * cached user, while a manual one clears the login state.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestLogin;
import com.eldarix.happypingpang.oldandroid.business.ResultLogin;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的帐号管理类
 * 
 */
public class AccountHelper {
	private static final String TAG = "AccountHelper";
	
	public static final String USER_INFO = "user_info";
	
	public static final String USERNAME = "user_name";
	public static final String PASSWORD = "password";
	/** 最近一次登录时间 */
	public static final String LATEST_LOGIN_DATE = "latest_login_date";
	/** 当前过期时间为15天 */
	public static final long EXPIRE_INTERVAL = (1000 * 60 * 60 * 24 * 15); //15天过期
	/** 地区选择设置 */
	public static final String LOCATION_SETTING = "location_setting";
	/** 通知设置 */
	public static final String GAME_NOTI_SETTING = "game_notification";
	
	public Context mContext;
	public User mUser;
	/**
	 * Set to true whenever mUser is read from the cached USER_INFO, and reset to false once a
	 * server login succeeds.
	 */
	public boolean mIsUserFromPreferences = false;
	private boolean mIfShowToast = true;

	public AccountHelper(Context context) {
		super();
		mContext = context;
		// Loading the cache here means isLogined can be true before any network call has been
		// made.
		getUserFromPrefences();
	}

	public User getLoginUser() {
		return mUser;
	}

	public boolean isLogined() {
		// A user counts as logged in only with a positive id, so a cached user with id 0 counts as
		// logged out.
		return mUser != null && mUser.id > 0;
	}

	/**
	 * 更新用户资料，例如修改个人头像后刷新用户信息。
	 * 
	 * @param mNewUser
	 */
	public void updateLogin(User mNewUser) {
		// A null user or id 0 is ignored, so the stored login and mUser keep their previous
		// values.
		if (mNewUser == null || mNewUser.id == 0)
			return;
		mUser = mNewUser;
		if (mUser.loggedDatetime != null) {
			long loggedDate = mUser.loggedDatetime.getTime();
			// saveLogin writes USER_INFO from the mUser field, which is why mUser must be assigned
			// before this call.
			saveLogin(mUser.id, mUser.username, mUser.password,
					loggedDate);
		} else {
			// With no login time, the current time is stamped, and this restarts the 15-day window
			// that ifExpire measures.
			mUser.loggedDatetime = new Date();
			long loggedDate = mUser.loggedDatetime.getTime();
			saveLogin(mUser.id, mUser.username, mUser.password,
					loggedDate);
		}
		saveUser(mUser);
	}

	/**
	 * 登陆尚未过期时使用保存的帐号自动登陆，已过期则清除登陆信息
	 */
	public void autoLogin(final ILoginBack loginBack) {
		// When the login has expired, the stored login is cleared and loginBack is never called,
		// so the caller gets no callback on this path.
		if (ifExpire() == false) {// 如果尚未过期
			mIfShowToast = false;
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(
					"EldaRixApp", Activity.MODE_PRIVATE);
			// Missing keys default to "", and login then returns without sending a request or
			// calling loginBack.
			String USERNAME = sharedPreferences.getString(
					AccountHelper.USERNAME, "");
			String PASSWORD = sharedPreferences.getString(
					AccountHelper.PASSWORD, "");
			login(USERNAME, PASSWORD, loginBack, true);
		} else {
			clearLogin();
		}
	}

	/**
	 * 调用登陆接口实现登陆流程，结果通过loginBack回调
	 * 
	 * @param mUserName
	 * @param pwd
	 * @param loginBack
	 * @param ifAutoLogin 是否为自动登录，若为自动登录且失败则使用手机偏好设置中的内容
	 */
	public void login(final String mUserName, final String pwd, final ILoginBack loginBack, final boolean ifAutoLogin) {
		// Callers must pass non-null strings, because length() is called on both. If either string
		// is empty, nothing is sent and loginBack is not called.
		if (mUserName.length() > 0 && pwd.length() > 0) {
			JSONInterface jsoni = new JSONInterface();
			RequestLogin requestLogin = new RequestLogin();
			requestLogin.mUserName = mUserName;
			requestLogin.mPassword = pwd;
			jsoni.sendRequest(requestLogin,
					new JSONInterface.OnResultReceivedListener() {
						@Override
						public void onResultReceived(String jsonReturnWithoutEncry) {
							ResultLogin resultFilter = new ResultLogin();
							try {
								JSONObject jobj = new JSONObject(jsonReturnWithoutEncry);
								
								// The boolean from parseResult picks the branch; only on true does
								// parseNormalResult fill in the user.
								if (resultFilter.parseResult(jobj)) {// 登录可能成功
									resultFilter.parseNormalResult(jobj);
									final ResultLogin resultLogin = resultFilter;
									User mUseResult = resultLogin.mUser;
									// The password passed in is copied onto the returned user so
									// that saveLogin can store it for later autoLogin replays.
									mUseResult.password = pwd; // 手动填上密码
									if (mUseResult.id != 0) {
										updateLogin(mUseResult);
									}
									
									// The flag is cleared even when the id is 0 and updateLogin
									// was skipped.
									mIsUserFromPreferences = false;
								}else{
									// After a failure, an automatic login restores the cached
									// user, while a manual login wipes the stored credentials, the
									// cookies and mUser.
									if(ifAutoLogin)
										onAutoLoginFailed();
									else
										clearLogin();
								}
								
							}catch (Exception e) {
								// Any exception, such as malformed JSON, takes the same fallback
								// as a rejected login.
								if(ifAutoLogin)
									onAutoLoginFailed();
								else
									clearLogin();
								LocalLog.e(TAG, "登录失败", e);
							}finally{
								// The finally block makes sure loginBack receives the raw response
								// string whether the login succeeded, was rejected or threw.
								if (loginBack != null)
									loginBack.loginBack(jsonReturnWithoutEncry);
							}
						}
					});
		}
	}

	private void onAutoLoginFailed(){
		getUserFromPrefences();
	}

	public void getUserFromPrefences() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		// If there is no USER_INFO, both mUser and the flag are left unchanged. If the JSON is
		// malformed, the flag is already true but mUser keeps its earlier value.
		String userString = sharedPreferences.getString(USER_INFO, null);

		if (userString != null) {
			mIsUserFromPreferences = true;
			try {
				mUser = User.createFromJson(new JSONObject(userString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断当前是否登陆失效，即从未登陆或超过15天未登陆
	 * 
	 * @return true = 已失效,false = 尚未失效
	 */
	public boolean ifExpire() {
		Date currentDate = new Date();
		long currentDateLong = currentDate.getTime();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		long latestLoginDateLong = sharedPreferences.getLong(LATEST_LOGIN_DATE,
				0);
		// A value of 0 means nothing was ever saved, or it was removed by clearLogin, so the login
		// is treated as expired.
		if (latestLoginDateLong == 0) {
			return true;
		}
		// Example: a login saved 10 days ago gives delta 864,000,000, which is at most
		// 1,296,000,000, so it has not expired; 16 days gives 1,382,400,000, which has expired. A
		// saved time in the future gives a negative delta, which counts as not expired.
		long delta = currentDateLong - latestLoginDateLong;
		if (delta <= EXPIRE_INTERVAL) {
			return false;
		}
		return true;
	}

	/**
	 * 保存登陆信息到偏好设置中
	 * 
	 * @param userid
	 * @param userName
	 * @param password
	 * @param lastLoginDate
	 */
	public void saveLogin(int userid, String userName, String password,
			long lastLoginDate) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(USERNAME, userName);
		editor.putString(PASSWORD, password);
		// These literal keys are not constants. "if_logout" is stored as the string "false", not
		// as a boolean.
		editor.putInt("user_id", userid);
		editor.putLong(LATEST_LOGIN_DATE, lastLoginDate);
		editor.putString("if_logout", String.valueOf(false));
		if (mUser != null)
			editor.putString(USER_INFO, mUser.toJson().toString());
		// commit writes synchronously, so a later read of these keys sees the new values.
		editor.commit();
	}

	public void saveUser(User user){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// A null user still commits an empty edit and leaves USER_INFO as it was.
		if(user != null)
			editor.putString(USER_INFO, user.toJson().toString());
		editor.commit();
	}
	/**
	 * 保存键值对到偏好设置中
	 * 
	 * @param pairs
	 */
	public void save(Map<String, String> pairs) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("EldaRixApp",
				Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		Set<String> keySet = pairs.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Every value is stored as a string, so getFromPreference can read each one back.
			editor.putString(key, pairs.get(key));
		}
		editor.commit();
	}

	public String getFromPreference(String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		// Returns null when the key is absent. Keys written with putInt or putLong, such as
		// "user_id" or LATEST_LOGIN_DATE, cannot be read here, because SharedPreferences.getString
		// throws ClassCastException for another type.
		return sharedPreferences.getString(key, null);
	}
	
	/**
	 * 清除偏好设置, 将无法自动登录
	 */
	public void clearPreferences(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Removes every key in "EldaRixApp", including those written by save, but unlike
		// clearLogin it leaves the "app_web" cookies untouched.
		editor.clear();
		editor.commit();
	}

	/**
	 * 清除偏好设置和mUser
	 */
	public void clear() {
		clearPreferences();
		mUser = null;
	}
	
	/***
	 * 清除当前的登陆信息
	 */
	public void clearLogin() {
		SharedPreferences shareLogin = mContext.getSharedPreferences(
				"EldaRixApp", Activity.MODE_PRIVATE);
		Editor editorLogin = shareLogin.edit();
		// Only the login keys are removed; "if_logout" and the keys written by save stay in place.
		editorLogin.remove(USERNAME);
		editorLogin.remove(PASSWORD);
		editorLogin.remove(LATEST_LOGIN_DATE);
		editorLogin.remove(AccountHelper.USER_INFO);
		editorLogin.remove("user_id");
		editorLogin.commit();
		//清除cookie信息
		SharedPreferences shareWebCookie = mContext.getSharedPreferences(
				"app_web", Activity.MODE_PRIVATE);
		Editor editorCookie = shareWebCookie.edit();
		editorCookie.remove("cookieString");
		editorCookie.remove("getDomain");
		editorCookie.commit();

		mUser = null;
	}

	public void logout() {
		// Afterwards mUser is null, and the login keys and cookies are gone, but other preferences
		// remain.
		clearUserRam();
		clearLogin();
	}

	/**
	 * 清除内存中的用户
	 */
	public void clearUserRam() {
		mUser = null;
	}

	public interface ILoginBack {

		/**
		 * Receives the raw, unparsed response string.
		 */
		public void loginBack(String jsonStr);
	}
}
