/*
 * Shows a pull-to-refresh list of games loaded from the server, with a header holding a keyword
 * search box, an ad pager and a filter view, plus a second filter view that appears pinned once
 * the in-list one scrolls away. onCreateView builds the list and starts an update check; an update
 * result that leads to no install sends the "noupdate" broadcast, which makes getLocation find a
 * position. MyLocationListenner stores that position in HppActivity's static latitude and
 * longitude, reverse-geocodes the city and triggers the first load. load builds a RequestGames
 * from the shared SearchValue `now`, and mCallback parses the JSON reply and hands it to
 * setAdapter, which replaces or extends the list. Refresh, search and filter changes reset
 * `now.id` to 0 so the next reply replaces the list, while reaching the bottom of the list loads
 * the next page; a scanned prize code opens a dialog that sends a prize application.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.BigImageActivity;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.activities.utils.BaiduMap;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.activities.utils.NaviHelper;
import com.eldarix.happypingpang.android.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.android.adapter.GameAdapter;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.business.RequestGames;
import com.eldarix.happypingpang.android.game.GameSearchView;
import com.eldarix.happypingpang.android.utils.GlobalBataUtil;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NetworkHelper;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.ADViewPage;
import com.eldarix.happypingpang.android.widget.CustomProgressDialog;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.qr.zxing.android.CaptureActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends TabFragment implements
		GameSearchView.OnGameSearchListener, View.OnClickListener,SearchView.OnSearchListener,AbsListView.OnScrollListener,PullListView.OnRefreshListener,ADViewPage.onCacheLoaderListener,AdapterView.OnItemLongClickListener,RTPullListView.OnRefreshListener {

	/**
	 * Request code for the QR scanner; onActivityResult matches on it.
	 */
	public static final int CODE_SCAN = 1;

	private static final String TAG = "GamesActivity";

	/**
	 * Filter view added as a list header in initHeadView; onScroll reads its position to decide
	 * whether gameSearchView1 is shown.
	 */
	private GameSearchView gameSearchView;
	/**
	 * Filter view from the layout, outside the list; onScroll makes it visible as a pinned copy
	 * once the header version has scrolled off.
	 */
	private GameSearchView gameSearchView1;
	private Load mLoad;
	private LocationClient mLocClient;
	private MyLocationListenner mMyLocationListenner;
	private BaiduMap baiduMap;

	private RTPullListView all;
	private SearchView searchView;
	private ADViewPage ad;

	private ProgressDialog mProgressDialog;

	private NaviHelper naviHelper;
	
	private ImageView noData;

	/**
	 * Static flag: when it is set before onResume, a BigImageActivity opens once and the flag is
	 * cleared.
	 */
	public static boolean showBig = false;

	/**
	 * Set by the first load; afterwards getLocation and onReceiveLocation stop triggering the
	 * initial content load.
	 */
	private boolean hasShowed = false;


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// Clearing the flag after starting the activity keeps later resumes from opening the image
		// again.
		if(showBig)
		{
			Intent big = new Intent(getActivity(), BigImageActivity.class);
			big.putExtra("name", GlobalBataUtil.getFirstIMGStr(getActivity()));
			startActivity(big);
			showBig = false;
		}
	}
	

	/**
	 * Must run after initHeadView, because gameSearchView is created there; both the navigation
	 * click handler and the direct path do nothing while the navigation view is showing.
	 */
	public void showContent() {
		naviHelper = new NaviHelper(getActivity(), TAG);
		naviHelper.addClickListener(new NaviOnClickListener() {
			@Override public void onClick() {
				if (naviHelper.ifNaviViewShow()) {
					return;
				}

				gameSearchView.doRefresh();
			}
		});

		if (naviHelper.ifNaviViewShow()) {
			return;
		}

		gameSearchView.doRefresh();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View content = inflater.inflate(R.layout.n_games, container, false);
		noData = (ImageView)content.findViewById(R.id.no_data);
		
		content.findViewById(R.id.title_menu_layout).setVisibility(View.GONE);
		
		all = (RTPullListView) content.findViewById(R.id.all);
		all.setonRefreshListener(this);
		
		// Headers are added before the adapter is set below; the item click handler depends on the
		// adapter being wrapped for these headers.
		initHeadView();
		gameSearchView1 = (GameSearchView) content.findViewById(R.id.game_search_view);
		gameSearchView1.setOnSearchListener(this);
		GameSearchView.isAll = true;
		
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);

		// Starts with an empty adapter over now.games; setAdapter replaces it when a first page
		// arrives.
		now.adapter = new GameAdapter(getActivity(), now.games);
		all.setAdapter(now.adapter);
		
		all.setOnScrollListener(this);
		all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows too, so the header count is subtracted to get the
				// game index; with two headers, position 2 maps to game 0, and header clicks give
				// a negative index and are ignored.
				int i = position-all.getHeaderViewsCount();
				if(i>=0)
				{
					// Because the list has headers, its adapter is a HeaderViewListAdapter that
					// must be unwrapped to reach the GameAdapter.
					HeaderViewListAdapter adapter = (HeaderViewListAdapter)parent.getAdapter();
					Game game = (Game) ((GameAdapter)adapter.getWrappedAdapter()).getItem(i);
					Bundle bundle = new Bundle();
					game.toBundle(bundle, "game");
					Intent detailIntent = new Intent(getActivity(), GameDetailActivity.class);
					detailIntent.putExtras(bundle);
					startActivity(detailIntent);
				}
			}
		});
		
		// Without a network no update check runs, and nothing in this method sends the noupdate
		// broadcast.
		if (NetworkHelper.isNetworkConnected(getActivity())) {
			// 友盟自动更新
			UmengUpdateAgent.setUpdateOnlyWifi(false);// 非wifi网络下更新
			UmengUpdateAgent.update(getActivity());
			// 监听升级提示对话框升级提示点击事件
			UmengUpdateAgent.setUpdateAutoPopup(false);// 不提示升级
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {

					switch (updateStatus) {
					case 0: // has update
						// 设置升级提示框点击监听器
						UmengUpdateAgent
								.setDialogListener(new UmengDialogButtonListener() {
									@Override
									public void onClick(int status) {
										// Button status 5 forces the update; any other button
										// sends noupdate so that location lookup continues.
										switch (status) {
										case 5:// 立即更新
											UmengUpdateAgent
													.forceUpdate(getActivity());
											break;
										default:
											Intent intent = new Intent(
													"com.eldarix.happy.action.noupdate");
											getActivity().sendBroadcast(intent);
											break;
										}
									}
								});
						UmengUpdateAgent.showUpdateDialog(getActivity(),
								updateInfo);
						break;
					default:
						// Any update status other than 0 also sends noupdate, which systemReceiver
						// turns into a getLocation call.
						Intent intent = new Intent("com.eldarix.happy.action.noupdate");
						getActivity().sendBroadcast(intent);
						break;
					}
				}
			});
		}

		IntentFilter filter_system = new IntentFilter();

		filter_system.addAction("com.eldarix.happy.action.noupdate");
		// Registered on the host activity; onDestroy unregisters it.
		getActivity().registerReceiver(systemReceiver, filter_system);

		showContent();
		return content;
	}

	private BroadcastReceiver systemReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("MainActivity", "接收系统动态注册广播消息");

			if (intent.getAction().equals("com.eldarix.happy.action.noupdate")) {
				getLocation();
			}
		}
	};

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts push through the application instance as soon as the fragment is created.
		SportsApp.mAppInstance.startBaiduPush();
	}

	/**
	 * The null check lets this run more than once: it is called from onDestroy, after a
	 * reverse-geocode result and after an unusable fix.
	 */
	private void stopLocClient() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(systemReceiver);
		if (baiduMap != null) {
			baiduMap.onTerminate();
		}

		stopLocClient();
	}

	/**
	 * Online, seeds the static coordinates from the last known location only while latitude is
	 * still 0, shows a progress dialog if there is still no position, then polls for fixes every
	 * 5000 ms. Offline, it falls back to coordinates saved by Utils, where -1 means none were
	 * saved and a toast asks for a network.
	 */
	private void getLocation() {
		// 获取经济纬度
		if (NetworkHelper.isNetworkConnected(getActivity())) {

			mMyLocationListenner = new MyLocationListenner();
			mLocClient = new LocationClient(getActivity());
			BDLocation location = mLocClient.getLastKnownLocation();
			if (HppActivity.latitude == 0d && location != null) {
				HppActivity.latitude = location.getLatitude();
				HppActivity.longitude = location.getLongitude();
			}

			if (HppActivity.latitude == 0d) {

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Any earlier dialog is dismissed first so only one progress dialog is open.
				mProgressDialog = new CustomProgressDialog(getActivity());
				mProgressDialog.setTitle(R.string.please_wait);
				mProgressDialog.setMessage("正在进行定位");

				mProgressDialog.show();
			} else if (!hasShowed) {
				// A position is already known, so content can be shown without waiting for a fix.
				showContent();
			}

			mLocClient.registerLocationListener(mMyLocationListenner);
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");// 设置坐标类型
			option.setScanSpan(5000);// 每5秒轮询一次
			mLocClient.start();
			mLocClient.setLocOption(option);
		} else {
			double lat = Utils.getLat(getActivity());
			double lon = Utils.getLon(getActivity());
			if (lat == -1d || lon == -1d) {
				Toast.makeText(getActivity(), R.string.open_network,
						Toast.LENGTH_LONG).show();
			} else {
				HppActivity.latitude = lat;
				HppActivity.longitude = lon;
			}
		}
	}

	/**
	 * The header order is fixed: the title with the search box and ad pager first, then the filter
	 * view; onScroll relies on both being list headers.
	 */
	private void initHeadView()
	{
		View gameTitle = View.inflate(getActivity(), R.layout.game_n_title, null);
		searchView = (SearchView) gameTitle.findViewById(R.id.search_view);
		searchView.setOnSearchListener(this);
		searchView.setSearchHintText(getString(R.string.game_name_keywords));
		all.addHeaderView(gameTitle);
		
		ad = (ADViewPage) gameTitle.findViewById(R.id.adview);
		// The pager calls onCacheLoader when its cache has loaded, which is where it is made
		// visible.
		ad.cacheLoaderListener=this;
		ad.setOnAdClickListener(new ADViewPage.OnAdClickListener() {
			
			@Override
			public void onAdClick(View v, int index) {
                // The ad index is sent as the event label string, e.g. "2".
                MobclickAgent.onEvent(getActivity(), "Button_Banner_Game", "" + index);		
			}
		});
		
		gameSearchView = new GameSearchView(getActivity());
		gameSearchView
				.setOnSearchListener(this);
		all.addHeaderView(gameSearchView);
	}

	/**
	 * The city argument is only logged; type, status and myType go into `now`, paging restarts
	 * from id 0, and flag 1002 makes the request use the cache.
	 */
	@Override
	public void onGameSearch(CitySelectActivity.City location, String type, String status,String myType) {
		if (naviHelper.ifNaviViewShow()) {
			return;
		}

		Log.d("ddd", location + " " + type + " " + status + " " + myType);
		now.mActionFlag = 1002;
		now.type = type;
		now.state = status;
		now.id = 0;
		now.mHasShowNoMore = false;
		now.myType = myType;
		load();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_search:
			// The listener is removed and re-added around the toggle; re-adding it makes
			// AbsListView call onScroll again, so header visibility is recomputed after the
			// toggle.
			all.setOnScrollListener(null);
			searchView.toggle();
			all.setOnScrollListener(this);
			break;
		}
	}

	@Override
	public void onRightMenuClick() {
		// The scanner opens only when the login check returns false.
		if (!LoginHelper.checkLoginDialog(getActivity())) {
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(intent, CODE_SCAN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_SCAN:
			if (resultCode == Activity.RESULT_OK) {
				String code = data.getStringExtra("result");
				if (!TextUtils.isEmpty(code)
						&& code.contains("external/userPrizes/apply")) {
					// The game id is whatever follows the last "=", e.g. "...apply?id=42" gives
					// "42"; with no "=", the whole text is used.
					String[] temp = code.split("=");
					SelectDialog dialog = new SelectDialog(getActivity(), temp[temp.length-1]);
					dialog.show();
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void search(String key) {
		// Keeps the key in the inherited field as well, then runs the same search as onSearch.
		this.key = key;
		onSearch(key);
	}
	
	@Override
	public void onSearch(String key) {
		now.mActionFlag = 1002;
		// The key stays in `now`, so later refreshes and page loads send it again.
		now.key = key;
		now.id = 0;
		now.mHasShowNoMore = false;
		MobclickAgent.onEvent(getActivity(), "EVENT_SEARCH_ALL_GAMES");
		load();
	}
	
	/**
	 * Serves as both the location listener and the reverse-geocode listener; only the address and
	 * location callbacks do anything.
	 */
	public class MyLocationListenner implements BDLocationListener,
			MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
			// On success the city goes to the host activity and the header filter view; the client
			// is stopped either way, which ends the 5-second polling.
			if (error == 0 && addrInfo != null && addrInfo.addressComponents != null) {
				if (getActivity() instanceof HppActivity) {
					((HppActivity) getActivity())
							.setCityNow(addrInfo.addressComponents.city);
				}
				gameSearchView.setCityText(addrInfo.addressComponents.city, false);
			}
			stopLocClient();
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (getActivity() == null) {
				return;
			}

			// -1 marks "no coordinates": load still runs, since it only stops on 0, but sends no
			// latitude or longitude.
			if (location == null) {
				HppActivity.latitude = -1d;
				HppActivity.longitude = -1d;
			} else {
				int locType = location.getLocType();
				// Only these fix types count as usable; the coordinates are saved and then
				// reverse-geocoded to a city name.
				if (locType == BDLocation.TypeGpsLocation
						|| locType == BDLocation.TypeNetWorkLocation
						|| locType == BDLocation.TypeOffLineLocation
						|| locType == BDLocation.TypeCacheLocation) {
					HppActivity.latitude = location.getLatitude();
					HppActivity.longitude = location.getLongitude();
					Utils.saveLocaiton(getActivity(), HppActivity.latitude,
							HppActivity.longitude);
					MKSearch search = new MKSearch();
					baiduMap = new BaiduMap();
					baiduMap.initEngineManager(getActivity());
					search.init(baiduMap.mBMapManager, this);
					// GeoPoint takes microdegrees, so 31.3 becomes 31300000.
					GeoPoint gp = new GeoPoint(
							(int) (HppActivity.latitude * 1E6),
							(int) (HppActivity.longitude * 1E6)); // 要搜 索的经纬度
					search.reverseGeocode(gp);
				} else {
					// Any other fix type stores -1, saves -1 and falls back to a fixed city name,
					// then stops polling.
					HppActivity.latitude = -1d;
					HppActivity.longitude = -1d;
					Utils.saveLocaiton(getActivity(), -1, -1);
					if (getActivity() instanceof HppActivity) {
						((HppActivity) getActivity()).setCityNow("苏州");
					}
					gameSearchView.setCityText("苏州", false);
					stopLocClient();
				}
			}

			// Closes the dialog opened in getLocation while waiting for the first fix.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Only the first fix loads games; later fixes that arrive before polling stops do not
			// reload.
			if (!hasShowed) {
				load();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Query and paging state shared by load, mCallback, setAdapter and onScroll. mActionFlag 1001
	 * means refresh (cache bypassed) and 1002 means search (cache used); id holds the id of the
	 * last game shown, and 0 means the next reply replaces the list.
	 */
	class SearchValue {
		boolean isLoad = false;
		String type = "all";
		String state;
		String key;
		int useId = -1;
		// 1001: refresh, 1002: search
		int mActionFlag = 1001;
		int id;
		List<Game> games = new ArrayList<Game>();
		GameAdapter adapter;
		String url;
		boolean isAll;
		boolean mHasShowNoMore;
		String myType;
		SearchValue(String url, boolean isAll) {
			this.url = url;
			this.isAll = isAll;
		}
	}

	private SearchValue now = new SearchValue("/external/xmatch/getMatchList", true);

	/**
	 * Sends the user id and game id as a JSON body; a JSONException while building it is only
	 * printed, and the body may then be incomplete.
	 */
	class ApplyPrizeRequest extends JSONRequest {
		String game_id;
		String user_id;

		public ApplyPrizeRequest() {
			setmRequestPath("/external/userPrizes/apply");
		}

		@Override
		public JSONObject requestData() {
			JSONObject data = new JSONObject();
			try {
				data.put("user_id", user_id);
				data.put("game_id", game_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	private void load() {
		
		// Latitude 0 means no position has been obtained yet; loading also waits for NaviHelper to
		// exist and for its view to be hidden.
		if (HppActivity.latitude == 0d || naviHelper == null || naviHelper.ifNaviViewShow()) {
			return;
		}

		hasShowed = true;

		RequestGames request = new RequestGames(now.url);
		
		if(now.mActionFlag==1001)
		{
			request.setUserCache(false);
		}
		else
		{
			request.setUserCache(true);
		}
			request.mOption = now.type;
			request.status = now.state;
			// A selected city takes precedence over coordinates, and coordinates are sent only
			// when they are not -1.
			if (GlobalBataUtil.getSelectCity(getActivity()) != null) {
				request.cityCode = CitySelectActivity.select.region;
				request.stateCode = CitySelectActivity.select.state;
			} else if (HppActivity.latitude != -1d) {
				request.mLatitude = HppActivity.latitude;
				request.mLongitude = HppActivity.longitude;
			}
			request.mType = "new";

			request.mUserId = SportsApp.mAppInstance.getUserId();
			request.mSearchKeyWords = now.key;
		request.id = now.id;
		// The first page is 1; when paging, the page is 1 plus full pages already held, e.g. 40
		// games with a limit of 20 gives page 3.
		request.page = 1;
		if (now.games != null) {
			if (now.id != 0) {
				request.page = request.page + now.games.size()/request.mLimit;
			}
		}


		// In the shown code mActionFlag is only set to 1001 or 1002, so the progress dialog shows
		// for every load, including page loads from onScroll.
		if(now.mActionFlag==1001 || now.mActionFlag==1002)
		{
			mLoad.setProgressDialogVisiility(true);
		}else
		{
			mLoad.setProgressDialogVisiility(false);
		}

		// Blocks onScroll from starting a second page load until mCallback clears it.
		now.isLoad = true;
		mLoad.load(request, mCallback);
		
		ad.onLoad();
	}

	/**
	 * Ends the pull-refresh animation whatever the result. A parse error or an empty list counts
	 * as failure, an empty list also stops further paging, and a failure on the first page shows
	 * the no-result dialog.
	 */
	private ICallback mCallback = new ICallback() {
		@Override
		public void callback(boolean ifSuccess, String result) {
			
			all.onRefreshComplete();
			now.isLoad = false;
			if (ifSuccess) {
				List<Game> gameList = new ArrayList<Game>();
				try {
					JSONObject res = new JSONObject(result)
							.getJSONObject("data");
					JSONArray gameArray = res.getJSONArray("list");
					// If the server names a district and the user has not picked a city, that
					// district becomes the selected city and both filter views are redrawn.
					if (!res.isNull("district")) {
						if(GlobalBataUtil.getSelectCity(getActivity())==null)
						{
							JSONObject dis = res.getJSONObject("district");
							if (dis.has("code")) {
								CitySelectActivity.City c = new CitySelectActivity.City();
								c.region = dis.getString("code");
								c.state = dis.getString("parent_code");
								c.name = dis.getString("district");
								CitySelectActivity.select = c;
								gameSearchView1.invalidate(true, "");
								gameSearchView.invalidate(true, "");
							}
						}
					}

					int size = gameArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonGame = gameArray.optJSONObject(i);
						Game game = Game.createFromJson(jsonGame);
						gameList.add(game);
					}
				} catch (JSONException e) {
					LocalLog.e(TAG, "parse game list error", e);
					ifSuccess = false;
				}
				
				if(gameList==null || gameList.size()==0)
				{
					now.mHasShowNoMore = true;
					ifSuccess = false;
				}
				// Called even with an empty list, so an empty first page still clears the old
				// games and shows the no-data image.
				setAdapter(gameList);

			}

			if (!ifSuccess) {
				if (now.id == 0) {
					now.mHasShowNoMore = true;
					NoResultDialogHelper.show(getActivity());
				}
			}
		}
	};
	
	private void autoLogin() {
		LocalLog.i(TAG, "*** autoLogin begin");
		SportsApp app = SportsApp.mAppInstance;
		app.autoLogin(new AccountHelper.ILoginBack() {
			@Override
			public void loginBack(String result) {
				LocalLog.i(TAG, "auto login success");
			}
		});
	}

	/**
	 * On the first page (id 0) the old games are dropped and a fresh adapter is set; later pages
	 * append. Afterwards `now.id` becomes the id of the last game, which load sends and uses to
	 * compute the next page number.
	 */
	private void setAdapter(List<Game> list) {

		if(now.id==0)
		{
			now.games.clear();
		}
		
			
		// An empty search result adds nothing; an empty refresh result reaches addAll, which adds
		// nothing either.
		if ((now.mActionFlag == 1002&&(list==null || list.size()==0))) {
		} else {
			now.games.addAll(list);

			if (now.id == 0 || now.adapter==null) {

				now.adapter = new GameAdapter(getActivity(), now.games);

				all.setAdapter(now.adapter);
			}

		}

		now.adapter.notifyDataSetChanged();

		if(now.games.size()==0)
		{
			noData.setVisibility(View.VISIBLE);
		}
		else
		{
			noData.setVisibility(View.GONE);
		}
		if (now.games.size() > 0) {
			now.id = now.games.get(now.games.size()-1).id;
		}
	}

	
	private int getLastedId()
	{
		int id = 0;
	
		for(Game g:now.games)
		{
			if (g.id > id) {
				id = g.id;
			}
		}
		return id;
	}

	
	/**
	 * Shown after a scanned prize code; `code` is the game id taken from the scan.
	 */
	public class SelectDialog extends AlertDialog {

		private String code;

		public SelectDialog(Context context,String code) {
			super(context, R.style.dialog);
			this.code = code;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.gift_dialog);

			final View get_gift = findViewById(R.id.get_gift);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// The apply request is sent, then control reaches cancel(), so the dialog
					// closes right away while the toast comes from the callback.
					case R.id.get_gift:
						ApplyPrizeRequest request = new ApplyPrizeRequest();
						request.game_id = code;
						request.user_id = SportsApp.mAppInstance
								.getUserId() + "";
						mLoad.load(request, new ICallback() {
							@Override
							public void callback(boolean ifSuccess,
									String result) {
								try {
									JSONObject oo = new JSONObject(result);
									// Only a true "result" field shows the server message and
									// disables the button.
									if (oo.optBoolean("result")) {
										Toast.makeText(
												getActivity(),
												oo.optString("message"),
												Toast.LENGTH_LONG).show();
										get_gift.setEnabled(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					default:
						break;
					}
					cancel();
				};
			};

			findViewById(R.id.close_btn).setOnClickListener(listener);
			get_gift.setOnClickListener(listener);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
		// The pinned filter view stays hidden while the header filter view is still below the list
		// top and the first visible row is within the headers; otherwise it stands in for the
		// header.
		if(all.getTop()+gameSearchView.getTop()>0 && firstVisibleItem<=all.getHeaderViewsCount())
		{
			gameSearchView1.setVisibility(View.GONE);
		}
		else
		{
			gameSearchView1.setVisibility(View.VISIBLE);		
		}
		
		// The search box is hidden once its bottom edge scrolls above the list top; only toggle in
		// onClick can show it again.
		if(all.getTop()+searchView.getTop()+searchView.getHeight()<=0)
		{
			searchView.setVisibility(View.GONE);
		}
		
		
		// Loads the next page when the last row is visible, there are rows beyond the headers, no
		// load is running, the list is not exhausted and the game count is a multiple of 20, e.g.
		// 40 loads more while 37 means a short last page.
		if (firstVisibleItem != 0 && visibleItemCount + firstVisibleItem == totalItemCount
				&& (totalItemCount - all.getHeaderViewsCount()) > 0
				&& !now.isLoad && !now.mHasShowNoMore && now.adapter!=null && (now.adapter.getCount()%20==0)) {
			Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();	
			load();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onRefresh() {
		// Casts the host to HppActivity, then resets paging with flag 1001 so the request skips
		// the cache.
		setCanSearch(true);
		HppActivity actvity = (HppActivity) getActivity();
		actvity.updateSearchView(GameFragment.this);
		now.mActionFlag = 1001;
		now.id = 0;
		now.mHasShowNoMore = false;
		load();
		
	}
	@Override
	public void onCacheLoader(int size) {
		// The pager stays hidden until its cache holds at least one ad; the size argument is not
		// used.
		if(ad.hasAD())
		{
			ad.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		// Returning true consumes the long press, so the item click handler does not also open the
		// detail page.
		return true;
	}
}
