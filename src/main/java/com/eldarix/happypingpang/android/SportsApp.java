/*
 * Sets up process-wide state when the app starts: it installs a crash handler, configures the
 * shared image loader, restores the saved session id and selected city, loads emoticon data,
 * creates the account helper and settles a persistent device UUID. The static fields mAppInstance,
 * SessionId and uuid are filled in onCreate and read by activities afterwards, so they hold real
 * values only once onCreate has run. The login and preference methods all delegate to mAccount,
 * which is also created in onCreate. A stack fed by pushActivity and removeActivity lets
 * getShowActivity return the most recently pushed activity that is still registered.
 */
package com.eldarix.happypingpang.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.receiver.PushMessageReceiver;
import com.eldarix.happypingpang.android.utils.EmoticonUtils;
import com.eldarix.happypingpang.android.utils.GlobalBataUtil;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

public class SportsApp extends FrontiaApplication {
	
	static{
		// The static block runs when the class loads, before onCreate, so every HttpURLConnection
		// the process opens sees keep-alive disabled through this system property.
		System.setProperty("http.keepAlive", "false");
	}
	/**
	 * startBaiduPush starts push work only while this is false.
	 */
	public boolean isPushConnected = false;

	public static SportsApp mAppInstance;
	public AccountHelper mAccount;
	/**
	 * Entries stay until removeActivity is called, and Stack.remove takes out the matching element
	 * wherever it sits, not only the top one.
	 */
	private Stack<Activity> activities = new Stack<Activity>();
	public static String SessionId = null;

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	public Activity getShowActivity() {
		// Returns null for an empty stack, because peek would otherwise throw EmptyStackException.
		return activities.size() == 0 ? null : activities.peek();
	}

	/**
	 * Keeps the static copy and the "session" preference in step; commit writes synchronously, so
	 * onCreate can read the value back on the next launch.
	 */
	public void saveSession(String id) {
		SessionId = id;
		getSharedPreferences("config", MODE_PRIVATE).edit()
				.putString("session", id).commit();
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first so that failures in the rest of startup reach the handler.
		Thread.setDefaultUncaughtExceptionHandler(new MythouCrashHandler());

		// Uses a 5 MB in-memory LRU cache and a disc cache capped at 100 MB or 1000 files, named
		// by the MD5 of the URL; LIFO order loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.discCacheSize(100 * 1024 * 1024).
				denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(1000)
				.writeDebugLogs()
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				config);

		// Restores the value stored by saveSession; it is null when nothing has been saved.
		SessionId = getSharedPreferences("config", MODE_PRIVATE).getString(
				"session", null);

		CitySelectActivity.select = GlobalBataUtil.getSelectCity(this);	
		//获取表情资源
		EmoticonUtils.parse(this);
		EmoticonUtils.parseExpress(this);//官方表情
		// When no city is stored, falls back to a nationwide entry in the hot-cities section with
		// region and state "0".
		if (CitySelectActivity.select == null) {
			CitySelectActivity.City c = new CitySelectActivity.City();
			c.name = "全国";
			c.section = "热门城市";
			c.region = "0";
			c.state = "0";
			CitySelectActivity.select = c;
		}

