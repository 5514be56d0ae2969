/*
 * Hosts the app's four-tab bottom bar (news, video, events, mine), opens whatever a launch intent
 * from a push notification or link asks for, and tracks the user's city. onCreate builds the tabs
 * before parseJump, because the jump logic selects a tab on fragmentTabHost; it then starts push,
 * location and the update check. Location fixes arrive in MyLocationListener, which writes the
 * static currentCity and the stored coordinates, may prompt once per launch to switch the selected
 * city, and broadcasts ACTION_LOCATION_FINISH. onResume refills currentCity from the stored
 * location when it is still null, and the tab-change listener keeps currentPage in step with the
 * highlighted tab.
 */
package com.eldarix.happypingpang.android.platform;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.hppgame.ui.MainGameFragment;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.net.BaseResponse;
import com.eldarix.happypingpang.android.libcom.utils.AppUtil;
import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.android.libcom.utils.UpdateManager;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.citydb.CityDB;
import com.eldarix.happypingpang.android.locationlib.util.LocationBean;
import com.eldarix.happypingpang.android.main.MyPushMessageReceiver;
import com.eldarix.happypingpang.android.platform.api.PlatformAPIFactory;
import com.eldarix.happypingpang.android.user.UserFragment;
import com.eldarix.happypingpang.android.widget.HppFragmentTabHost;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.FocumFragment;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.news.NewsFragment;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Platform 主界面
 */
public class HppMainActivity extends BaseActivity {
	/**
	 * 标签栏显示内容的view
	 */
	private FrameLayout mMainContent;
	private HppFragmentTabHost fragmentTabHost;
	private ArrayList<WeakReference<Fragment>> fragments = new ArrayList<>();
	/**
	 * fragmentArray, menuSelectedImg, menuDeSelectedImg and menuTitles are parallel arrays: index
	 * i of each describes tab i, so all four must keep the same length and order, and
	 * menuTitles.length drives the loop in initBottomTab.
	 */
	private Class[] fragmentArray = {NewsFragment.class,
		FocumFragment.class, MainGameFragment.class, UserFragment.class};

	/**
	 * 底部菜单选中时的图片
	 */
	private int[] menuSelectedImg = {R.drawable.tab_xinwen_s_,R.drawable.tab_shiping_s_,
		R.drawable.tab_saishi_s_,R.drawable.tab_wode_s_};
	/**
	 * 底部菜单未选中时的图片
	 */
	private int[] menuDeSelectedImg = {R.drawable.tab_xinwen_,R.drawable.tab_shiping_,
		R.drawable.tab_saishi_,R.drawable.tab_wode_};
	/**
	 * The titles serve both as tab tags and as the label sent with the analytics event on each tab
	 * change.
	 */
	private String[] menuTitles = {"新闻","视频","赛事","我的"};

	/**
	 * 当前选中的标签页
	 */
	private int currentPage = 2;

	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Static, so every instance of this activity shares it; it stays null until onResume finds a
	 * stored location or a fix with a city name arrives.
	 */
	public static City currentCity;

