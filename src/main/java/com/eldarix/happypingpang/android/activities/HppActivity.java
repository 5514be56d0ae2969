/*
 * Main screen activity hosting a sliding menu on both sides: the left fragment chooses the content
 * tab, and the right fragment serves the avatar side and city selection. The top menu bar and the
 * search view forward their clicks and queries to the left menu's current TabFragment. Incoming
 * intents, either a push payload in "pushInfo" or a VIEW link, are mapped to a pending menu id in
 * tempId. That id is applied in onResume or onNewIntent and then reset to -1. Each start sends an
 * app-log request for logged-in users, and the user's avatar is drawn inside a ring in the top
 * bar.
 */
package com.eldarix.happypingpang.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.tribune.TribuneFragment;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.MyFragmentActivity;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.eldarix.happypingpang.android.widget.TopMenuView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HppActivity extends MyFragmentActivity implements
		View.OnClickListener, TopMenuView.OnTopMenuListener, SearchView.OnSearchListener {

	private SlidingMenu sm;
	public LeftMenuFragment leftMenuFragment;
	private TribuneFragment tribuneFragment;
	private SearchView searchView;
	private MainRightFragment rightMenu;
	private TopMenuView top_menu;
	public static double longitude = 0.0;
	public static double latitude = 0.0;
	private ImageLoader mImageCacheManager;
	/**
	 * One options object is shared by every avatar load, so images are cached both in memory and
	 * on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
	private Load mLoad;
	private SharedPreferences sharedPreferences;
	private ImageView firstView;
	private OnMainPageAction onMainPageAction;
	// 待切换的菜单项，-1 表示无
	private int tempId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showSlidingMenu = true;
		setBehindContentView(R.layout.menu_frame);
		setSlidingActionBarEnabled(true);
		setContentView(R.layout.new_main);
		mImageCacheManager = ImageLoader.getInstance();
		sm = getSlidingMenu();
		// 设置模式，左侧和右侧都可出来
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		sm.setSecondBehindWidth(Utils.dip2px(this, 250));
		sm.setMenu(R.layout.menu_frame);
		sm.setBehindWidth(Utils.dip2px(this, 250));
		// 初始化网络请求类
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		rightMenu = new MainRightFragment();
		leftMenuFragment = new LeftMenuFragment();
		// The two fragments fill the behind-view containers; rightMenu is also registered to be
		// told when the secondary menu opens.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, rightMenu)
				.replace(R.id.menu_frame, leftMenuFragment).commit();
		sm.setSecondaryOnOpenListner(rightMenu);
		top_menu = (TopMenuView) findViewById(R.id.top_menu);
		top_menu.listener = this;
		searchView = ((SearchView) findViewById(R.id.search_view));
		searchView.setOnSearchListener(this);

		firstView = (ImageView) findViewById(R.id.iv_navi);
		firstView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstView.setVisibility(View.GONE);
			}
		});

		Intent intent = getIntent();
		// The push payload is a nested intent whose URI path picks the tab to show on resume, for
		// example "/news/12" sets tempId to menu_news. Unlike switchFromBrowser, "guess" is not
		// matched here.
		if (intent.hasExtra("pushInfo")) {
			Intent intent2 = intent.getParcelableExtra("pushInfo");
			Uri uri = intent2.getData();
			String path = uri.getPath();
			if (!TextUtils.isEmpty(path)) {
				if (path.contains("talk")) {
					tempId = R.id.menu_focums;
				} else if (path.contains("news")) {
					tempId = R.id.menu_news;
				} else if (path.contains("media")) {
					tempId = R.id.menu_video;
				}
			}
			try {
				// Clears the read and write URI grant flags on the nested intent and launches it
				// only when it resolves to an exported activity; any exception silently drops the
				// launch.
				intent2.setFlags(intent2.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				if (isExportedActivity(intent2)) {
					startActivity(intent2);
				}
			} catch (Exception e) {
			}
		}
		// A launch from a browser link is also mapped to a tab or a web page.
		switchFromBrowser(intent);
	}

	/**
	 * Returns false when no activity resolves the intent or its info cannot be found.
	 */
	private boolean isExportedActivity(Intent target) {
		ComponentName component = target.resolveActivity(getPackageManager());
		if (component == null) {
			return false;
		}
		try {
			return getPackageManager().getActivityInfo(component, 0).exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void LaunchHppActivityUrl(String param, Object act) {
		if (param != null) {
			Intent intent = CommonIntent.url("eldarix://hpp/" + param);
			if (act instanceof Activity)
				((Activity) act).startActivity(intent);
			else if (act instanceof Fragment)
				((Fragment) act).startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		appLog();
	}

	/**
	 * Runs only for logged-in users, with no progress dialog, and ignores the result.
	 */
	private void appLog() {
		if (SportsApp.mAppInstance.isLogined()) {
			AppLogRequest request = new AppLogRequest();
			request.unique = SportsApp.uuid;
			mLoad.setProgressDialogVisiility(false);
			mLoad.ifNoCheck(true);
			mLoad.load(request, new ICallback() {
				@Override
				public void callback(boolean ifSuccess, String content) {

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the right menu fragment as well.
		rightMenu.onActivityResult(requestCode, resultCode, data);
	}

	public void updateSearchView(TabFragment tabFragment) {
		searchView.setText(tabFragment.getSearchKey());
		searchView.setSearchHintText(tabFragment.getSearchHint());
	}

	public void createTopic() {
		leftMenuFragment.createTopic();
	}

	public void showTopMenu(boolean isShow) {
		top_menu.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void showSearchView(int visible) {
		searchView.setVisibility(visible);
	}

	public void updateTopMenu(String title, TabFragment tabFragment) {
		top_menu.setTitle(title);
		if (tabFragment != null)
			top_menu.setRightMenu(tabFragment);
	}

	/**
	 * For VIEW intents, a path containing talk, news, media or guess selects a tab, and the first
	 * match in that order wins. Any other non-empty path loses its first character and opens in
	 * WebViewActivity; for example "/help/faq" becomes "help/faq".
	 */
	private void switchFromBrowser(Intent data) {
		if ("android.intent.action.VIEW".equals(data.getAction())) {
			Uri uri = data.getData();
			if (uri == null)
				return;
			String path = uri.getPath();
			if (TextUtils.isEmpty(path))
				return;
			if (path.contains("talk")) {
				tempId = R.id.menu_focums;
			} else if (path.contains("news")) {
				tempId = R.id.menu_news;
			} else if (path.contains("media")) {
				tempId = R.id.menu_video;
			} else if (path.contains("guess")) {
				tempId = R.id.menu_guess;
			} else {
				path = path.substring(1);
				WebViewActivity.LaunchWebViewActivityUrl(false, path, this, null);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		switchFromBrowser(data);
		// Applied immediately because the activity is already running, then reset so onResume does
		// not apply it again.
		if (tempId != -1) {
			leftMenuFragment.refreshToolbar(tempId);
			tempId = -1;
		}
		// The if_stroll extra switches to the game tab after any tab chosen from a link.
		if (data.getBooleanExtra("if_stroll", false))
			leftMenuFragment.refreshToolbar(R.id.menu_game);
	}

	public void setCityNow(String cityName) {
		rightMenu.setCityNow(cityName);
	}

	public void updateTopMenu() {
		top_menu.updateRightMenu();
	}

	/**
	 * key serves as both the preference file name and the boolean key. The first call for a key
	 * shows the guide image and stores false, later calls hide it, and tapping the image hides it
	 * as well.
	 */
	public void showFirstView(String key, int srcID) {
		firstView.setBackgroundResource(srcID);
		sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
		if (sharedPreferences.getBoolean(key, true)) {
			firstView.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, false);
			editor.commit();
		} else {
			firstView.setVisibility(View.GONE);
		}
	}

	/**
	 * A res of -1 restores the default menu icon, and the action gets the first say on later menu
	 * clicks.
	 */
	public void updateMenuIcon(int res, OnMainPageAction action) {
		onMainPageAction = action;
		if (res == -1) {
			top_menu.setLeftMenu(R.drawable.new_menu_bg);
		} else {
			top_menu.setLeftMenu(res);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadMessageUtil.requestUnRead(this);
		refresh();
		// A tab chosen in onCreate is applied here, once the fragments are attached.
		if (tempId != -1) {
			leftMenuFragment.refreshToolbar(tempId);
			tempId = -1;
		}
	}

	public void refresh() {
		if (SportsApp.mAppInstance.isLogined()) {
			initAvater(SportsApp.mAppInstance.mAccount.mUser);
		} else {
			top_menu.setAvater(getResources().getDrawable(
					R.drawable.tab_new_my));
		}
	}

	boolean isExit = false;

	/**
	 * With a menu showing, the first back press warns and sets isExit for 2000 ms through a Timer,
	 * and a second press in that window finishes and ends the process. With no menu showing, back
	 * toggles the sliding menu. The timer resets isExit on its own thread.
	 */
	@Override
	public void onBackPressed() {
		if (sm.isMenuShowing()) {
			if (isExit) {
				finish();
				System.exit(0);
			} else {
				Toast.makeText(this, "再按一次退出程序！", 2000).show();
				isExit = true;
				Timer tExit = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				};
				tExit.schedule(task, 2000);

			}
		} else {
			sm.toggle();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode,android.view.KeyEvent event) {
		// For apps targeting ECLAIR or later, back is handled on key-up only when the event was
		// tracked and not cancelled; every other key returns false.
		if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()&& !event.isCanceled()) {
				onBackPressed();
				return true;
			}
		}
		return false;
	};

	/**
	 * An avatar equal to the server root plus "/" counts as unset. In that case a local drawable
	 * is shown at once in a white ring and a gender image URL is loaded: "true" gives male, any
	 * other non-empty value besides "null" gives female, and an empty or "null" gender gives the
	 * unknown image over the default drawable. An empty avatar loads the unknown image.
	 */
	public void initAvater(User user) {
		String avater = user.profile.avatar;
		final int d = Utils.dip2px(this, 1);
		final int width = Utils.dip2px(this, 30);
		// 未设置头像时，按性别显示默认头像
		if (TextUtils.equals(JSONInterface.mServer + "/", avater)) {
			int res = R.drawable.user_default_avatar;
			if (!TextUtils.isEmpty(user.profile.gender)
					&& !"null".equals(user.profile.gender)) {
				String gender = user.profile.gender;
				if ("true".equals(gender)) {
					res = R.drawable.avater_male;
					avater = JSONInterface.mServer + "/img/boy.gif";
				} else {
					res = R.drawable.avater_female;
					avater = JSONInterface.mServer + "/img/girl.gif";
				}
			} else {
				avater = JSONInterface.mServer + "/img/unknown-gender.png";
			}

			Bitmap bitmap = ImageUtils.createAnnulus(
					BitmapFactory.decodeResource(getResources(), res), d,
					Color.WHITE, width);
			Drawable draw = new BitmapDrawable(getResources(), bitmap);
			top_menu.setAvater(draw);
		} else if (TextUtils.isEmpty(avater)) {
			avater = JSONInterface.mServer + "/img/unknown-gender.png";
		}
		// The loaded bitmap replaces any placeholder, drawn in a 1dp ring of colour 0xff00b5e5 at
		// 30dp; a failed or cancelled load leaves the current image in place.
		mImageCacheManager.loadImage(avater, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap bitmap = ImageUtils.createAnnulus(loadedImage, d,
								0xff00b5e5, width);
						Drawable draw = new BitmapDrawable(getResources(),
								bitmap);
						top_menu.setAvater(draw);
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

	public void setTopMenuCategoryLayoutShow(String tag1, String tag2,
			int currentTag1Index, TopMenuView.OnCateSlectListener listener) {
		top_menu.setCategoryLayoutShow(tag1, tag2, currentTag1Index, listener);
	}

	@Override
	public void onClick(View v) {
		// Only the listed menu ids switch tabs in the left menu; clicks on other views are
		// ignored.
		switch (v.getId()) {
		case R.id.menu_game:
		case R.id.menu_news:
		case R.id.menu_focums:
		case R.id.menu_video:
		case R.id.menu_chat:
		case R.id.menu_guess:
			leftMenuFragment.refreshToolbar(v.getId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuClick() {
		// The side menu opens unless the registered action returns true.
		if (onMainPageAction == null || !onMainPageAction.onMenuAction()) {
			sm.showMenu();
		}
	}

	@Override
	public void onAvaterClick() {
		sm.showSecondaryMenu();
	}

	/**
	 * Posts the userId (-1 when logged out), the device "Android", the UUID passed in as unique
	 * and the route "login". JSON errors are swallowed, so a partly filled object may be sent.
	 */
	class AppLogRequest extends JSONRequest {
		String unique;

		AppLogRequest() {
			setmRequestPath("/external/contests/createAppLog");
		}

		@Override
		public JSONObject requestData() {
			JSONObject jsonobject = new JSONObject();
			try {
				jsonobject.put("userId", SportsApp.mAppInstance.getUserId());
				jsonobject.put("device", "Android");
				jsonobject.put("unique", unique);
				jsonobject.put("route", "login");
			} catch (Exception e) {
			}
			return jsonobject;
		}
	}

	public interface OnMainPageAction {
		/**
		 * 返回true 不执行外面的动作，false，自动去滑动侧边栏
		 * 
		 * @return
		 */
		boolean onMenuAction();
	}

	@Override
	public void onSearch(String param) {
		// The query is dropped when no tab is current; otherwise it goes to that tab, which then
		// has setCanSearch(false) called on it.
		TabFragment fragment = leftMenuFragment.getCurrentFragment();
		if (fragment != null) {
			fragment.search(param);
			fragment.setCanSearch(false);
		}
	}
}