		LocalLog.setEnabled(true);
		// mAppInstance is assigned only here, after the image loader, emoticons and city are
		// ready; mAccount is built from it on the next line.
		mAppInstance = this;
		mAccount = new AccountHelper(mAppInstance);
		// The returned id is discarded here.
		getPushUserId();
		//写入应用私有以及公有目录
		String innerPath=getFilesDir().getAbsolutePath();
		// Keeps one UUID in the private files dir and, when external storage is mounted, in the
		// external storage root. If neither copy exists a new random one is written to both, a
		// missing copy is filled from the other, and when both exist the private copy wins.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
			String extraPath=Environment.getExternalStorageDirectory().getAbsolutePath();
			String tmpInnerUUID=readLocalUUID(innerPath+"/.SUUID");
			String tmpExtraUUID=readLocalUUID(extraPath+"/.SUUID");			
			if((tmpExtraUUID==null||tmpExtraUUID.isEmpty())&&(tmpInnerUUID==null||tmpInnerUUID.isEmpty())){//都不存在生成一个新的							
				// uuid takes the value returned by the internal write (an empty string if that
				// write fails), and the external copy receives the same value.
				uuid=writeUUID2Local(innerPath+"/.SUUID", UUID.randomUUID().toString());
				writeUUID2Local(extraPath+"/.SUUID", uuid);
			}else if(tmpExtraUUID==null||tmpExtraUUID.isEmpty()){//公有不存在，以私有为准，重新写入
				writeUUID2Local(extraPath+"/.SUUID", tmpInnerUUID);
				uuid=tmpInnerUUID;
			}else if(tmpInnerUUID==null||tmpInnerUUID.isEmpty()){//私有不存在，以公有为准，重新写入
				uuid=writeUUID2Local(innerPath+"/.SUUID", tmpExtraUUID);
			}else{
				uuid=tmpInnerUUID;//都存在，以私有为准
			}		
		}else{
			// Without mounted external storage only the private copy is read, and a new one is
			// generated when it is absent or empty.
			uuid=readLocalUUID(innerPath+"/.SUUID");
			if(uuid==null||uuid.isEmpty()){
				uuid=writeUUID2Local(innerPath+"/.SUUID", UUID.randomUUID().toString());	
			}			
		}
	}
	
    public static String uuid;;
    /**
     * Returns "" rather than null when the file is missing or reading fails; otherwise it returns
     * the file bytes as a string in the platform default charset.
     */
    private String readLocalUUID(String path){
    	String uuid="";
		File file=new File(path);
		if(file.exists()){
			try {
				FileInputStream is = new FileInputStream(path);	
		    	byte[] buffer = new byte[is.available()];
		    	is.read(buffer);		
		    	uuid = new String(buffer);//读取的uuid
		    	is.close();
			} catch (FileNotFoundException e) {		
				LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(),e);
			} catch (IOException e) {			
				LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(),e);
			}			
		}
		return uuid;
    }
    /**
     * Returns its input on success and "" on any I/O failure, so callers can assign the result
     * directly to uuid.
     */
    private String writeUUID2Local(String path,String uuid){
    	try {	
		    FileOutputStream fos = new FileOutputStream(path);
		    byte[] u = uuid.getBytes();
		    fos.write(u,0,u.length);	    
		    fos.flush();
		    fos.close();
	    } catch (FileNotFoundException e) {
	    	uuid="";
	    	LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(),e);
	    } catch (IOException e) {
	    	uuid="";
	    	LocalLog.e(SportsApp.class.getSimpleName(), e.getMessage(),e);
	    }
    	
    	return uuid;
    }
	public int getPushUserId() {
		// A logged-in user's id takes precedence over the stored push id, and the result is -1
		// when neither is available.
		if(isLogined())
			return mAccount.mUser.id;
		else {
			return getSharedPreferences("EldaRixApp", MODE_PRIVATE).getInt("PushUseId", -1);
		}
	}

	public void savePushUseId(int id) {
		getSharedPreferences("EldaRixApp", MODE_PRIVATE).edit()
		.putInt("PushUseId", id).commit();
	}
	
	/**
	 * Returns -1 when nobody is logged in; AppLogRequest sends this value as userId.
	 */
	@Override
	public int getUserId() {
		if(isLogined())
			return mAccount.mUser.id;
		else {
			return -1;
		}
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public boolean isLogined() {
		return mAccount.isLogined();
	}
	public void saveLogin(User user) {
		mAccount.updateLogin(user);
	}
	public void autoLogin(AccountHelper.ILoginBack loginBack) {
		mAccount.autoLogin(loginBack);
	}
	public void save(Map<String, String> map) {
		mAccount.save(map);
	}
	public String getFromPreference(String key) {
		return mAccount.getFromPreference(key);
	}
	public File getCacheFile() {
		return getCacheDir();
	}

	public void login(String userName, String pwd, AccountHelper.ILoginBack loginBack) {
		mAccount.login(userName, pwd, loginBack, false);
	}
	public void logout() {
		mAccount.logout();
	}
	/**
	 * 打开百度push
	 */
	public void startBaiduPush(){
		// Push work starts only when not yet flagged as connected and a user id exists, either
		// from login or from a saved push id.
		if (!isPushConnected && getPushUserId() != -1) {
			PushManager.startWork(getApplicationContext(),
					0,PushMessageReceiver.API_KEY);
			LocalLog.d("SportsApp", "#### baidu push  Connected");
		}
	}
	public void stopBaiduPush(){
		//手动关闭baiduPush
		if(PushManager.isConnected(this))	PushManager.unbind(this);
	}
	@Override
	public void onTerminate() {
		//结束推送
		stopBaiduPush();
		super.onTerminate();
	}

}
