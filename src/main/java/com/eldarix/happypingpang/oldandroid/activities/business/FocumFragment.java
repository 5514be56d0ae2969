/*
 * Hosts a tabbed, pull-to-refresh WebView that shows video pages and links them to native login,
 * sharing and fullscreen playback. The constructor stores the start URL, the tab titles and the
 * matching tab URLs in the arguments. onCreateView reads them, builds the view only once and
 * caches it in mContent, then wires a chrome client (progress, fullscreen video, alerts, image
 * picking) and a page client (back and menu state, outside links). Page scripts call messageFromJS
 * through the "ideliver" bridge, and the fragment answers by running page functions such as
 * createTopic, webLogin and webLogout. The clearHistory and needCreateTopic flags are set by
 * callers and consumed in onPageFinished.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.eldarix.android.share.ShareDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestUserMember;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.widget.ScroolTabView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the back icon's click and drag listener and as HppActivity's main-page action handler,
 * so the host's menu and back presses are routed here.
 */
public class FocumFragment extends TabFragment implements View.OnClickListener,
		View.OnTouchListener, HppActivity.OnMainPageAction {
	private TitleBarView titleBarView;
	private ScroolTabView tabsView;
	private WebView webview;
	private String url;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout video_fullView;
	private View mContent;
	private ProgressBar progressBar1;
	/**
	 * Request code for the image picker; onActivityResult uses it to tell picker results apart
	 * from login results (MSG_REQUEST_CODE).
	 */
	private static final int FILECHOOSER_RESULTCODE = 100;
	/**
	 * Pending callback from the page's file input. It is held until onActivityResult answers it
	 * and is then cleared, so each pick is answered exactly once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private PullToRefreshWebView webviewRefresh;
	/**
	 * True when the page was last known to have a logged-in user; onResume compares it with the
	 * current user id to detect a logout that happened elsewhere.
	 */
	private boolean loginState = false;
	/**
	 * Set when a createTopic request cannot run now; onPageFinished runs the script once the page
	 * has loaded and then clears the flag.
	 */
	private boolean needCreateTopic = false;
	private static final int MSG_REQUEST_CODE = 101;
	private List<String> tabUrls;
	private List<String> tabs;

	/**
	 * Fills the arguments here, so every new instance gets the same four tabs. Index i of
	 * "tabsurl" belongs to index i of "tabs", and the tab click handler relies on that pairing.
	 */
	public FocumFragment() {
		ArrayList<String> tabs = new ArrayList<String>();
		tabs.add("视频首页");
		tabs.add("砂板精选");
		tabs.add("乒乓教学");
		tabs.add("精彩集锦");

		ArrayList<String> tabsulrs = new ArrayList<String>();
		tabsulrs.add(JSONInterface.wapHome + "/media/index/1");
		tabsulrs.add(JSONInterface.wapHome + "/media/column/sand//m");

		tabsulrs.add(JSONInterface.wapHome + "/media/column/classes//m");
		tabsulrs.add(JSONInterface.wapHome + "/media/column/wonderfull//m");
		Bundle bundle = new Bundle();
		bundle.putString("url", JSONInterface.videoUrl);
		bundle.putStringArrayList("tabs", tabs);
		bundle.putStringArrayList("tabsurl", tabsulrs);
		setArguments(bundle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments are read on every call, before the cached-view return, so these fields
		// stay set even when the old view is reused.
		url = getArguments().getString("url");
		tabs = getArguments().getStringArrayList("tabs");
		tabUrls = getArguments().getStringArrayList("tabsurl");
		// Later calls return the cached view, so the WebView and its loaded page survive view
		// recreation; listeners and clients are not attached a second time.
		if (mContent != null)
			return mContent;

		mContent = inflater.inflate(R.layout.focum, container, false);
		View v = mContent;

		v.findViewById(R.id.focum_title_layout).setVisibility(View.GONE);

		titleBarView = (TitleBarView) v.findViewById(R.id.focum_titleBar);
		titleBarView.setTitle("视频");
		tabsView = (ScroolTabView) v.findViewById(R.id.tabs);
		webviewRefresh = (PullToRefreshWebView) v.findViewById(R.id.webview);
		webview = webviewRefresh.getRefreshableView();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		// Asks the WebView to keep a cache of back pages; see setPageCacheCapacity.
		setPageCacheCapacity(webview.getSettings());
		v.findViewById(R.id.icon_back).setOnClickListener(this);

		// Makes this fragment visible to page scripts as "ideliver"; only methods marked
		// @JavascriptInterface, such as messageFromJS, can be called.
		webview.addJavascriptInterface(this, "ideliver");
		// A logged-in user's id is added with "?", so user 42 loads url + "?userId=42". The base
		// URL must therefore carry no query string of its own.
		if (SportsApp.mAppInstance.getUserId() > 0) {
			url = url + "?userId=" + SportsApp.mAppInstance.getUserId();
			loginState = true;
		}

		progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
		webview.loadUrl(url);

		// The top of the visible frame is where the content starts below the status bar. Taking it
		// off the height keeps the drag in onTouch below that bar: a 1920 px screen with frame.top
		// 72 gives screenHeight 1848.
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		FragmentActivity activity = getActivity();
		if (activity instanceof HppActivity) {
			// The fullscreen video container exists only when the host is HppActivity; otherwise
			// it stays null and onShowCustomView does nothing.
			video_fullView = ((HppActivity) activity).video_fullView;
		}
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - frame.top;
		tabsView.setOnTabClickListener(new ScroolTabView.OnTabClickListener() {

			@Override
			public void onTabClick(int position) {
				// A tab that has a URL loads it and sets clearHistory, so onPageFinished drops the
				// previous tab's back history. A position past the URL list instead clicks the
				// page's own slide item through jsJumpFormat, so position 5 runs li:eq(5).
				if(tabUrls!=null&&tabUrls.size()>position){
					clearHistory = true;
					webview.loadUrl(tabUrls.get(position));
				}else {
					webview.loadUrl(String.format(jsJumpFormat,position));
				}
			}
		});
		tabsView.setTabs(tabs);
		// With no tab titles the strip is hidden, so the page gets the full height.
		if(tabs==null||tabs.size()==0){
			tabsView.setVisibility(View.GONE);
		}
		
		v.findViewById(R.id.right1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.loadUrl("javascript:createTopic()");
			}
		});

		v.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShareDialog(getActivity()).show2ShareWebPage(webview.getUrl(), null,
						webview.getTitle(),null);
			}
		});

		CookieManager cookieManager = CookieManager.getInstance();
		// Every cookie is wiped first, and the saved login cookie is put back further down;
		// because of this order, only that one cookie survives.
		cookieManager.removeAllCookie();
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the progress bar hides and the pull-to-refresh spinner stops; any lower
				// value shows the bar with the current percentage.
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);
					webviewRefresh.onRefreshComplete();
				} else {
					if (progressBar1.getVisibility() == View.GONE)
						progressBar1.setVisibility(View.VISIBLE);
					progressBar1.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onHideCustomView() {
				// Nothing was shown fullscreen, or there is no container for it, so there is
				// nothing to undo.
				if (xCustomView == null || video_fullView == null) {
					return;
				}

				// Undoes onShowCustomView step by step: portrait orientation, window flags,
				// removal of the video view, notice to the player's callback, and finally the page
				// is shown again.
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				full(false);
				xCustomView.setVisibility(View.GONE);
				video_fullView.removeView(xCustomView);
				xCustomView = null;
				video_fullView.setVisibility(View.GONE);
				xCustomViewCallback.onCustomViewHidden();
				webview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (video_fullView == null) {
					return;
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// 全屏
				full(true);
				webview.setVisibility(View.INVISIBLE);

				// While a video is already fullscreen, a new request is refused by telling its
				// callback the view is hidden, and the current video stays in place.
				if (xCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				video_fullView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean onJsAlert(final WebView view, String url,
					String message, final JsResult result) {
				// Shows the page's alert as a native dialog. OK reloads the page and then
				// confirms, cancelling cancels the JsResult, and returning true tells the WebView
				// the alert has been handled.
				AlertDialog.Builder b = new AlertDialog.Builder(
						view.getContext());
				b.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										view.reload();
										result.confirm();
									}
								});
				AlertDialog dialog = b.create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				dialog.show();
				return true;
			}

			// The accept type and capture arguments are ignored; every overload falls through to
			// the one-argument form, so the chooser always asks for images.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {

				openFileChooser(uploadMsg);

			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {

				openFileChooser(uploadMsg);

			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				FocumFragment.this.startActivityForResult(
						Intent.createChooser(i, "Image Browser"),
						FILECHOOSER_RESULTCODE);

			}
		});

		SharedPreferences setting = getActivity().getSharedPreferences(
				"app_web", Context.MODE_PRIVATE);
		final String cookie = setting.getString("cookieString", null);
		final String getDomain = setting.getString("getDomain", null);
		// Restores the cookie that messageFromJS saved, for the domain saved with it; nothing is
		// restored unless both values are present.
		if (cookie != null && getDomain != null) {
			cookieManager.setCookie(getDomain, cookie);
			CookieSyncManager.getInstance().sync();
		}
		// The back icon has a click listener (goBack) and a drag listener; onTouch returns false
		// for the press, so a plain tap still counts as a click.
		v.findViewById(R.id.icon_back).setOnTouchListener(this);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs a createTopic that was requested before the page was ready, once, then
				// clears the request.
				if (needCreateTopic) {
					webview.loadUrl("javascript:createTopic()");
					needCreateTopic = false;
				}
				
				FragmentActivity activity = getActivity();
				if (activity instanceof HppActivity) {
					HppActivity hp = (HppActivity) activity;
					// The back arrow and share menu show only when the WebView has history and
					// this load did not come from a tab switch; otherwise the host's icon is
					// removed and the tab strip comes back.
					if (!clearHistory && webview.canGoBack()) {
						hp.updateMenuIcon(R.drawable.btn_back, FocumFragment.this);
						rightMenuDraw = R.drawable.bt_share_bg;
						setMenuVisiabel(View.VISIBLE);
					} else {
						hp.updateMenuIcon(-1, null);
						rightMenuDraw=-1;
						setMenuVisiabel(View.GONE);
					}
					hp.updateTopMenu();
				}
				// History is cleared only after the tab's page has finished, so that page becomes
				// the root; the flag is then reset for the next load.
				if(clearHistory){
					webview.clearHistory();
				}
				clearHistory = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ddd", "url  " + url);
				// Returns true for every URL, so this WebView never navigates on its own. http
				// links and about:blank open in WebViewActivity, and every other scheme is
				// dropped.
				if (url.startsWith("http") || url.contains("about:blank")) {
					WebViewActivity.launchWebviewActivity(
							getContext(),
							com.eldarix.happypingpang.oldandroid.activities.WebViewActivity.class,
							url,null,true);
				}
				return true;
			}

		});
		return v;
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN in the window attributes together with FLAG_LAYOUT_NO_LIMITS,
	 * so entering and leaving fullscreen always change both.
	 */
	private void full(boolean enable) {
		Activity activity = getActivity();
		if (enable) {
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(lp);
			activity.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(lp);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentActivity activity = getActivity();
		if (activity instanceof HppActivity && hidden) {
			HppActivity hp = (HppActivity) activity;
			hp.updateMenuIcon(-1, null);
		}
	}

	/**
	 * Takes a View visibility value for the menu. VISIBLE (0) makes the tab strip INVISIBLE and
	 * pulls the web view up by the strip's height through a negative top margin; any other value
	 * shows the strip and resets the margin. A page sending isShow 0 therefore hides the tabs.
	 */
	public void setMenuVisiabel(int visiability) {
		tabsView.setVisibility(visiability == View.VISIBLE?View.INVISIBLE:View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webviewRefresh.getLayoutParams();
		
		if(visiability == View.VISIBLE){
			lp.setMargins(0, -tabsView.getHeight(), 0, 0);
		}else {
			lp.setMargins(0, 0, 0, 0);
		}
	}

	/**
	 * Runs the page's createTopic now when the WebView exists and no request is waiting; otherwise
	 * it marks the request for onPageFinished.
	 */
	public void createTopic() {
		if (webview != null && !needCreateTopic) {
			webview.loadUrl("javascript:createTopic()");
		} else {
			needCreateTopic = true;
		}

	}

	/**
	 * Asks the page script to log out; onResume calls it when the app user has gone.
	 */
	public void logout() {
		webview.loadUrl("javascript:webLogout()");
	}

	@Override
	public void onRightMenuClick() {
		new ShareDialog(getActivity()).show2ShareWebPage(webview.getUrl(), null,webview.getTitle(),null);;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Raw screen coordinates from the last touch event, used to work out the next drag step.
	 */
	int lastX;
	int lastY;
	int screenWidth;
	int screenHeight;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			int left = view.getLeft() + dx;
			int top = view.getTop() + dy;
			int right = view.getRight() + dx;
			int bottom = view.getBottom() + dy;
			// 设置不能出界
			if (left < 0) {
				left = 0;
				right = left + view.getWidth();
			}

			if (right > screenWidth) {
				right = screenWidth;
				left = right - view.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + view.getHeight();
			}

			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - view.getHeight();
			}

			view.layout(left, top, right, bottom);
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			if (Math.abs(lastX) > 10 || Math.abs(lastY) > 10)
				return true;
			break;
		}

		return false;
	}

	/**
	 * Opens LoginActivity for a result; a result code of 100 makes onActivityResult pass the new
	 * user id to the page through webLogin.
	 */
	public void requestLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("will_back", true);
		intent.putExtra("action_login", 1000);
		startActivityForResult(intent, MSG_REQUEST_CODE);
	}

	@JavascriptInterface
	public void messageFromJS(final String json) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject m = new JSONObject(json);
					String handle = m.optString("handlerName");
					if (TextUtils.equals(handle, "requestLogin")) {
						requestLogin();
					}else if (TextUtils.equals(handle, "setMenuVisiabel")) {
						int show = m.getJSONObject("data").optInt("isShow");
						setMenuVisiabel(show);
					}else if (TextUtils.equals(handle, "onTabScroll")) {
						int num = m.getJSONObject("data").optInt("num");
						tabsView.animateToTab(num);
					} else {
						String userId = m.getJSONObject("data").getString(
								"userId");
						String cookie = m.getJSONObject("data").getString(
								"cookie");
						if (!TextUtils.isEmpty(userId)) {
							// Loads the member's details, then saves the cookie under
							// JSONInterface.CookieDomain so the next onCreateView can restore it.
							getDetail(Integer.parseInt(userId));
							SharedPreferences setting = getActivity()
									.getSharedPreferences("app_web",
											Context.MODE_PRIVATE);
							setting.edit()
									.putString("cookieString", cookie)
									.putString("getDomain",
											JSONInterface.CookieDomain)
									.commit();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed only on Honeycomb and later, the same versions for which
		// onResume and onPause forward to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (webview != null)
				webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// The callback always gets one answer: a null Uri when the pick was cancelled or
			// returned no data.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null
					: data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else if (requestCode == MSG_REQUEST_CODE && resultCode == 100) {
			webview.loadUrl("javascript:webLogin("
					+ SportsApp.mAppInstance.getUserId() + ")");

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.onResume();
		}
		// For example, a page loaded for user 42 sets loginState true; if the id is later -1, the
		// page is told to log out. The current state is recorded afterwards either way.
		if (loginState && SportsApp.mAppInstance.getUserId() == -1) {
			logout();
		}
		loginState = SportsApp.mAppInstance.getUserId() != -1;
		MobclickAgent.onPageStart("FocumFragment");
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("FocumFragment");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.onPause();
		}
		super.onPause();
	}

	/**
	 * Fetches the member record for userId through Load with a progress dialog that cannot be
	 * cancelled and no toast. On success, the "member" object becomes a User that updates the app
	 * account; any parse error is only printed.
	 */
	private void getDetail(final int userId) {
		Load load = new Load(getActivity());
		load.ifShowToast(false);
		load.setCancelable(false);
		load.setProgressDialogVisiility(true);
		ICallback cb = new ICallback() {

			@Override
			public void callback(boolean success, String result) {
				if (success) {
					try {
						JSONObject json = new JSONObject(result);
						User user = User.createFromJson(json
								.optJSONObject("member"));
						SportsApp.mAppInstance.mAccount.updateLogin(user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};
		RequestUserMember request = new RequestUserMember();
		request.mUserId = userId;
		// The same id is used for user and member, so the request asks for the user's own record.
		request.mMemberId = userId;
		load.load(request, cb);
	}

	@Override
	public void onClick(View view) {
		webview.goBack();
	}

	/**
	 * Calls setPageCacheCapacity(5) by reflection on WebSettingsClassic. When that class or method
	 * is absent, the error is printed and the settings are left as they were.
	 */
	protected void setPageCacheCapacity(WebSettings settings) {
		try {
			Class<?> wsbClass = Class.forName("android.webkit.WebSettingsClassic");
			Method setPageCacheCapacity = wsbClass.getMethod(
					"setPageCacheCapacity", new Class[] { int.class });
			setPageCacheCapacity.invoke(settings,
					5);// 页面缓存个数
		} catch (ClassNotFoundException e) {
			System.out.println("No such class: " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	/**
	 * %d is replaced with the tab position, and the script clicks that item in the page's slide
	 * list.
	 */
	public String jsJumpFormat = "javascript:($('.talk-select .swiper-slide ul li:eq(%d)').click())";

	@Override
	public boolean onMenuAction() {
		webview.goBack();
		return true;
	}
	/**
	 * Set by tab clicks, then read and reset in onPageFinished.
	 */
	boolean clearHistory = false;
	
}