	/**
	 * Sent with the global sendBroadcast after each handled fix, not through
	 * LocalBroadcastManager, so receivers must register on a Context to get it.
	 */
	public static final String ACTION_LOCATION_FINISH = "ACTION_LOCATION_FINISH";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.platform_activity_main);
		// Must run before parseJump, which calls setCurrentTab on the host created here.
		initBottomTab();
		checkIsSupport();
		PushManager.startWork(this, 0, MyPushMessageReceiver.API_KEY);
		parseJump();
		startLocation();
		// The update check runs only with a network connection and passes the version name and the
		// numeric version code as a string.
		if (NetworkHelper.isNetworkConnected(this)) {
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate(AppUtil.getAppVersionName(this),
					String.valueOf(AppUtil.getVersionCode(this)));
		}
		((AppHelper)getApplicationContext()).appLog(this);
	}

	protected void onResume() {
		super.onResume();
		// Only fills a missing city, so a city already set by a fix is not overwritten by the
		// stored one.
		if (currentCity == null) {
			LocationBean locationBean = LocationHelper.getCurrentLocation(this) ;
			if (locationBean != null) {
				currentCity = locationBean.toCity();
			}
		}
	}

	private void parseJump(){
		Intent intent = getIntent();
		// A push notification carries the Intent to open as the pushInfo extra; the path of its
		// data URI picks the tab, and the URI decides whether a venue web page or an in-app
		// activity follows.
		if(intent.hasExtra("pushInfo")){
			Intent nextIntent = intent.getParcelableExtra("pushInfo");
			Uri uri = nextIntent.getData();
			String path = uri.getPath();
			if(!TextUtils.isEmpty(path)){
				int targetPage = currentPage;
				// Substring tests run in this order, so a path containing both talk and news
				// selects tab 3; media or any other path keeps currentPage, which is 2 on a fresh
				// launch.
				if(path.contains("talk")){
					targetPage = 3;
				} else if(path.contains("news")){
					targetPage = 0;
				}else if(path.contains("media")){
					// 媒体链接保持当前标签页
				}

				fragmentTabHost.setCurrentTab(targetPage);
			}

			// Any exception while launching is swallowed, so a bad push payload leaves the user on
			// the main tabs.
			try {
				if(uri.toString().startsWith("eldarix:/") && uri.getPath().contains("meetingInfo")) {
					VenueWebViewActivity.launchVenueWebviewActivity(this,
							uri.toString().replace("eldarix:/", JSONInterface.wapHome), "订单详情");
				}
				else{
					// Any other pushed Intent is started only if it resolves to an activity in
					// this package, and only after its read and write URI grant flags are cleared,
					// so it passes no URI permission grants to the target.
					ComponentName target = nextIntent.resolveActivity(getPackageManager());
					if (target != null && getPackageName().equals(target.getPackageName())) {
						nextIntent.setFlags(nextIntent.getFlags()
								& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						startActivity(nextIntent);
					}
				}
			} catch (Exception e) {
			}

		} else{
			if(intent.hasExtra("realURL")){
        try {
          String url = intent.getStringExtra("realURL");
          if(url != null && url.startsWith("eldarix://")) {
            startActivity(CommonIntent.url(url));
          }
        } catch (Exception e) {
        }

			}
			else {
				String url = getIntent().getStringExtra("url");
				if (url != null) {
					WebViewActivity.launchWebViewActivityUrl(url, this, null);
				}
			}
		}
	}

	/**
	 * 获得自定义的tabItem
	 * @param deselectedImgID 未选中时的图片
	 * @param selectedImgID 选中时的图片
	 * @param name 菜单文字
	 * @return view
	 */
	public View getTabItemView(int deselectedImgID, int selectedImgID, String name) {
		// Inflated without a parent, so the root's layout parameters are dropped; both images are
		// set here, and the tab listener later flips which one is visible.
		View view = LayoutInflater.from(this).inflate(R.layout.platform_menu_bottom, null);
		ImageView deselectedImg = (ImageView) view.findViewById(R.id.menu_deselected_img);
		ImageView selectedImg = (ImageView) view.findViewById(R.id.menu_selected_img);
		TextView menuHint = (TextView) view.findViewById(R.id.menu_hint);
		deselectedImg.setImageResource(deselectedImgID);
		selectedImg.setImageResource(selectedImgID);
		menuHint.setText(name);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		return view;
	}

	/**
	 * 初始化底部TAB
	 */
	private void initBottomTab() {
		fragmentTabHost = (HppFragmentTabHost) findViewById(R.id.tabhost);
		mMainContent = (FrameLayout) findViewById(R.id.frame_main);
		// The host swaps tab fragments into frame_main; tabs can only be added after this setup
		// call.
		fragmentTabHost.setup(this, this.getSupportFragmentManager(), R.id.frame_main);
		for (int i = 0; i < menuTitles.length; i++) {
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(menuTitles[i]).
					setIndicator(getTabItemView(menuDeSelectedImg[i], menuSelectedImg[i], menuTitles[i]));
			fragmentTabHost.getTabWidget().setDividerDrawable(null);
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
			// Keeps one null placeholder per tab index.
			fragments.add(i, null);
		}
		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				int selectIndex = fragmentTabHost.getCurrentTab();
				TabWidget mTabWidget =  fragmentTabHost.getTabWidget();
				int focusability = mTabWidget.getDescendantFocusability();
				// block dispatch the event to the TabWidget's children
				mTabWidget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
				fragmentTabHost.setCurrentTab(selectIndex);
				mTabWidget.setDescendantFocusability(focusability);

				// currentPage still holds the previous tab here: it is reset to white with its
				// plain icon and label, then the new tab gets colorPrimary and the selected icon.
				// On the first call both indexes are 2 and the later calls win, so tab 2 ends up
				// highlighted; switching from 2 to 0 un-highlights 2 and highlights 0.
				fragmentTabHost.getTabWidget().getChildAt(currentPage).setBackgroundColor(getResources().getColor(R.color.white));
				fragmentTabHost.getTabWidget().getChildAt(currentPage).findViewById(R.id.menu_selected_img).setVisibility(View.INVISIBLE);
				fragmentTabHost.getTabWidget().getChildAt(currentPage).findViewById(R.id.menu_img_and_hint).setVisibility(View.VISIBLE);
				fragmentTabHost.getTabWidget().getChildAt(selectIndex).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				fragmentTabHost.getTabWidget().getChildAt(selectIndex).findViewById(R.id.menu_selected_img).setVisibility(View.VISIBLE);
				fragmentTabHost.getTabWidget().getChildAt(selectIndex).findViewById(R.id.menu_img_and_hint).setVisibility(View.INVISIBLE);

				// Updated only after restyling, because the lines above need the old index.
				currentPage = selectIndex;
				// Logs the new tab's title with the analytics event on every change.
				MobclickAgent.onEvent(HppMainActivity.this, "3002", menuTitles[currentPage]);
			}
		});
		// Moving from the host's initial tab to tab 2 lets the listener above apply the first
		// highlight and analytics event.
		fragmentTabHost.setCurrentTab(currentPage);
	}

	/**
	 * Does not call super, so no fragment or view state is written; a recreated activity rebuilds
	 * its tabs in onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Cleared from a Timer background thread 2 s after the first back press.
	 */
	boolean isExit = false;

	/**
	 * 第一次按下时提示并开始计时，2s后isExit恢复为false；
	 * 2s内再次按下BACK键则退出应用
	 */
	public void onBackPressed() {
		// finish closes the activity, and System.exit(0) then ends the whole process.
		if (isExit) {
			this.finish();
			System.exit(0);
		} else {
			Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_LONG).show();
			isExit = true;
			// Each first press schedules a new Timer; a second press within 2000 ms exits, and a
			// later press starts the cycle over.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
	}

	/**
	 * BACK键抬起时交给onBackPressed处理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only tracked, uncanceled back-key releases are routed to onBackPressed and consumed;
		// every other key up returns false without calling super.
		if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
				onBackPressed();
				return true;
			}
		}
		return false;
	}

	/**
	 * 查询平台升级信息
	 */
	private void checkIsSupport(){
		// Asynchronous request with an empty argument; on success the installed version name is
		// read from the package manager, and failures are ignored.
		PlatformAPIFactory.getPlatformAPISingleton().getLatestSupportVersion("").enqueue(new retrofit2.Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				if(response.isSuccessful()){
					try {
						String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	private void startLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
		mLocationClient.start();
		// Resets the once-per-launch flag so the city-switch dialog may appear again after this
		// start.
		PreferenceUtils.setPrefBoolean(this , "hasShowLocHint" , false);
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// bd09ll selects Baidu latitude and longitude, the scan span is 10000 ms, address type all
		// lets fixes carry the city name the listener needs, and caching is disabled.
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		option.setAddrType("all");
		option.disableCache(true);
		option.setPriority(2);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 停止定位
	 */
	@Override
	protected void onStop() {
		// Updates are started only in startLocation, so after onStop no further fixes arrive until
		// onCreate runs again.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation aLocation) {
			// Fixes without a city name are dropped, leaving currentCity and the stored location
			// unchanged.
			if (TextUtils.isEmpty(aLocation.getCity())) {
				return;
			}
			// The city name is mapped to a code and back to a City record from the local city
			// database.
			currentCity = CityDB.getCity(HppMainActivity.this, String.valueOf(CityDB.getCityCode(HppMainActivity.this, aLocation.getCity())));
			LocationBean currentLocation = new LocationBean(currentCity);
			currentLocation.latitude = aLocation.getLatitude();//纬度
			currentLocation.longitude = aLocation.getLongitude();//经度
			// The coordinates are stored twice, through LocationHelper and through Utils.
			LocationHelper.saveCurrentLocation(getApplicationContext(), currentLocation);
			Utils.saveLocaiton(getApplicationContext(), currentLocation.latitude, currentLocation.longitude);
			//判断当前选取城市是否和上次定位选择的城市一致
			if (LocationHelper.getSelectCity(getApplicationContext()) != null
					&& !LocationHelper.getSelectCity(getApplicationContext()).code.equals(currentCity.code)) {
				// The hint flag limits the prompt to once per launch: either button sets it, and
				// startLocation clears it.
				if(!PreferenceUtils.getPrefBoolean(HppMainActivity.this,"hasShowLocHint",false)){
					Log.i("------------","onReceiveLocation changed");
					new AlertDialog.Builder(HppMainActivity.this).setTitle("城市切换")
							.setMessage("检测到您当前所在城市和上次选择的城市不一致，是否切换？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Yes makes the detected city the selected one and tells local
									// receivers through the locationchange broadcast.
									LocationHelper.saveSelectCity(HppMainActivity.this, currentCity);
									Intent i = new Intent("com.eldarix.happypingpang.android.locationchange");
									LocalBroadcastManager.getInstance(HppMainActivity.this).sendBroadcast(i);
									PreferenceUtils.setPrefBoolean(HppMainActivity.this , "hasShowLocHint" , true);
									dismissDialog();
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PreferenceUtils.setPrefBoolean(HppMainActivity.this , "hasShowLocHint" , true);
									dismissDialog();
								}
							}).create().show();
				}
			}
			// Stops the client 1 s after a handled fix, so despite the 10 s scan span usually one
			// fix is used per start.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLocationClient != null) {
						mLocationClient.stop();
					}
				}
			}, 1000);//1s
			sendBroadcast(new Intent(ACTION_LOCATION_FINISH));
		}
	}
}
