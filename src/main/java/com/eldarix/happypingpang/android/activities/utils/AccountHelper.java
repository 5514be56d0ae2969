/*
 * Keeps the signed-in user in memory and mirrors it in the private "EldaRixApp" preferences file.
 * A login sends a RequestLogin through JSONInterface. On a good reply, updateLogin sets mUser,
 * then saveLogin and saveUser write the credentials, a timestamp and the user as JSON. The
 * constructor reloads that JSON into mUser. autoLogin replays the stored credentials while the
 * last login is younger than EXPIRE_INTERVAL, and clearLogin, logout and clear drop mUser along
 * with the stored entries.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestLogin;
import com.eldarix.happypingpang.android.business.ResultLogin;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {
	private static final String TAG = "AccountHelper";

	public final static String USERNAME = "user_name";
	public final static String PASSWORD = "password";
	public final static String LATEST_LOGIN_DATE = "latest_login_date";
	public final static String LOCATION_SETTING = "location_setting";
	public final static String USER_INFO = "user_info";	
	public final static String GAME_NOTI_SETTING = "game_notification";
	
	/**
	 * Fifteen days in milliseconds: 1000 * 60 * 60 * 24 * 15 = 1,296,000,000; the long literal
	 * keeps the product in long arithmetic.
	 */
	public final static long EXPIRE_INTERVAL = 1000l * 60 * 60 * 24 * 15;
	
	/**
	 * Set true when mUser was read from stored JSON, and reset to false once a server login
	 * succeeds.
	 */
	public boolean mIsUserFromPreferences = false;
	
	public Context mContext;
	public User mUser;
	
	
	private boolean mIfShowToast=true;
	
	public AccountHelper(Context context) {
		mContext = context;
		
		// Fills mUser from the stored copy, so isLogined can be true before any network login.
		getUserFromPrefences();
	}
	
	/**
	 * @Description: 判断当前用户是否已经登录
	 */
	public boolean isLogined() {
		// A user with id 0 or below counts as not logged in, even a cached one.
		return mUser != null && mUser.id > 0;
	}
	
	public void updateLogin(User user) {
		// Users without a server id are ignored, so nothing is saved for them.
		if (user == null || user.id == 0) {
			return;
		}
			// mUser must be set before saveLogin, which writes USER_INFO from mUser rather than
			// from its arguments.
			mUser = user;

			// A missing login time is filled with now, so the stored LATEST_LOGIN_DATE restarts
			// the expiry window.
			if(user.loggedDatetime==null){
				user.loggedDatetime = new Date();
			}
			saveLogin(user.id, user.username, user.password, user.loggedDatetime.getTime());
			// 保存用户信息
			saveUser(mUser);
		
	}
		
	
	/**
	 * @Description: 自动登录
	 */
	public void autoLogin(final ILoginBack loginBack) {
		// An expired or never-saved login is cleared instead of replayed.
		if (!ifExpire()) {
			 mIfShowToast=false;
			SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
			// Missing values read as empty strings; login then sends nothing and never calls
			// loginBack.
			String userName = settings.getString(USERNAME, "");
			String pwd = settings.getString(PASSWORD, "");
			login(userName, pwd, loginBack, true); 
        } 
		else {
			clearLogin();
		}
	}
	
	
	/**
	 * @Description: 使用用户名和密码登录
	 */
	public void login(final String userName, final String pwd, final ILoginBack loginBack, final boolean ifAutoLogin){
		// Both fields must be non-empty; otherwise no request is sent and loginBack is never
		// called.
		if (userName.length() > 0 && pwd.length() > 0) {
			final JSONInterface jsonLogin = new JSONInterface();
			RequestLogin request = new RequestLogin();
			request.mUserName = userName;
			request.mPassword = pwd;
			jsonLogin.sendRequest(request,
					new JSONInterface.OnResultReceivedListener() {
						@Override
						public void onResultReceived(String result) {
							ResultLogin resultLogin = new ResultLogin();
							try {
								JSONObject json = new JSONObject(result);
								boolean isOk = resultLogin.parseResult(json);
								if (isOk) {
									resultLogin.parseNormalResult(json);
									final User user = resultLogin.mUser;
									// The password is put back on the user so updateLogin stores
									// it with the user name.
									user.password = pwd;
									if(user.id!=0){
										updateLogin(user);
									}
									mIsUserFromPreferences = false;
								} else {
									// A failed automatic login falls back to the cached user
									// instead of wiping stored data, while a failed manual login
									// clears it.
									if (ifAutoLogin) {
										onAutoLoginFailed();
									} else {
										// 清除登录信息
										clearLogin();
									}
								}
							} catch (Exception e) {
								if (ifAutoLogin) {
									onAutoLoginFailed();
								} else {
									// 清除登录信息
									clearLogin();
								}
								LocalLog.e(TAG, "登录失败", e);								
							} finally {
								// loginBack gets the raw reply string on success, rejection and
								// parse failure alike, so callers must inspect it themselves.
								if(loginBack!=null){
									loginBack.loginBack(result);
								}
							}
						}
					});
		}		
	}
	
	
	private void onAutoLoginFailed() {
		getUserFromPrefences();		
	}
	
	public interface ILoginBack {
		public void loginBack(String result);
	}

	
	
	
	/**
	 * @Description: 从Pref之中获取用户信息
	 */    
 public void getUserFromPrefences() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		String userStr = sharedPreferences.getString(USER_INFO, null);
		// When nothing is stored, or the JSON cannot be parsed, mUser keeps whatever value it had.
		if (userStr != null) {
			mIsUserFromPreferences = true;
			try {
				User user = User.createFromJson(new JSONObject(userStr));
				mUser = user;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * @Description: 判断是否过期
	 * @return boolean
	 */    
	public  boolean ifExpire() {

		long current = new Date().getTime();
		SharedPreferences settings = mContext.getSharedPreferences(
				"EldaRixApp", Context.MODE_PRIVATE);
		// A stored time of 0 means no login was saved, which counts as expired; a login saved 16
		// days ago also exceeds the interval.
		long latest = settings.getLong(LATEST_LOGIN_DATE, 0);
		
		if (latest==0 || current - latest > EXPIRE_INTERVAL) {
			return true;
		}
				
		return false;

	}
	
	
	
	/**
	 * @Description: 保存登录信息
	 */    
	public void saveLogin(int id, String userName, String pwd, long latest) {
		
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(USERNAME, userName);
		editor.putString(PASSWORD, pwd);
		editor.putInt("user_id", id);
		editor.putLong(LATEST_LOGIN_DATE, latest);
		// 登录时该值为false
		editor.putString("if_logout", String.valueOf(false));
		// 保存用户信息
		if (mUser != null) {
			editor.putString(USER_INFO, mUser.toJson().toString());
		}
		editor.commit();
	}

	
	
	/**
	 * @Description: 把相关信息保存在系统变量中
	 * @param user User
	 */    
	public void saveUser(User user) {
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		//Save user information
		if (user != null) {	
			editor.putString(USER_INFO, user.toJson().toString());
		}
		editor.commit();
	}
	
	
	/**
	 * @Description: 把相关信息保存在系统变量中
	 * @param map <String, String>
	 */    
	public void save(Map<String, String> map) {
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Every value is written as a string, replacing any existing entry under the same key.
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			editor.putString(key, map.get(key));
		}
		editor.commit();
	}
	
	
	/**
	 * @Description: 通过参数配置文件SharedPreferences，从系统变量读取相关信息
	 * @param key String
	 */    
	public String getFromPreference(String key) {
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		// Returns null for a missing key; SharedPreferences throws ClassCastException if the key
		// holds a non-string, such as user_id or LATEST_LOGIN_DATE.
		return settings.getString(key, null);
	}
	
	/**
	 * @Description: 清除系统变量信息
	 */    
	public void clearPreferences() {
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every entry in EldaRixApp, not only login data, but leaves the app_web file
		// untouched.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * @Description: 清除系统信息和用户信息
	 */    
	public void clear() {
		clearPreferences();
		mUser = null;
	}
	
	
	/**
	 * @Description: 清除该软件在系统保存的信息
	 */    
	public void clearLogin() {
		SharedPreferences settings = mContext.getSharedPreferences("EldaRixApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The if_logout flag written by saveLogin is left in place.
		editor.remove(USERNAME);
		editor.remove(PASSWORD);
		editor.remove(LATEST_LOGIN_DATE);
		editor.remove(USER_INFO);
		editor.remove("user_id");
		editor.commit();
		
		// Cookie entries kept in the separate app_web file are removed as well.
		settings = mContext.getSharedPreferences("app_web", Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.remove("cookieString");
		editor.remove("getDomain");
		editor.commit();
		mUser = null;
	}
	
	public void logout(){
		
		clearUserRam();
		
		clearLogin();
		
	}
    
	  /**
     * 清除用户缓存
     */
    public void clearUserRam(){
    	mUser = null;
    }
}
