/*
 * Shows a web page inside a WebView under a title bar with a progress dialog, and links the page's
 * JavaScript to native actions. onCreate works out the URL from the "url" extra or from the
 * intent's data URI, initViews sets up the WebView, and then the page loads. Each finished page
 * reveals the view, fills the share fields and calls the page's share() function. The page sends
 * JSON envelopes through the "ideliver" interface to messageFromJS. That method handles the
 * built-in handler names and then hands every parsed message to the subclass hook. The static
 * launchers build the intents that onCreate later reads.
 */
package com.eldarix.happypingpang.oldandroid.widget.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.RC4Util;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.sina.weibo.sdk.utils.MD5;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement onMessageFromJs; it receives every parsed bridge message, including
 * those this class already handled.
 */
public abstract class BaseWebViewActivity extends Activity {

	private WebView webView;
	private ImageTitleBarView titleBar;
	private ProgressDialog progressDialog;
	/**
	 * The four share fields are first set from the page title and URL in onPageFinished, then
	 * replaced by non-empty values from a "share" message; description and thumbnail stay null
	 * until a page sends them.
	 */
	private String shareTitle;
	private String shareDesc;
	private String shareThumbURL;
	private String shareURL;
	/**
	 * Holds the "title" extra or "", and is appended to the analytics page name in onResume and
	 * onPause.
	 */
	private String titlebarcontext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		// An explicit "url" extra wins; only when it is null or empty is the intent's data URI
		// used.
		String url = getIntent().getStringExtra("url");
		if (url == null || url.isEmpty()) {
			Uri data = getIntent().getData();
			if (data != null) {
				url = data.toString();
			}
			if (url.startsWith("eldarix://webview")) {
				url = url.substring(18);
			} else if (data != null && data.getPath() != null && data.getPath().length() > 2) {
				url = data.getPath().substring(1);
			} else {
				url = null;
			}
		}
		if (url == null) {
			finish();
		}

