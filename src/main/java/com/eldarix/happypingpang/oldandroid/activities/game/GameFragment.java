/*
 * Shows a pull-to-refresh list of games fetched from the server, with header rows holding a
 * keyword search box, an ad pager and a filter bar, plus a floating copy of the filter bar that
 * appears once the inline one scrolls off. Every list request goes through load(), which reads the
 * shared query state in `now` and the static coordinates on HppActivity; search, filter,
 * pull-to-refresh and scroll-to-end each reset or keep parts of `now` before calling it. mCallback
 * parses the response and hands it to setAdapter, which replaces or appends rows and records the
 * paging cursor. A broadcast with the noupdate action starts a Baidu location lookup whose
 * listener fills in the coordinates and then loads if nothing has been requested yet.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameFastContestActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameTypeSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.oldandroid.adapter.GameAdapter;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.RequestGames;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.game.GameSearchView;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends TabFragment implements GameSearchView.OnGameSearchListener, View.OnClickListener, SearchView.OnSearchListener, AbsListView.OnScrollListener, PullListView.OnRefreshListener, ADViewPage.onCacheLoaderListener, AdapterView.OnItemLongClickListener, RTPullListView.OnRefreshListener {

    /**
     * Used as the log tag and also passed to NaviHelper in showContent.
     */
    private static final String TAG = "GamesActivity";
    private RTPullListView all;
    private Button gameCreate;
    private ADViewPage ad;
    /**
     * Set by the first load() that actually sends a request; the location paths check it so they
     * start the first load only once.
     */
    private boolean hasShowed = false;
    private SearchView searchView;
    private GameSearchView gameSearchView;
    /**
     * Inflated from the layout, not a list header; onScroll toggles its visibility, while
     * gameSearchView is the copy added as a header row.
     */
    private GameSearchView gameSearchView1;//悬浮
    private CustomProgressDialog mProgressDialog;
    private LocationClient mLocClient;
    private MyLocationListenner mMyLocationListenner;
    private Load mLoad;
    private NaviHelper naviHelper;
    private ImageView noData;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GameFragment");
    }

    /**
     * Builds a fresh NaviHelper and, whenever its navi view is not showing, asks the header filter
     * bar to refresh, both right away and each time the navi listener fires. Called at the end of
     * onCreateView and from getLocation once coordinates are known but nothing has loaded yet.
     */
    public void showContent() {
        naviHelper = new NaviHelper(getActivity(), TAG);
        naviHelper.addClickListener(new NaviOnClickListener() {
            @Override
            public void onClick() {
                if (!naviHelper.ifNaviViewShow()) {
                    gameSearchView.doRefresh();
                }
            }
        });
        if (!naviHelper.ifNaviViewShow()) {
            gameSearchView.doRefresh();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("GameFragment");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.n_games, container, false);
        noData = (ImageView) v.findViewById(R.id.no_data);

        View title = v.findViewById(R.id.title_menu_layout);
        // The layout's own title bar is hidden in this fragment.
        title.setVisibility(View.GONE);

        all = (RTPullListView) v.findViewById(R.id.all);
        gameCreate = (Button) v.findViewById(R.id.game_create);
        all.setonRefreshListener(this);
        // The header rows are added before setAdapter below, which older ListView versions
        // require; showContent later relies on gameSearchView created here.
        initHeadView();
        gameSearchView1 = (GameSearchView) v.findViewById(R.id.game_search_view);
        gameSearchView1.setOnSearchListener(this);
        mLoad = new Load(getActivity());
        mLoad.setProgressDialogVisiility(true);
        // The adapter wraps the same list object as now.games, so setAdapter can change that list
        // in place and only needs notifyDataSetChanged.
        now.adapter = new GameAdapter(getActivity(), now.games);
        all.setAdapter(now.adapter);
        all.setOnScrollListener(this);
        all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header rows first; with the two headers added in
                // initHeadView, position 2 becomes game index 0, and taps on a header give a
                // negative index and are ignored.
                position = position - all.getHeaderViewsCount();
                if (position >= 0) {
                    // Once headers exist, ListView wraps the adapter in a HeaderViewListAdapter,
                    // so it is unwrapped to reach GameAdapter.
                    Game game = (Game) ((GameAdapter) ((HeaderViewListAdapter) parent.getAdapter())
                            .getWrappedAdapter()).getItem(position);
                    Bundle data = new Bundle();
                    game.toBundle(data, "game");
                    // Fast games open the contest screen, which also gets the id as a string under
                    // "game_id"; other games open GameDetailActivity with the same bundle.
                    if (game.isFastGame()) {
                        data.putString("game_id", game.id + "");
                        GameFastContestActivity.launchGameFastContestActivity(getActivity(), data, game.category);
                    } else {
                        Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }

                }
            }
        });
        gameCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLoginDialog returns true the user is not logged in and a dialog has
                // been shown, so creation is skipped.
                if (LoginHelper.checkLoginDialog(GameFragment.this)) {
                    return;
                }
                GameTypeSelectActivity.launch(getActivity());
            }
        });
        // Registered here and unregistered in onDestroy; each received noupdate broadcast starts a
        // new location lookup.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.eldarix.happy.action.noupdate");
        getActivity().registerReceiver(systemReceiver, mFilter);
        // Runs last because it calls doRefresh on gameSearchView, which initHeadView created
        // above.
        showContent();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nulling the client makes later calls no-ops and lets getLocation build a new client next
     * time.
     */
    private void stopLocClient() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(systemReceiver);
        stopLocClient();
        super.onDestroy();
    }

    /**
     * With a network, creates a Baidu client, seeds the coordinates from its last known fix if
     * none are set, shows a progress dialog while they are still unknown, and starts updates every
     * 5000 ms in bd09ll coordinates; results arrive in MyLocationListenner. Without a network it
     * falls back to the coordinates saved by Utils, where -1 means none were saved and a toast
     * asks for a network.
     */
    private void getLocation() {

        if (NetworkHelper.isNetworkConnected(getActivity())) {
            // 定位初始化
            mMyLocationListenner = new MyLocationListenner();
            mLocClient = new LocationClient(getActivity());
            BDLocation bdLocation = mLocClient.getLastKnownLocation();
            // Latitude 0 marks coordinates that were never set, while -1 marks a failed lookup;
            // load() waits only on 0.
            if (HppActivity.latitude == 0 && bdLocation != null) {
                HppActivity.latitude = bdLocation.getLatitude();
                HppActivity.longitude = bdLocation.getLongitude();
            }

            if (HppActivity.latitude == 0) {
                // Any earlier dialog is dismissed first so a repeated broadcast does not leave an
                // orphan dialog on screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new CustomProgressDialog(getActivity());
                mProgressDialog.setTitle(R.string.please_wait);
                mProgressDialog.setMessage("正在进行定位");
                mProgressDialog.show();
            } else {
                if (!hasShowed) {
                    showContent();
                }
            }

            mLocClient.registerLocationListener(mMyLocationListenner);
            // 百度定位设置
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setAddrType("all");
            // Asks for a fix every 5000 ms, but the listener stops the client after its first
            // non-null result.
            option.setScanSpan(5000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else {
            double lat = Utils.getLat(getActivity());
            double lon = Utils.getLon(getActivity());
            if (lat == -1 || lon == -1) {
                Toast.makeText(getActivity(), R.string.open_network, Toast.LENGTH_LONG).show();
            } else {
                HppActivity.latitude = lat;
                HppActivity.longitude = lon;
            }
        }

    }

    /**
     * Broadcast after a successful fix, with the city name under the "loc" extra.
     */
    public static final String LOC_ACTION = "action.location";

    /**
     * Reacts only to the noupdate action by starting a location lookup.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "接收系统动态注册广播消息");
            String action = intent.getAction();
            if (action.equals("com.eldarix.happy.action.noupdate")) {
                getLocation();
            }
        }
    };

    /**
     * Adds two header rows in order: the keyword search box with the ad pager, then a
     * GameSearchView filter bar; onScroll and the item click offset depend on these headers.
     */
    private void initHeadView() {
        View v = View.inflate(getActivity(), R.layout.game_n_title, null);
        searchView = (SearchView) v.findViewById(R.id.search_view);
        searchView.setOnSearchListener(this);
        searchView.setSearchHintText(getString(R.string.game_name_keywords));
        all.addHeaderView(v);
        ad = (ADViewPage) v.findViewById(R.id.adview);
        // The ad pager calls onCacheLoader here once its cached ads load.
        ad.cacheLoaderListener = this;
        ad.setOnAdClickListener(new ADViewPage.OnAdClickListener() {
            @Override
            public void onAdClick(View v, int position) {
                // Records banner taps with the banner position as the event value.
                MobclickAgent.onEvent(getActivity(), "Button_Banner_Game", position + "");
            }
        });
        gameSearchView = new GameSearchView(getActivity());
        gameSearchView.setOnSearchListener(GameFragment.this);
        all.addHeaderView(gameSearchView);
    }

    /**
     * Handles each Baidu fix: stores coordinates, city code and city name on success, marks -1 and
     * a fixed default city on failure, then closes the dialog and starts the first load if none
     * has run.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A detached fragment has no activity, and every branch below needs one.
            if (getActivity() == null) {
                return;
            }
            if (location == null) {
                HppActivity.latitude = -1;
                HppActivity.longitude = -1;
            } else {
                int errorCode = location.getLocType();
                // Only GPS, cache, offline and network fixes count as success; any other type goes
                // to the failure branch.
                if (errorCode == BDLocation.TypeGpsLocation
                        || errorCode == BDLocation.TypeCacheLocation
                        || errorCode == BDLocation.TypeOffLineLocation
                        || errorCode == BDLocation.TypeNetWorkLocation) {
                    HppActivity.latitude = location.getLatitude();
                    HppActivity.longitude = location.getLongitude();
                    // Saved so the no-network path in getLocation can reuse these coordinates
                    // later.
                    Utils.saveLocaiton(getActivity(), HppActivity.latitude,
                            HppActivity.longitude);
                    String cityStr = location.getCity();
                    // The city name reported by Baidu is mapped to a code through the local city
                    // database.
                    Utils.saveCityCode(getActivity(), DialogCityDB.getCityCode(getActivity(), cityStr));
                    if (getActivity() instanceof HppActivity) {
                        ((HppActivity) getActivity()).setCityNow(cityStr == null ? "" : cityStr);
                    }
                    gameSearchView.setCityText(cityStr == null ? "" : cityStr, false);
                    Intent intent = new Intent(LOC_ACTION);
                    intent.putExtra("loc", cityStr);
                    getActivity().sendBroadcast(intent);
                } else {
                    // Saving -1 means a later offline getLocation will show the open-network toast
                    // instead of reusing stale coordinates.
                    HppActivity.latitude = -1;
                    HppActivity.longitude = -1;
                    Utils.saveLocaiton(getActivity(), HppActivity.latitude,
                            HppActivity.longitude);
                    if (getActivity() instanceof HppActivity) {
                        ((HppActivity) getActivity()).setCityNow("苏州");
                    }
                    gameSearchView.setCityText("苏州", false);
                }
                // Stopped after a usable or failed result, so the 5000 ms updates do not keep
                // firing.
                stopLocClient();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // load() still returns early while latitude is 0; after a failure (-1) it proceeds and
            // sends the request without coordinates.
            if (!hasShowed) {
                load();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Called when the filter bar changes; stores the filter and status values, resets the cursor
     * and paging flag, and reloads as a 1002 search. The city argument is only logged here.
     */
    @Override
    public void onGameSearch(CitySelectActivity.City city, String option, String status, String str) {
        if (!naviHelper.ifNaviViewShow()) {
            Log.d("ddd", city + " " + option + " " + status + " " + str);
            // 1002 marks a new search: load() allows the request cache and shows the dialog, and
            // setAdapter leaves the list cleared and appends nothing when the result is empty.
            now.mActionFlag = 1002;
            now.type = option;
            now.state = status;
            now.id = 0;
            now.mHasShowNoMore = false;
            now.myType = str;
            load();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_search:
                // The scroll listener is detached while the search box toggles, so the resulting
                // layout change cannot trigger onScroll paging or hide views.
                all.setOnScrollListener(null);
                searchView.toggle();
                all.setOnScrollListener(this);

                break;
            case R.id.titlebar_menu:

                break;
            default:
                break;
        }
    }

    @Override
    public void onRightMenuClick() {
        // Performs only the login check; when logged in nothing further happens.
        if (LoginHelper.checkLoginDialog(getActivity())) {
            return;
        }
    }

    @Override
    public void search(String key) {
        this.key = key;
        onSearch(key);
    }

    /**
     * Starts a keyword search from the first page: cursor 0, paging re-enabled, and flag 1002.
     */
    @Override
    public void onSearch(String key) {
        now.mActionFlag = 1002;
        now.key = key;
        now.id = 0;
        now.mHasShowNoMore = false;
        MobclickAgent.onEvent(getActivity(), "2035");
        load();
    }

    /**
     * Sends one list request built from `now`; skipped while coordinates are unknown (0), while
     * the navi view is shown or when a request is already in flight.
     */
    private void load() {
        if (HppActivity.latitude == 0) {
            return;
        }
        if (naviHelper == null || naviHelper.ifNaviViewShow()) {
            return;
        }
        if (now.isLoad) {
            return;
        }

        hasShowed = true;
        RequestGames requestGames = new RequestGames(now.url);
        // Flag 1001 (the initial value and pull-to-refresh) bypasses the request cache; every
        // other flag may use it.
        if (now.mActionFlag == 1001) {
            requestGames.setUserCache(false);
        } else {
            requestGames.setUserCache(true);
        }

        requestGames.mOption = now.type;
        requestGames.status = now.state;
        CitySelectActivity.City selectCity = GlobalBataUtil.getSelectCity(getActivity());
        // A selected city takes priority and sends region and state codes from
        // CitySelectActivity.select; otherwise coordinates are sent only when the last lookup did
        // not fail (-1).
        if (selectCity != null) {
            requestGames.cityCode = CitySelectActivity.select.region;
            requestGames.stateCode = CitySelectActivity.select.state;
        } else if (HppActivity.latitude != -1) {
            requestGames.mLatitude = HppActivity.latitude;
            requestGames.mLongitude = HppActivity.longitude;
        }
        requestGames.mType = "new";
        requestGames.mUserId = SportsApp.mAppInstance.getUserId();
        requestGames.mSearchKeyWords = now.key;
        requestGames.id = now.id;
        // Page 1 unless paging from a cursor; for example, with 40 games shown and a limit of 20,
        // the page becomes 1 + 40 / 20 = 3.
        requestGames.page = 1;
        if (now.games != null && now.id != 0) {
            requestGames.page = requestGames.page + now.games.size() / requestGames.mLimit;
        }

        // Only refreshes and new searches show the progress dialog; loading further pages on
        // scroll stays silent.
        if (now.mActionFlag == 1001 || now.mActionFlag == 1002) {
            mLoad.setProgressDialogVisiility(true);
        } else {
            mLoad.setProgressDialogVisiility(false);
        }
        // Set before sending and cleared at the top of mCallback, which blocks overlapping loads
        // from scroll events.
        now.isLoad = true;
        mLoad.load(requestGames, mCallback);
        // The ad pager reloads together with each list request.
        ad.onLoad();
    }

    /**
     * Starts the app-level auto login; the callback only logs success.
     */
    private void autoLogin() {
        LocalLog.i(TAG, "*** autoLogin begin");
        SportsApp.mAppInstance.autoLogin(new AccountHelper.ILoginBack() {
            @Override
            public void loginBack(String uid) {
                LocalLog.i(TAG, "auto login success");
            }
        });
    }

    /**
     * Query parameters, rows, adapter and paging state for the game list; load(), setAdapter and
     * mCallback all read and write it.
     */
    class SearchValue {
        String url;
        String type = "all";
        int useId = -1;
        /**
         * Starts at 1001, so the first load bypasses the cache and shows the dialog.
         */
        int mActionFlag = 1001;
        List<Game> games = new ArrayList<Game>();
        GameAdapter adapter;
        /**
         * Once true, onScroll stops requesting further pages until a search, filter change or
         * refresh clears it.
         */
        boolean mHasShowNoMore;
        boolean isLoad = false;
        String key;
        String state;
        /**
         * Paging cursor: the id of the last row shown, sent with the next request; 0 means start
         * over and replace the list.
         */
        int id;
        boolean isAll;
        String myType;

        SearchValue(String url, boolean isAll) {
            this.url = url;
            this.isAll = isAll;
        }
    }

    /**
     * The single shared query state, pointing at the match list endpoint.
     */
    private SearchValue now = new SearchValue("/external/xmatch/getMatchList", true);

    /**
     * With cursor 0 the list is cleared and the adapter rebuilt; otherwise rows are appended. A
     * 1002 search with no results appends nothing, so the list stays empty and the no-data image
     * shows. Afterwards the cursor moves to the last row's id.
     */
    private void setAdapter(List<Game> gamesList) {
        if (now.id == 0) {
            now.games.clear();
        }
        if (now.mActionFlag != 1002 || gamesList != null
                && gamesList.size() != 0) {
            now.games.addAll(gamesList);
            if (now.id == 0 || now.adapter == null) {
                now.adapter = new GameAdapter(getActivity(), now.games);
                all.setAdapter(now.adapter);
            }
        }
        now.adapter.notifyDataSetChanged();

        // The empty image shows exactly when no rows remain after the update.
        noData.setVisibility(now.games.size() == 0 ? View.VISIBLE : View.GONE);
        if (!now.games.isEmpty()) {
            // The cursor is the last row's id in list order, not the largest id.
            now.id = now.games.get(now.games.size() - 1).id;
        }
    }

    /**
     * Returns the largest game id in the list, or 0 when the list is empty.
     */
    private int getLastedId() {
        int lastId = 0;
        for (Game game : now.games) {
            if (game.id > lastId) {
                lastId = game.id;
            }
        }
        return lastId;
    }

    /**
     * Handles each list response: parses games and an optional district, updates the rows, and
     * decides whether paging stops and the no-result dialog shows.
     */
    private ICallback mCallback = new ICallback() {
        @Override
        public void callback(boolean success, String rspData) {
            // Runs first so the pull indicator and the in-flight flag are cleared whatever the
            // outcome.
            all.onRefreshComplete();
            List<Game> gamesList = new ArrayList<Game>();
            now.isLoad = false;
            if (success) {
                try {
                    JSONObject object = new JSONObject(rspData);
                    JSONObject data = object.getJSONObject("data");
                    JSONArray games = data.getJSONArray("list");
                    // When the server returns a district and the user has not picked a city, that
                    // district becomes the selected city and both filter bars redraw.
                    boolean containsDistrict = !data.isNull("district");
                    if (containsDistrict) {
                        if (GlobalBataUtil.getSelectCity(getActivity()) == null) {
                            JSONObject districtJson = data.getJSONObject("district");
                            if (districtJson.has("code")) {
                                CitySelectActivity.City district = new CitySelectActivity.City();
                                district.region = districtJson.getString("code");
                                district.state = districtJson.getString("parent_code");
                                district.name = districtJson.getString("district");
                                CitySelectActivity.select = district;
                                gameSearchView1.invalidate(true, "");
                                gameSearchView.invalidate(true, "");
                            }
                        }
                    }
                    // Each entry in "list" becomes one Game, in server order.
                    for (int i = 0, j = games.length(); i < j; i++) {
                        gamesList.add(Game.createFromJson(games.optJSONObject(i)));
                    }
                } catch (JSONException e) {
                    LocalLog.e(TAG, "parse game list error", e);
                    success = false;
                }
                // An empty page, including one after a parse error, stops scroll paging and counts
                // as a failure; setAdapter still runs so an empty first page clears the list.
                if (gamesList.size() == 0) {
                    now.mHasShowNoMore = true;
                    success = false;
                }
                setAdapter(gamesList);
            }
            // Failures on the first page (cursor 0) show the no-result dialog; failures while
            // paging stay silent.
            if (!success) {
                if (now.id == 0) {
                    now.mHasShowNoMore = true;
                    NoResultDialogHelper.show(getActivity());
                }
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The floating filter bar hides while the inline one is still below the list top and the
        // first visible row is within the headers; otherwise it shows.
        if (all.getTop() + gameSearchView.getTop() > 0 && firstVisibleItem <= all.getHeaderViewsCount()) {
            gameSearchView1.setVisibility(View.GONE);
        } else {
            gameSearchView1.setVisibility(View.VISIBLE);
        }
        // The search header is hidden once it scrolls fully above the list; nothing here shows it
        // again.
        if (all.getTop() + searchView.getTop() + searchView.getHeight() <= 0) {
            searchView.setVisibility(View.GONE);
        }
        // load the next page when scrolled to the end of a full page
        if (firstVisibleItem != 0
                && (firstVisibleItem + visibleItemCount == totalItemCount)
                && (totalItemCount - all.getHeaderViewsCount() > 0)
                && !now.isLoad && !now.mHasShowNoMore && now.adapter != null
                && (now.adapter.getCount() % 20) == 0) {
            // For example, 40 rows pass the modulo check and load the next page, while 35 rows
            // mean a short last page and stop.
            Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
            load();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Pull-to-refresh: re-enables search, bypasses the cache with flag 1001, and reloads from
     * cursor 0.
     */
    @Override
    public void onRefresh() {
        setCanSearch(true);
        now.mActionFlag = 1001;
        now.id = 0;
        now.mHasShowNoMore = false;
        load();
    }

    @Override
    public void onCacheLoader(int count) {
        if (ad.hasAD()) {
            ad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Consumes long clicks with no action, so they do not also count as a normal click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        return true;
    }

    /**
     * JSON request to the prize-apply path carrying user_id and game_id; a put failure is printed
     * and the partly filled object is still returned.
     */
    class ApplyPrizeRequest extends JSONRequest {
        String user_id, game_id;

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
}
