/*
 * Shows the coach or sparring list as a remote page in a pull-to-refresh WebView, building its URL
 * from the city, the user id, the category and the filter tags. The title bar tabs set cateIndex
 * (0 is coach, any other value is sparring); each change resets CoachConditionView and reloads.
 * Filter confirmations reload with the chosen tags. The WebView never follows links itself; after
 * the user has touched the page, links open in VenueWebViewActivity. Page script calls back
 * through the "ideliver" interface to ask for the location or to open the add-comment screen.
 * isLoading and progressDialog are shared between loadData and onPageFinished.
 */
package com.eldarix.happypingpang.oldandroid.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.TopMenuView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachFragment extends TabFragment implements TopMenuView.OnCateSlectListener {
	private TitleBarView titleBar;
	private PullToRefreshWebView pullView;
	private WebView webView;
	private ProgressDialog progressDialog;
	private CoachConditionView coachConditionView;
	/**
	 * Starts at 1, so links the page loads before any touch are dropped. onTouch sets it to 0, and
	 * nothing shown sets it back.
	 */
	private int step = 1;

	/**
	 * 0 means coach and any other value means sparring; it also selects the "/partner" path, the
	 * analytics event and the detail page title.
	 */
	private int cateIndex = 0;
	/**
	 * True from loadData until onPageFinished.
	 */
	private boolean isLoading = false;

	public CoachFragment() {
		setLocation(false);
	}

	@Override
	public void onEditMenuClick() {
		// Started without a request code, so onActivityResult never sees its result; the next
		// loadData reads the selected city again.
		Intent intent = new Intent(getActivity(), CitySelectionActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void loadData() {
		// Uses the filtered "/partner" path whenever the sparring tab is selected, with no filter
		// tags.
		loadData(cateIndex != 0);
	}

	public void loadData(boolean isfilter) {
		loadData(isfilter,"","","","");
	}
	
	/**
	 * Builds the URL and shows a new dialog. With city code 10, user id 5, sparring and sex "1",
	 * the URL is wapHome + "/coach/index/10/5/partner?sex=1&sort=&skill=&racket=".
	 */
	public void loadData(boolean isfilter,String sex,String skill,String sort,String racket) {
		// A new load replaces one still in progress. isLoading is cleared in onPageFinished, and
		// the previous load's dialog is closed here.
		if(isLoading){
			progressDialog.dismiss();
		}
		isLoading = true;
		sex=sex==null?"":sex;
		skill=skill==null?"":skill;
		sort=sort==null?"":sort;
		// Uses the city chosen through LocationHelper if there is one, otherwise
		// Utils.getCityCode. The rest of the URL is the same in both branches.
		String url=LocationHelper.getSelectCity(getActivity()) != null ? JSONInterface.wapHome + "/coach/index/"
				+ LocationHelper.getSelectCity(getActivity()).code + "/"
				+ SportsApp.mAppInstance.getUserId()
				+ (isfilter ? "/partner" : "")
				+ "?sex="+sex+"&sort="+sort+"&skill="+skill+"&racket="+racket
				: JSONInterface.wapHome + "/coach/index/"
				+ Utils.getCityCode(getActivity()) + "/"
				+ SportsApp.mAppInstance.getUserId() 
				+ (isfilter ? "/partner" : "")
				+ "?sex="+sex+"&sort="+sort+"&skill="+skill+"&racket="+racket;
		// Logs a separate analytics event for filtered (sparring) and unfiltered (coach) loads.
		if(isfilter){
			MobclickAgent.onEvent(getActivity(), "2073");
		}
		else {
			MobclickAgent.onEvent(getActivity(), "2072");
		}
		// A new dialog is made for each load; onPageFinished dismisses whichever one this field
		// holds.
		progressDialog = new CustomProgressDialog(getActivity());
		progressDialog.show();
		webView.loadUrl(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coach_fragment, container, false);
		titleBar = (TitleBarView) view.findViewById(R.id.coach_titleBar);
		pullView = (PullToRefreshWebView) view.findViewById(R.id.coach_webView);
		// Refresh is allowed only by pulling from the top.
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// When the login check returns true, the spinner is stopped and no reload happens.
				if (LoginHelper.checkLoginDialog(CoachFragment.this)) {
					pullView.onRefreshComplete();
					return;
				}
				// The page stays hidden until onPageFinished shows it again.
				webView.setVisibility(View.GONE);
				webView.reload();
			}
		});
		webView = pullView.getRefreshableView();
		webView.setVisibility(View.GONE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The cache is skipped, so every load and reload fetches the page from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebChromeClient(new WebChromeClient() {
		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 用户触摸页面后，链接才以详情页打开
				step = 0;
				// Returning false lets the WebView still handle the touch, for scrolling and
				// clicks.
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never navigates itself. Before the first
				// touch the link is dropped; after it, the link opens in VenueWebViewActivity
				// titled by category.
				if (step == 0) {
					VenueWebViewActivity.launchVenueWebviewActivity(getActivity(), url,(cateIndex!=0?"陪练详情":"教练详情"), true);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A pull refresh creates no new dialog, so this dismisses the dialog from the last
				// loadData again.
				webView.setVisibility(View.VISIBLE);
				pullView.onRefreshComplete();
				isLoading = false;
				progressDialog.dismiss();
			}
		});

		// Lets page script call messageFromJS through the name "ideliver".
		webView.addJavascriptInterface(this, "ideliver");

		coachConditionView = (CoachConditionView) view
				.findViewById(R.id.coach_condition_search_bar);
		// Resets the filter bar before the first load.
		coachConditionView.setTags("", "", "", "");
		coachConditionView
				.setCoachConditionSearchListener(new CoachConditionView.OnCoachConditionSearchListener() {

					@Override
					public void onConditonSearch(CitySelectActivity.City city, String sex,
							String tech, String sort, String hold) {
						// The category comes from the current tab. The city argument is not used,
						// because loadData reads the city itself.
						loadData(cateIndex != 0, sex, tech, sort, hold);
					}
				});

		titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBar.setTabsVisiable(true);
		titleBar.setTabs("教练", "陪练", new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab's tag is parsed as the category index; a tag that is not a number throws
				// NumberFormatException.
				String tag = (String) group.findViewById(checkedId).getTag();
				OnCateSlect(Integer.parseInt(tag));
			}

		});
		titleBar.setSubmit(R.drawable.btn_more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new menu is made on each click and placed at the right, 46dp plus the status
				// bar height down from the top. At density 2 with a 50px status bar, that is
				// 142px.
				CoachPopupWindow coachPopup = new CoachPopupWindow(getActivity());
				coachPopup.showAtLocation(
						titleBar,
						Gravity.RIGHT | Gravity.TOP,
						0,
						Utils.dip2px(getActivity(), 46)
								+ ScreenUtil.getStatusBarHeight(getActivity(), titleBar));
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When the login check returns true, no first load is made.
		if (LoginHelper.checkLoginDialog(CoachFragment.this)) {
			return;
		}
		loadData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When the fragment becomes visible and the login check returns true, the page is
			// hidden; otherwise nothing reloads.
			if (LoginHelper.checkLoginDialog(CoachFragment.this)) {
				webView.setVisibility(View.GONE);
				return;
			}
		}
	}

	@JavascriptInterface
	public void messageFromJS(final String message) {
		try {
			final JSONObject jsonObject = new JSONObject(message);
			String handlerName = jsonObject.optString("handlerName");
			if (TextUtils.equals(handlerName, "location")) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				// The reply is posted to the main looper because WebView methods must be called on
				// the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String cb;
						if (LocationHelper.getSelectCity(getActivity()) != null) {
							// Calls the page's locationcb with one string in the form
							// "code,lat,lon".
							cb = "javascript:locationcb('"
									+ LocationHelper.getSelectCity(getActivity()).code
									+ ","
									+ Utils.getLat(getActivity())
									+ ","
									+ Utils.getLon(getActivity()) + "')";
						} else {
							cb = "javascript:locationcb('"
									+ Utils.getCityCode(getActivity())
									+ ","
									+ Utils.getLat(getActivity())
									+ ","
									+ Utils.getLon(getActivity()) + "')";
						}
						webView.loadUrl(cb);
					}
				});
			} else if (TextUtils.equals(handlerName, "addCoachReply")) {
				// getJSONObject and getString throw JSONException when data or coach_id is
				// missing; the catch below handles it.
				String id = jsonObject.getJSONObject("data").getString(
						"coach_id");
				Intent intent = new Intent(getMyActivity(),
						CoachAddCommentActivity.class);
				intent.putExtra("EXTRA_COACH", id);
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnCateSlect(int index) {
		// Choosing the tab already selected does nothing. Otherwise the index is stored, the
		// filter is reset, the record sort is shown for sparring and hidden for coach, and the
		// list reloads.
		if (cateIndex == index) {
			return;
		}
		cateIndex = index;
		if (cateIndex == 0) {
			coachConditionView.setSparring(false);
			coachConditionView.setTags("", "", "", "");
		} else {
			coachConditionView.setSparring(true);
			coachConditionView.setTags("", "", "", "");
		}
		loadData();
	}

	@Override
	public int getCategoryIndex() {
		return cateIndex;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1024 with result 100 resets the filter and reloads.
		if(resultCode==100&&requestCode==1024){
			coachConditionView.setTags("", "", "", "");
			loadData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timing here; onPause ends it.
		MobclickAgent.onPageStart("CoachFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CoachFragment");
	}

	/**
	 * A menu with a settings entry and an orders entry; each entry starts its screen and then
	 * dismisses the menu.
	 */
	private class CoachPopupWindow extends PopupWindow {
		private TextView menu_seeting;
		private TextView menu_myrecord;

		public CoachPopupWindow(Context context) {
			super();
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			View view = LayoutInflater.from(context).inflate(R.layout.coach_fragment_pop_view, null);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setOutsideTouchable(true);
			initViews(view);
			bindListeners();
		}

		private void initViews(View view) {
			menu_seeting = (TextView) view.findViewById(R.id.menu_coach_setting);
			menu_myrecord = (TextView) view.findViewById(R.id.menu_my_record);
		}

		private void bindListeners() {
			menu_seeting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), CoachSettingsActivity.class));
					dismiss();
				}
			});

			menu_myrecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the user's orders page, built from wapHome and the user id, in
					// VenueWebViewActivity.
					VenueWebViewActivity.launchVenueWebviewActivity(getActivity(),
									JSONInterface.wapHome + "/Coach/meetingIndex/"
											+ SportsApp.mAppInstance.getUserId(),
									"我的订单");
					dismiss();
				}
			});
		}
	}

}