		AppHelper appHelper = (AppHelper) getApplication();
		if (appHelper.isLogined()) {
			// For a logged-in user, an exchange_table URL gets "/<userId>/1" appended, e.g.
			// ".../exchange_table" with user 7 becomes ".../exchange_table/7/1".
			if (url.contains("exchange_table")) {
				url += "/" + appHelper.getLocalUserId() + "/1";
			}
		}
		initViews();
		// The dialog is shown before loading and is dismissed by onPageFinished, or at 100%
		// progress when the title bar is still empty.
		progressDialog = new CustomProgressDialog(this);
		progressDialog.show();
		webView.loadUrl(url);
	}

	/**
	 * 加载本地网页
	 * 
	 * @param context
	 *            上下文对象
	 * @param clazz
	 *            WebView activity
	 * @param url
	 * @param title
	 *            标题栏标题，可为null
	 * @param share
	 */
	public static void launchWebviewActivity(Context context,
			Class<? extends BaseWebViewActivity> clazz, String url,
			String title, boolean share) {
		// Does nothing when the context is null or the URL is null or empty; the "share" extra is
		// always written, so the share button follows the caller's flag.
		if (url != null && context != null && !url.isEmpty()) {
			Intent intent = new Intent(context, clazz);
			intent.putExtra("url", url);
			if (title != null) {
				intent.putExtra("title", title);
			}
			intent.putExtra("share", share);
			context.startActivity(intent);

		}
	}

	/**
	 * 加载本地网页
	 * 
	 * @param context
	 *            上下文对象 Activity or Fragment
	 * @param clazz
	 *            WebView activity
	 * @param requestCode
	 * @param url
	 * @param title
	 *            标题栏标题，可为null
	 * @param share
	 */
	public static void launchWebviewActivityForResult(Object context,
			Class<? extends BaseWebViewActivity> clazz, int requestCode,
			String url, String title, boolean share) {
		// Accepts only an Activity or a support Fragment and silently returns for anything else;
		// the result goes back to whichever one started the activity.
		if (url != null && context != null && !url.isEmpty()) {
			boolean isActivity;
			if (context instanceof Activity) {
				isActivity = true;
			} else if (context instanceof Fragment) {
				isActivity = false;
			} else {
				return;
			}
			Intent intent = new Intent(isActivity ? (Activity) context
					: ((Fragment) context).getActivity(), clazz);
			intent.putExtra("url", url);
			if (title != null) {
				intent.putExtra("title", title);
			}
			intent.putExtra("share", share);
			if (isActivity) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				((Fragment) context).startActivityForResult(intent, requestCode);
			}

		}
	}

	/**
	 * 加载远程网页
	 * 
	 * @param origUrl
	 *            远程网页地址
	 * @param target
	 * @param data
	 */
	public static void launchWebViewActivityUrl(String origUrl, Object target,
			Serializable data) {
		// This overload always asks for the login check.
		launchWebViewActivityUrl(true, origUrl, target, data);
	}

	/**
	 * 加载远程网页
	 * 
	 * @param check
	 *            检查是否登录 true if 检查
	 * @param origUrl
	 *            远程网页地址
	 * @param target
	 * @param data
	 */
	public static void launchWebViewActivityUrl(Boolean check, String origUrl,
			Object target, Serializable data) {
		if (origUrl != null && !origUrl.isEmpty()) {
			String url;
			if (origUrl.startsWith("eldarix") || origUrl.startsWith("http")) {
				url = origUrl;
			} else {
				url = "http://" + origUrl;
			}
			if (url.startsWith("http")) {
				if (check) {
					if (target instanceof Activity
							&& LoginHelper.checkLoginDialog((Activity) target)) {
						return;
					}
					if (target instanceof Fragment
							&& LoginHelper.checkLoginDialog((Fragment) target)) {
						return;
					}
					url = "eldarix://webview/" + url + "/" + SportsApp.mAppInstance.getUserId();
				} else {
					url = "eldarix://webview/" + url;
				}
			}
			if (url != null && !url.isEmpty()) {
				// The intent comes from CommonIntent.url and carries "check" and "data" extras; if
				// the target is neither an Activity nor a Fragment, nothing is started.
				Intent intent = CommonIntent.url(url);
				intent.putExtra("check", check);
				intent.putExtra("data", data);
				if (target instanceof Activity) {
					((Activity) target).startActivity(intent);
				} else if (target instanceof Fragment) {
					((Fragment) target).startActivity(intent);
				}
			}
		}
	}

	private void initViews() {
		titleBar = (ImageTitleBarView) findViewById(R.id.title_bar);
		// The share button is shown unless the caller passed share=false.
		boolean shareable = getIntent().getBooleanExtra("share", true);
		if (shareable) {
			setShareVisiable();
		}
		titlebarcontext = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
		titleBar.setTitle(titlebarcontext);
		titleBar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				BaseWebViewActivity.this.onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		// Kept hidden until onPageFinished, so the user sees the progress dialog instead of a
		// half-loaded page.
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebChromeClient(new WebChromeClient() {

			// At 100% the page title fills the bar only when no title was supplied; in that case
			// the dialog is also dismissed here.
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					String title = BaseWebViewActivity.this.titleBar.getTitle();
					if (title == null || title.isEmpty()) {
						BaseWebViewActivity.this.titleBar.setTitle(view
								.getTitle());
						if (BaseWebViewActivity.this.progressDialog
								.isShowing()) {
							BaseWebViewActivity.this.progressDialog.dismiss();
						}
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return BaseWebViewActivity.this.onShouldOverrideUrlLoading(view,
						url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				BaseWebViewActivity.this.webView.setVisibility(View.VISIBLE);
				if (BaseWebViewActivity.this.progressDialog.isShowing()) {
					BaseWebViewActivity.this.progressDialog.dismiss();
				}
				BaseWebViewActivity.this.shareTitle = BaseWebViewActivity.this.webView
						.getTitle();
				BaseWebViewActivity.this.shareURL = BaseWebViewActivity.this.webView
						.getUrl();
				// After every page finish this runs a global share() in the page, so a page that
				// defines it can report share details back through the bridge.
				BaseWebViewActivity.this.webView.loadUrl("javascript:share()");
			}
		});

		// Exposes this activity to page scripts as "ideliver"; on newer Android versions only
		// methods annotated with @JavascriptInterface are callable.
		webView.addJavascriptInterface(this, "ideliver");
	}

	/**
	 * Returning true tells the WebView the load was taken over, which happens only when
	 * overrideUrlLoading started a native screen; subclasses may override this.
	 */
	protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
		if (overrideUrlLoading(this, url)) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the right-hand button on each call; a click logs an analytics event, then shares
	 * whatever the share fields hold at that moment.
	 */
	public void setShareVisiable() {
		titleBar.setRight(R.drawable.oldhpp_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseWebViewActivity.this, "Button_Webview_Share");
				BaseWebViewActivity.this.shareMessage(
						BaseWebViewActivity.this.shareTitle,
						BaseWebViewActivity.this.shareDesc,
						BaseWebViewActivity.this.shareURL,
						BaseWebViewActivity.this.shareThumbURL);
			}
		});

	}

	@JavascriptInterface
	public void messageFromJS(String str) {
		try {
			JSONObject jobj = new JSONObject(str);
			final String handlerName = jobj.optString("handlerName");
			final String data = jobj.optString("data");
			jobj.optString("callbackId");
			if (TextUtils.equals(handlerName, "auth")) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// The URL check runs inside the posted runnable because WebView methods
						// must be called on the UI thread; the auth string goes only to pages that
						// pass isTrustedUrl.
						if (!isTrustedUrl(BaseWebViewActivity.this.webView.getUrl())) {
							return;
						}
						// The token is placed inside single quotes; Base64 NO_WRAP output contains
						// no quotes or line breaks, so the JavaScript stays well formed.
						String authStr = "javascript:authcb('" + BaseWebViewActivity.this.auth() + "')";
						BaseWebViewActivity.this.webView.loadUrl(authStr);
					}
				});
			} else if (TextUtils.equals(handlerName, "hideBar")) {
				hideTitleBar();
			} else if (TextUtils.equals(handlerName, "close")) {
				finishWindow();
			} else if (TextUtils.equals(handlerName, "share")) {
				// Here "data" is itself a JSON string and is parsed again; empty fields keep the
				// earlier values, so {"title":"T"} changes only shareTitle.
				JSONObject dataJson = new JSONObject(data);
				String title = dataJson.optString("title");
				this.shareTitle = TextUtils.isEmpty(title) ? shareTitle : title;

				String description = dataJson.optString("description");
				this.shareDesc = TextUtils.isEmpty(description) ? shareDesc : description;

				String sURL = dataJson.optString("shareurl");
				this.shareURL = TextUtils.isEmpty(sURL) ? shareURL : sURL;

				String sthumbURL = dataJson.optString("imageurl");
				this.shareThumbURL = TextUtils.isEmpty(sthumbURL) ? this.shareThumbURL : sthumbURL;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setShareVisiable();
					}
				});
			} else if (TextUtils.equals(handlerName, "callbackAlipay")) {
				JSONObject dataJson = new JSONObject(data);
				// A result above zero sets result code 100; anything else, including a missing key
				// (0), shows the failure toast. The activity finishes either way.
				final int result = dataJson.optInt("result");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result > 0) {
							BaseWebViewActivity.this.setResult(100);
						} else {
							Toast.makeText(BaseWebViewActivity.this, "支付失败！", Toast.LENGTH_LONG).show();
						}
						BaseWebViewActivity.this.finish();
					}
				});
			} else if (TextUtils.equals(handlerName, "callbackWxpay")) {
				// Same handling as the other payment callback: result > 0 returns code 100 to the
				// caller, otherwise a toast, then finish.
				JSONObject dataJson = new JSONObject(data);
				final int result = dataJson.optInt("result");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result > 0) {
							BaseWebViewActivity.this.setResult(100);
						} else {
							Toast.makeText(BaseWebViewActivity.this, "支付失败！", Toast.LENGTH_LONG).show();
						}
						BaseWebViewActivity.this.finish();
					}
				});
			} else if (TextUtils.equals(handlerName, "location")) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						String locationStr;
						// Reports "region,lon,lat" from the selected city when there is one,
						// otherwise "cityCode,lon,lat" when HppActivity.latitude is not -1; with
						// neither, an empty string is loaded.
						if (GlobalBataUtil.getSelectCity(BaseWebViewActivity.this) != null) {
							locationStr = "javascript:locationcb('" + CitySelectActivity.select.region
									+ "," + Utils.getLon(BaseWebViewActivity.this) + "," + Utils.getLat(BaseWebViewActivity.this) + "')";
						} else if (HppActivity.latitude != -1) {
							locationStr = "javascript:locationcb('" + Utils.getCityCode(BaseWebViewActivity.this) + ","
									+ Utils.getLon(BaseWebViewActivity.this) + "," + Utils.getLat(BaseWebViewActivity.this) + "')";
						} else {
							locationStr = "";
						}
						BaseWebViewActivity.this.webView.loadUrl(locationStr);
					}
				});
			} else if (TextUtils.equals(handlerName, "tel")) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// The raw "data" string is passed as the second argument of
						// CommonIntent.phoneDial.
						BaseWebViewActivity.this.startActivity(CommonIntent.phoneDial("拨打电话", data));
					}
				});
			} else if (TextUtils.equals(handlerName, "map")) {
				if (data != null && !data.isEmpty()) {
					Gson gson = new Gson();
					final Map<String, String> map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
					}.getType());
					// "pos" is "lon,lat", while LatLng takes latitude first, so "120.1,30.2" gives
					// latitude 30.2 and longitude 120.1; any count other than two parts is
					// ignored.
					String pos = map.get("pos");
					String[] posc = null;
					if (pos != null) {
						posc = pos.split(",");
					}
					if (posc != null && posc.length == 2) {
						// pos is "lon,lat"
						final LatLng point = new LatLng(Double.parseDouble(posc[1]), Double.parseDouble(posc[0]));
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								String address = map.get("address") == null ? "" : map.get("address");
								Utils.jump2NaviMap(BaseWebViewActivity.this, null, point, "百度导航", address);
							}
						});
					}
				}
			}
			// Runs for every parsed message, right after the built-in dispatch; work posted above
			// may still be pending when the subclass sees it.
			onMessageFromJs(jobj, handlerName, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds {"data":{user_id,val1,val2,t},"hash":...} with Gson, passes it through
	 * RC4Util.encryptionRC4Byte, and Base64-encodes the result without wrapping.
	 */
	public String auth() {
		String userId;
		// A user id of zero or less is sent as an empty string.
		if (SportsApp.mAppInstance.getUserId() > 0) {
			userId = SportsApp.mAppInstance.getUserId() + "";
		} else {
			userId = "";
		}

		String macaddress = Utils.getWifiMacStr(this);
		String uid = SportsApp.uuid;
		// The timestamp is in whole seconds, e.g. 1234567890 ms becomes "1234567".
		String timestamp = System.currentTimeMillis() / 1000 + "";

		DTOAuthItem dtoAuthItem = new DTOAuthItem(userId, macaddress, uid, timestamp);
		DTOAuth auth = new DTOAuth(dtoAuthItem);

		Gson gson = new Gson();
		String json = gson.toJson(auth);
		byte[] bt = RC4Util.encryptionRC4Byte(json);
		return Base64.encodeToString(bt, Base64.NO_WRAP);
	}

	/**
	 * Returns true only for bundled asset pages or for URLs whose host equals, ignoring case, the
	 * host of one of the four configured bases; the scheme, port and path are not compared, and
	 * null bases are skipped.
	 */
	private static boolean isTrustedUrl(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String[] bases = { JSONInterface.mWebServer, JSONInterface.wapHome, JSONInterface.mServer,
				Domains.getInstance().getWapHome() };
		for (String base : bases) {
			if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts to the UI thread because it is reached from the bridge thread.
	 */
	public void finishWindow() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseWebViewActivity.this.finish();
			}
		});
	}

	public void hideTitleBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The thumbnail is expected as Base64 image bytes; an empty value or "false" means no icon,
	 * and BitmapFactory returns null for bytes it cannot decode, so the popup may get a null icon.
	 */
	public void shareMessage(final String title, final String description, final String url, final String thumb) {
		Bitmap icon = null;
		if (thumb != null && !thumb.isEmpty() && !thumb.equals("false")) {
			byte[] decodedString = Base64.decode(thumb.getBytes(), Base64.NO_WRAP);
			icon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		final Bitmap iconBm = icon;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharePopupWindow sharePopupWindow = new SharePopupWindow(BaseWebViewActivity.this);
				sharePopupWindow.show2ShareWebPage(url, title, description, iconBm);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Steps back in WebView history when that is possible, unless the current URL contains the
		// "from=" payment marker tested here; in that case, or with no history, the activity
		// closes.
		if (webView != null
				&& (webView.getUrl() == null
						|| webView.getUrl().isEmpty() || !webView.getUrl()
						.contains("from=alipay")) && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * May throw JSONException, which messageFromJS catches and prints.
	 */
	protected abstract void onMessageFromJs(JSONObject message, String handlerName, String json) throws JSONException;

	@Override
	public void onDestroy() {
		// The API level 11 guard keeps these WebView lifecycle calls off older platforms.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.destroy();
		}
		super.onDestroy();
	}

	public void onResume() {
		if (Build.VERSION.SDK_INT >= 11) {
			this.webView.onResume();
		}
		MobclickAgent.onResume(this);
		// The page name pairs with onPageEnd in onPause, e.g. title "News" gives
		// "BaseWebViewActivityNews" in both.
		MobclickAgent.onPageStart("BaseWebViewActivity" + titlebarcontext);  //统计页面
		super.onResume();
	}

	public void onPause() {
		if (Build.VERSION.SDK_INT >= 11) {
			this.webView.onPause();
		}
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("BaseWebViewActivity" + titlebarcontext);
		super.onPause();
	}

	/**
	 * Gson writes the field names as JSON keys, so renaming fields changes the token format. The
	 * hash is computed in the constructor over the item's JSON alone.
	 */
	private class DTOAuth {
		private DTOAuthItem data;
		private String hash;

		public DTOAuth(DTOAuthItem data) {
			super();
			this.data = data;
			Gson gson = new Gson();
			hash = MD5.hexdigest(gson.toJson(data));
		}
	}

	/**
	 * val1 holds the Wi-Fi MAC string, val2 the app's uuid and t the timestamp in seconds; the
	 * names are kept as they are because Gson uses them as keys.
	 */
	private class DTOAuthItem {
		private String user_id;
		private String val1;
		private String val2;
		private String t;

		public DTOAuthItem(String user_id, String val1, String uuid, String t) {
			super();
			this.user_id = user_id;
			this.val1 = val1;
			this.val2 = uuid;
			this.t = t;
		}

	}

	public static boolean overrideUrlLoading(Activity activity, String url) {
		if (url.startsWith("http")) {
			try {
				if (url.startsWith(JSONInterface.mWebServer + "/news/")
						|| url.startsWith(JSONInterface.wapHome + "/news/")
						|| url.startsWith(JSONInterface.mServer + "/news/")) {
					String fn = url.substring(url.lastIndexOf("/") + 1);
					activity.startActivity(CommonIntent.url("eldarix://newsDetail/" + Integer.parseInt(fn.substring(0, fn.indexOf(".")))));
					return true;
				}
				if (url.startsWith(JSONInterface.mWebServer + "/games/")
						|| url.startsWith(JSONInterface.wapHome + "/games/")
						|| url.startsWith(JSONInterface.mServer + "/games/")) {
					String fn = url.substring(url.lastIndexOf("/") + 1);
					activity.startActivity(CommonIntent.url("eldarix://gamedetail/" + Integer.parseInt(fn.substring(0, fn.indexOf(".")))));
					return true;
				}
				if (url.startsWith(JSONInterface.mWebServer + "/t_")
						|| url.startsWith(JSONInterface.wapHome + "/t_")
						|| url.startsWith(JSONInterface.mServer + "/t_")) {
					String fn = url.substring(url.lastIndexOf("/") + 1);
					String[] fns = fn.substring(0, fn.indexOf(".")).split("_");
					activity.startActivity(CommonIntent.url("eldarix://talkDetail/" + fns[1] + "/" + fns[2]));
					return true;
				}
				if (url.startsWith(JSONInterface.mWebServer + "/coach/userInfo")
						|| url.startsWith(JSONInterface.wapHome + "/coach/userInfo")
						|| url.startsWith(JSONInterface.mServer + "/coach/userInfo")) {
					// Opens the coach booking calendar only when checkLoginDialog returns false,
					// yet reports the URL as handled either way so the WebView does not load it.
					if (!LoginHelper.checkLoginDialog(activity)) {
						String fn = url.substring(url.lastIndexOf("/") + 1);

						VenueWebViewActivity.launchVenueWebviewActivity(activity, JSONInterface.wapHome + "/coach/bookingCalendar/" + fn + "/" + SportsApp.mAppInstance.getUserId(), "教练详情", true);
					}
					return true;
				}

			} catch (Exception e) {
			}
		}
		// Parse errors such as a segment without a dot or a non-numeric id are swallowed above, so
		// such URLs fall through here and the WebView loads them normally.
		return false;

	}

}
