/*
 * Shows a pull-to-refresh, paged list of the current user's games. All query and paging state
 * lives in one SearchValue, `now`. load() turns it into a RequestGames and sends it through Load.
 * mCallback parses the JSON reply and hands the games to setAdapter, which records the last game's
 * id as the cursor for the next page. Refresh, search and the radio filter reset that cursor and
 * the no-more flag before loading, while onScroll fetches the next page when the list end is
 * reached.
 */
package com.eldarix.happypingpang.android.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.BigImageActivity;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.UpdateApp;
import com.eldarix.happypingpang.android.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.activities.utils.NaviHelper;
import com.eldarix.happypingpang.android.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.android.adapter.GameAdapter;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.NaviOnClickListener;
import com.eldarix.happypingpang.android.business.RequestGames;
import com.eldarix.happypingpang.android.utils.GlobalBataUtil;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NetworkHelper;
import com.eldarix.happypingpang.android.widget.ADViewPage;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesActivity extends Activity implements View.OnClickListener,
		SearchView.OnSearchListener, AbsListView.OnScrollListener, PullListView.OnRefreshListener,
		ADViewPage.onCacheLoaderListener, AdapterView.OnItemLongClickListener,
		RTPullListView.OnRefreshListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "GamesActivity";
	private Load mLoad;
	private CitySelectActivity.City serverCity;
	private ProgressDialog mProgressDialog;
	private LocationClient mLocClient;
	private RadioGroup myGame;
	private ADViewPage ad;
	private RTPullListView all;
	private NaviHelper naviHelper;
	private boolean hasShowed = false;
	/**
	 * The only SearchValue here; its isAll is false, so load() sends myType rather than any city
	 * or location filter.
	 */
	private SearchValue myGames = new SearchValue("/external/games/myGames",
			false);
	/**
	 * Never reassigned, so every handler reads and changes this single query state.
	 */
	private SearchValue now = myGames;

	/**
	 * Runs when a request finishes. It parses the "data" array into games, stops paging on an
	 * empty page and shows the no-result dialog only for a failed first page.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String result) {
			getString(R.string.last_updated, DateFormat.format(
					"yyyy年MM月dd日 kk:mm", new Date()));
			// Done before the success check so the pull header and the isLoad guard reset on
			// failure too; otherwise onScroll would never fetch again.
			all.onRefreshComplete();
			now.isLoad = false;

			if (ifSuccess) {

				List<Game> gameList = new ArrayList<Game>();

				try {
					JSONObject res = new JSONObject(result);
					JSONArray gameArray = res.getJSONArray("data");
					// A non-null "ditstrict" object replaces the shared static
					// CitySelectActivity.select with the server's district code, parent code and
					// name.
					if (!res.isNull("ditstrict")) {
						JSONObject dis = res.getJSONObject("ditstrict");
						CitySelectActivity.City c = new CitySelectActivity.City();
						c.region = dis.getString("code");
						c.state = dis.getString("parent_code");
						c.name = dis.getString("district");
						CitySelectActivity.select = c;
					}
					int size = gameArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonGame = gameArray.optJSONObject(i);
						Game game = Game.createFromJson(jsonGame);
						gameList.add(game);
					}

				} catch (JSONException e) {
					LocalLog.e(TAG, "parse game list error", e);
					// A parse error still passes any games parsed before it to setAdapter, but the
					// reply counts as a failure.
					ifSuccess = false;
				}

				// An empty page sets mHasShowNoMore so scrolling stops requesting more; setAdapter
				// still runs so a first page clears the old rows.
				if (gameList == null || gameList.size() == 0) {
					now.mHasShowNoMore = true;
					ifSuccess = false;
				}
				setAdapter(gameList);
			}
			// Only a failure at cursor 0 shows the dialog. For example, a next-page request with
			// id 517 that returns nothing just stops paging silently.
			if (!ifSuccess && now.id == 0) {
				now.mHasShowNoMore = true;
				NoResultDialogHelper.show(GamesActivity.this);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// showBig is a public static flag; when set, the first image name from GlobalBataUtil
		// opens full screen once, and clearing the flag stops later resumes from reopening it.
		if (showBig) {
			Intent intent = new Intent(this, BigImageActivity.class);
			intent.putExtra("name", GlobalBataUtil.getFirstIMGStr(this));
			startActivity(intent);
			showBig = false;
		}
	}

	/**
	 * Loads at once unless the navigation view is showing; then the load waits for a navigation
	 * click that leaves that view hidden.
	 */
	public void showContent() {
		naviHelper = new NaviHelper(this, "GamesActivity");
		naviHelper.addClickListener(new NaviOnClickListener() {

			@Override
			public void onClick() {
				if (!naviHelper.ifNaviViewShow()) {
					load();
				}
			}
		});
		if (!naviHelper.ifNaviViewShow()) {
			load();
		}
	}

	public static boolean showBig = false;

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_games);
		findViewById(R.id.title_menu_layout).setVisibility(View.VISIBLE);
		all = (RTPullListView) findViewById(R.id.all);
		
		findViewById(R.id.title_back).setOnClickListener(this);
		all.setonRefreshListener(this);
		initHeadView();
		findViewById(R.id.my_search).setVisibility(View.VISIBLE);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		// Binds the still-empty games list so the ListView has an adapter before the first reply
		// arrives.
		now.adapter = new GameAdapter(this, now.games);
		all.setAdapter(now.adapter);
		all.setOnScrollListener(this);
		myGame = (RadioGroup) findViewById(R.id.my_search);
		myGame.setOnCheckedChangeListener(this);
		all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows, so subtracting the header count gives the game
				// index; taps on headers give a negative index and are ignored.
				int i = position - all.getHeaderViewsCount();
				if (i >= 0) {
					// With headers present the ListView wraps the adapter in
					// HeaderViewListAdapter, so GameAdapter must be unwrapped to look up the game.
					HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent
							.getAdapter();
					final Game game = (Game) ((GameAdapter) adapter.getWrappedAdapter())
							.getItem(i);
					Bundle bundle = new Bundle();
					game.toBundle(bundle, "game");
					Intent detailIntent = new Intent(GamesActivity.this,
							GameDetailActivity.class);
					detailIntent.putExtras(bundle);
					startActivity(detailIntent);
				}
			}
		});
		if (NetworkHelper.isNetworkConnected(this)) {
			UpdateApp.autoCheckVersion(this);
		}
		showContent();

	}

	private void initHeadView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_search:
			all.setOnScrollListener(null);
			all.setOnScrollListener(this);
			break;

		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSearch(String key) {
		// Starts the search from the first page; 1002 shows the progress dialog but still allows
		// cached replies.
		now.mActionFlag = 1002;
		now.key = key;
		now.id = 0;
		now.mHasShowNoMore = false;
		MobclickAgent.onEvent(this, "EVENT_SEARCH_ALL_GAMES");
		load();
	}

	private void load() {
		hasShowed = true;

		// The request uses now.id as the paging cursor (0 for the first page); isLoad stays true
		// until mCallback runs.
		RequestGames request = new RequestGames(now.url);
		// 1001: pull to refresh, bypasses the cache
		if (now.mActionFlag == 1001) {
			request.setUserCache(false);
		} else {
			request.setUserCache(true);
		}



			// City filters apply only to an all-games query with no myType. A selected city comes
			// first; if serverCity is null, device coordinates are sent, with a latitude of -1
			// sending none; otherwise serverCity's codes are sent.
			if (TextUtils.isEmpty(now.myType) && now.isAll) {
				request.mOption = now.type;
				request.status = now.state;
				if (GlobalBataUtil.getSelectCity(this) != null) {
					request.cityCode = CitySelectActivity.select.region;
					request.stateCode = CitySelectActivity.select.state;
				} else  if (serverCity == null) {
					if (HppActivity.latitude != -1) {
						request.mLatitude = HppActivity.latitude;
						request.mLongitude = HppActivity.longitude;
					} 
				} else {
					request.cityCode = serverCity.region;
					request.stateCode = serverCity.state;
				}
			}else {
				request.mType = now.myType;
			}
		request.mUserId = SportsApp.mAppInstance.getUserId();
		request.mSearchKeyWords = now.key;
		request.id = now.id;
		if (TextUtils.equals(now.url, "/external/games/myGames")) {
			
		}  else {
			if (GlobalBataUtil.getSelectCity(this) == null) {
				System.out.println(TextUtils
						.isEmpty(request.mSearchKeyWords));
				System.out.println(TextUtils.equals(
						"open", request.status));
				System.out.println(TextUtils.equals("all",
						request.mOption));
		
			}
		}
		// Flags 1001 and 1002 show the progress dialog; any other flag hides it.
		if (now.mActionFlag == 1002
				|| now.mActionFlag == 1001) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		// Set just before sending so onScroll cannot start an overlapping page load.
		now.isLoad = true;
		mLoad.load(request, mCallback);
	}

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
	 * Merges a parsed page into now.games. A first page (id 0) clears the list and binds a fresh
	 * adapter, and an empty 1002 reply adds nothing. The cursor then becomes the last game's id,
	 * so a page ending with game 517 makes the next request send id 517; an empty list resets it
	 * to 0.
	 */
	private void setAdapter(List<Game> list) {
		if (now.id == 0) {
			now.games.clear();
		}
		if (now.mActionFlag != 1002
				|| (list != null && list.size() != 0)) {
			now.games.addAll(list);
			if (now.id == 0 || now.adapter == null) {
				now.adapter = new GameAdapter(this, now.games);
				all.setAdapter(now.adapter);
			}
		}
		if (now.games != null && now.games.size() != 0) {
			now.id = now.games.get(now.games.size() - 1).id;
		} else {
			now.id = 0;
		}
		now.adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Requires the last row to be visible, the list to be scrolled off the top, and at least
		// one non-header row.
		if (firstVisibleItem != 0
				&& visibleItemCount + firstVisibleItem == totalItemCount
				&& ((totalItemCount - all.getHeaderViewsCount()) > 0)) {
			// a full page of 20 means there may be more to load
			if (!now.isLoad && !now.mHasShowNoMore && now.adapter != null
					&& (now.adapter.getCount() % 20 == 0)) {
				// For example, 40 loaded games gives 40 % 20 == 0 and requests the next page,
				// while 35 means the last page was short and nothing is requested.
				Toast.makeText(this, R.string.load_next_page,
						Toast.LENGTH_SHORT).show();
				load();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from the first page with 1001, which makes load() bypass the
		// request cache.
		now.mActionFlag = 1001;
		now.id = 0;
		now.mHasShowNoMore = false;
		load();
	}

	@Override
	public void onCacheLoader(int size) {
		if (ad.hasAD()) {
			ad.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes long presses with no further action.
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// my_apply selects enrolled games and my_opp created games. Any checked id still reloads
		// the first page with 1002, and an unknown id keeps the previous myType.
		switch (group.getId()) {
		case R.id.my_search:
			switch (checkedId) {
			case R.id.my_apply:
				now.myType = "enrolled";
				MobclickAgent.onEvent(this, "Button_my_apply");
				break;
			case R.id.my_opp:
				now.myType = "created";
				MobclickAgent.onEvent(this, "Button_my_opp");
				break;
			default:
				break;
			}
			now.mActionFlag = 1002;
			now.id = 0;
			now.mHasShowNoMore = false;
			load();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds one query and its paged results: key is the search text, id is the last loaded game
	 * id, isLoad blocks overlapping loads, and mHasShowNoMore stops paging. mActionFlag starts at
	 * 1001, so the first load skips the cache.
	 */
	class SearchValue {
		String key;
		boolean isLoad = false;
		String type = "all";
		String state;
		String url;
		boolean isAll;
		int useId = -1;
		int id;
		GameAdapter adapter;
		String myType = "enrolled";
		boolean mHasShowNoMore;
		int mActionFlag = 1001;
		List<Game> games = new ArrayList<Game>();

		SearchValue(String url, boolean isAll) {
			this.url = url;
			this.isAll = isAll;
		}
	}
}
