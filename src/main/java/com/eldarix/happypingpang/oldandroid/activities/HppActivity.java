/*
 * Hosts the main screen: a sliding menu open on both sides, with a left navigation fragment and a
 * right fragment, plus a top menu bar and a search view whose callbacks are routed to those
 * fragments. View intents, both at launch and through onNewIntent, are matched on keywords in
 * their path to a menu id kept in tempId. onResume or onNewIntent then passes that id to
 * leftMenuFragment and resets it to -1, while a path with no keyword opens a web view instead. On
 * start a logged-in user sends an app-log request, and on resume unread messages are requested and
 * the avatar is refreshed through an asynchronous image load. Back opens the menu, and two presses
 * within two seconds while a menu shows end the process.
 */
package com.eldarix.happypingpang.oldandroid.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateApp;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneFragment;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.TopMenuView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HppActivity extends MyFragmentActivity implements View.OnClickListener
		,TopMenuView.OnTopMenuListener,SearchView.OnSearchListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only updates the location text
	 * while the activity exists.
	 */
	private LocRecevier recevier;
	private TribuneFragment tribuneFragment;
	
	private SlidingMenu sm;
	
	
	public LeftMenuFragment leftMenuFragment;
	private MainRightFragment rightMenu;
	
	private ImageLoader mImageCacheManager;
    /**
     * Caches in memory and on disc; used for every avatar load in initAvater.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    
    private TopMenuView top_menu;
    private SearchView searchView;
    private Load mLoad;
    private ImageView firstView;
    private SharedPreferences sharedPreferences;
    public FrameLayout video_fullView;//全屏时视频加载view
    /**
     * Pending left-menu id chosen by switchFromBrowser; -1 means nothing is pending.
     */
    private int tempId = -1;
    public static double latitude = -1;
	public static double longitude = -1;
	/**
	 * Set through updateMenuIcon and asked first in onMenuClick, where it can consume the menu
	 * tap.
	 */
	private OnMainPageAction onMainPageAction;
	/**
	 * Armed by the first back press while a menu shows and cleared by a timer 2000 ms later.
	 */
	boolean isExit=false;

	class LocRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "loc" extra is passed to the top menu as is, even when it is null.
			if (intent.getAction().equals("action.location")) {
				String ns = intent.getStringExtra("loc");
				top_menu.setLocation(ns);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		showSlidingMenu = true;
		setBehindContentView(R.layout.menu_frame);
		setSlidingActionBarEnabled(true);
		setContentView(R.layout.new_main);
		recevier = new LocRecevier();
		registerReceiver(recevier, new IntentFilter("action.location"));
		mImageCacheManager = ImageLoader.getInstance(); // 获得ImageLoader的实例，通过这个实例去获得异步加载的bitmap

		sm = getSlidingMenu();
		// LEFT_RIGHT gives a menu on each side, and both are 250 dp wide; the secondary one is the
		// right menu.
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		sm.setSecondBehindWidth(Utils.dip2px(HppActivity.this, 250));
		sm.setMenu(R.layout.menu_frame);
		sm.setBehindWidth(Utils.dip2px(HppActivity.this, 250));
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		rightMenu = new MainRightFragment();
		leftMenuFragment = new LeftMenuFragment();
		// Both fragments go in one transaction, and rightMenu must exist before it is set as the
		// secondary open listener below.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, rightMenu)
				.replace(R.id.menu_frame, leftMenuFragment).commit();
		sm.setSecondaryOnOpenListner(rightMenu);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		top_menu = (TopMenuView) findViewById(R.id.top_menu);

		top_menu.listener = this;
		
		searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setOnSearchListener(this);

		firstView = (ImageView) findViewById(R.id.iv_navi);
		// Tapping the guide overlay only hides it; showFirstView decides when it appears.
		firstView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				firstView.setVisibility(View.GONE);
			}
		});
		// Only records tempId for the launch intent; onResume applies it to the left menu later.
		switchFromBrowser(getIntent());

		// The version check runs only when a network connection is present.
		if (NetworkHelper.isNetworkConnected(this)) {
			UpdateApp.autoCheckVersion(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recevier);
	}

	public static void LaunchHppActivityUrl(String url,Object o) {
		if (url != null) {
			Intent intent = null;
			if (!url.startsWith("eldarix://")) {
				intent = CommonIntent.url("eldarix://hpp/" + url);
				intent.putExtra("url", url);
			}
			else {
				intent = CommonIntent.url(url);
				intent.putExtra("realURL", url);
			}
			if (o instanceof Activity) {
				((Activity) o).startActivity(intent);
			}else if (o instanceof Fragment) {
				((Fragment) o).startActivity(intent);
			}
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		appLog();
	}
	
	
	/**
	 * Only for logged-in users; it runs without a progress dialog and the callback ignores the
	 * result.
	 */
	private void appLog() {
		if (SportsApp.mAppInstance.isLogined()) {
			AppLogRequest requestAdd = new AppLogRequest();
			requestAdd.unique = SportsApp.uuid;
			mLoad.setProgressDialogVisiility(false);
			mLoad.ifNoCheck(true);
			mLoad.load(requestAdd,
					new ICallback() {
						@Override
						public void callback(boolean success, String message) {
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result goes to rightMenu, whatever the requestCode is.
		rightMenu.onActivityResult(requestCode, resultCode, intent);
	}

	public void updateSearchView(TabFragment fragment) {
		searchView.setText(fragment.getSearchKey());
		searchView.setSearchHintText(fragment.getSearchHint());;
	}
	
	public void createTopic() {
		leftMenuFragment.createTopic();
	}
	
	public void showTopMenu(boolean b) {
		top_menu.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	public void showSearchView(int b) {
		searchView.setVisibility(b);
	}
	
	public void updateTopMenu(String string, TabFragment fragment) {
		top_menu.setTitle(string);
		if (fragment != null) top_menu.setRightMenu(fragment);
		
	}
	
	/**
	 * Keywords are checked in order with contains, so the first match wins: "/mate/talk" selects
	 * forums because "talk" is tested before "mate". Any other path loses its leading slash, so
	 * "/page/3" opens "page/3" in the web view. Non-VIEW intents, a null Uri and an empty path are
	 * ignored.
	 */
	private void switchFromBrowser(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (null != uri) {
				String url = uri.getPath();
				if (TextUtils.isEmpty(url))
					return;
				if (url.contains("talk")) {
					tempId = R.id.menu_focums;
				} else if (url.contains("news")) {
					tempId = R.id.menu_news;
				} else if (url.contains("media")) {
					tempId = R.id.menu_video;
				} else if (url.contains("coach")) {
					tempId = R.id.menu_coach;
				} else if (url.contains("mate")) {
					tempId = R.id.menu_find_mate;
				} else {
					String finalURL = url.substring(1);
					WebViewActivity.launchWebViewActivityUrl(false, finalURL, this, null);
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		switchFromBrowser(intent);
		
		// It is reset after use so a later onResume does not select the same menu again.
		if (tempId != -1) {
			leftMenuFragment.refreshToolbar(tempId);
			tempId = -1;
		}
		
		// The "if_stroll" extra selects the game menu on its own, after any tempId has been
		// applied.
		if(intent.getBooleanExtra("if_stroll", false)){
			leftMenuFragment.refreshToolbar(R.id.menu_game);
		}
	}
	
	public void setCityNow(String cityNow) {
		rightMenu.setCityNow(cityNow);
	}
	
	public void updateTopMenu() {
		top_menu.updateRightMenu();
	}
	
	/**
	 * The preference file and its key share one name. The value defaults to true, so the first
	 * call for a key shows the overlay and stores false, and every later call hides it. The commit
	 * writes before returning.
	 */
	public void showFirstView(String key, int backgroundRes){
		firstView.setBackgroundResource(backgroundRes);
		sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		if(sharedPreferences.getBoolean(key, true)){
			firstView.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, false);
			editor.commit();
		} else {
			firstView.setVisibility(View.GONE);
		}
	}

	public void updateMenuIcon(int leftMenuId, OnMainPageAction onMainPageAction) {
		this.onMainPageAction = onMainPageAction;
		// -1 selects the default menu drawable.
		if(leftMenuId==-1){
			top_menu.setLeftMenu(R.drawable.new_menu_bg);
		}else {
			top_menu.setLeftMenu(leftMenuId);
		}
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		ReadMessageUtil.requestUnRead(HppActivity.this);
		refresh();
		// Applies an id recorded from the launch intent in onCreate.
		if (tempId != -1) {
			leftMenuFragment.refreshToolbar(tempId);
			tempId = -1;
		}
		MobclickAgent.onResume(this); 
 	}
	
	 @Override
	 public void onPause() { 
	     super.onPause(); 
	     MobclickAgent.onPause(this); 
	 } 

	public void refresh() {
		if (SportsApp.mAppInstance.isLogined()) {
			initAvater(SportsApp.mAppInstance.mAccount.mUser);
		} else {
			top_menu.setAvater(R.drawable.tab_new_my, -1, -1);
		}
	}

	@Override
	public void onBackPressed() {
		// When no menu shows, back opens one. When a menu shows, the first press warns with a
		// toast and arms isExit, and a second press within 2000 ms finishes the activity and ends
		// the process.
		if (sm.isMenuShowing()) {
			if(isExit){
				finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}else{
				Toast.makeText(this, "再按一次退出程序！", 2000).show();
				isExit=true;
				// Each arming press makes a new Timer, and its task clears the flag on the timer's
				// thread.
				Timer t=new Timer();
				
				TimerTask timerTask=new TimerTask(){
					@Override
					public void run() {
						isExit = false;
					}
				};
				t.schedule(timerTask, 2000);
			}
		} else {
			sm.toggle();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a tracked, uncanceled back key-up is sent to onBackPressed, and only when the
		// target SDK is at least ECLAIR. Every other key-up returns false without calling super.
		int sdkInt = getApplicationInfo().targetSdkVersion;
		if (sdkInt >= Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
				onBackPressed();
				return true;
			}
		}

		return false;
	}
	
	/**
	 * An avatar equal to the bare server root (mServer + "/") means the user has no picture. In
	 * that case gender picks the image: empty or "null" gives the unknown image, "true" gives boy
	 * with the male drawable, and anything else gives girl with the female drawable. The
	 * placeholder drawable is shown at once. An empty URL only switches to the unknown image.
	 */
	public void initAvater(User user) {
		String avaterUrl = user.profile.avatar;
		final int borderWidth = Utils.dip2px(this,1);
		Utils.dip2px(this,30);
		
		int defaultResId = R.drawable.user_default_avatar;
		if (TextUtils.equals(JSONInterface.mServer + "/", avaterUrl)) {
			if (TextUtils.isEmpty(user.profile.gender) || "null".equals(user.profile.gender)) {
				avaterUrl = JSONInterface.mServer + "/img/unknown-gender.png";
			} else if ("true".equals(user.profile.gender)) {
				defaultResId = R.drawable.avater_male;
				avaterUrl = JSONInterface.mServer + "/img/boy.gif";
			} else {
				defaultResId = R.drawable.avater_female;
				avaterUrl = JSONInterface.mServer + "/img/girl.gif";
			}
			// The placeholder stays visible until the load below completes; failure or cancel
			// leaves it in place.
			top_menu.setAvater(defaultResId,borderWidth,-1);
		} else if (TextUtils.isEmpty(avaterUrl)) {
			avaterUrl = JSONInterface.mServer + "/img/unknown-gender.png";
		}
		
		/**
		 * 异步加载图片
		 */
		mImageCacheManager.loadImage(avaterUrl, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Only a successful load replaces the avatar, drawn with a 1 dp border in color
				// 0xFFA39FA6.
				top_menu.setAvater(bitmap, borderWidth,0xFFA39FA6);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
	}
	
	@Override
	public void showContent() {
		sm.showContent();
	}

	public static interface OnMainPageAction {
		public boolean onMenuAction();
	}

	public void setTopMenuCategoryLayoutShow(String title, String text1,int tip, TopMenuView.OnCateSlectListener onCateListener) {
		top_menu.setCategoryLayoutShow(title, text1,tip,onCateListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only these four menu ids are forwarded; clicks on other views are ignored.
		if (id == R.id.menu_game || id == R.id.menu_news || id == R.id.menu_focums || id == R.id.menu_video) {
			leftMenuFragment.refreshToolbar(v.getId());
		}
	}

	@Override
	public void onMenuClick() {
		// When the page action returns true it has handled the tap, and the left menu stays
		// closed.
		if (onMainPageAction != null && onMainPageAction.onMenuAction()) {
			return;
		}
		sm.showMenu();
	}
	
	@Override
	public void onAvaterClick() {
		sm.showSecondaryMenu();
	}

	@Override
	public void onSearch(String query) {
		// The query goes to the tab fragment that is now current, which then gets
		// setCanSearch(false). Nothing happens when no tab is current.
		TabFragment fragment = leftMenuFragment.getCurrentFragment();
		if (null != fragment) {
			fragment.search(query);
			fragment.setCanSearch(false);
		}
	}
	
	public void setLocation(String string){
		top_menu.setLocation(string);
	}
	
	/**
	 * Sends a log entry to the createAppLog path, holding the user id, "Android", the unique id
	 * set by appLog and route "login".
	 */
	class AppLogRequest extends JSONRequest {
		String unique;
		AppLogRequest() {
			setmRequestPath("/external/contests/createAppLog");
		}
		
		@Override
		public JSONObject requestData() {
			
			JSONObject data = new JSONObject();
			// An exception while filling the object is caught, and whatever fields were already
			// set are still returned.
			try {
				data.put("userId", SportsApp.mAppInstance.getUserId());
				data.put("device", "Android");
				data.put("unique", unique);
				data.put("route", "login");
			} catch (Exception e) {
			}

			return data;
		}
	}
	
	
}
