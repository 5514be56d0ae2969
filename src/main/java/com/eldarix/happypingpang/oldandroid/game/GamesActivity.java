/*
 * Shows the signed-in user's games list, filtered by the radio group into games they enrolled in
 * or organised, and pages through it with a pull-to-refresh list. All query state lives in the
 * SearchValue held by now: each trigger (first show, pull refresh, filter change, search,
 * scrolling to the end) first sets its action flag, cursor and page, then calls load(). load()
 * turns that state into a RequestGames request, and mCallback parses the reply and passes the
 * games to setAdapter(), which replaces or extends the list. The isLoad and mHasShowNoMore flags
 * on now stop onScroll from asking for more while a request is running or after an empty page.
 */
package com.eldarix.happypingpang.oldandroid.game;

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
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.business.UpdateApp;
import com.eldarix.happypingpang.oldandroid.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameFastContestActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.NoResultDialogHelper;
import com.eldarix.happypingpang.oldandroid.adapter.GameAdapter;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.RequestGames;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesActivity extends Activity implements View.OnClickListener,
		SearchView.OnSearchListener, AbsListView.OnScrollListener,
		PullListView.OnRefreshListener, ADViewPage.onCacheLoaderListener,
		AdapterView.OnItemLongClickListener,
		RTPullListView.OnRefreshListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "GamesActivity";

	private RTPullListView all;

	private CitySelectActivity.City serverCity;

	private LocationClient mLocClient;

	public static boolean showBig;

	private boolean hasShowed = false;

	private ADViewPage ad;
	private ProgressDialog mProgressDialog;
	private Load mLoad;

	private NaviHelper naviHelper;
	private RadioGroup myGame;

	/**
	 * The only SearchValue; it has isAll false, so load() sends its myType rather than the city or
	 * location filters.
	 */
	private SearchValue myGames = new SearchValue("/external/games/myGames", false);
	private SearchValue now = myGames;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("GamesActivity");
	}

	/**
	 * Loads only when the navigation view is not showing. The listener repeats the same check each
	 * time the navigation view reports a click, so the first load can happen later.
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

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("GamesActivity");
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
		findViewById(R.id.game_create).setVisibility(View.GONE);

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		// The adapter is bound to now.games before any data arrives, so the list and onScroll's
		// adapter check have something to work with from the start.
		now.adapter = new GameAdapter(this, now.games);
		all.setAdapter(now.adapter);
		all.setOnScrollListener(this);

		myGame = (RadioGroup) findViewById(R.id.my_search);
		myGame.setOnCheckedChangeListener(this);
		all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header rows, so they are shifted to adapter positions and
				// taps on a header are ignored.
				position = position - all.getHeaderViewsCount();
				if (position < 0) {
					return;
				}

				// Assumes the list wraps GameAdapter in a HeaderViewListAdapter, which ListView
				// does once headers are present.
				Game g = (Game) ((GameAdapter) ((HeaderViewListAdapter) parent
						.getAdapter()).getWrappedAdapter())
						.getItem(position);
				Bundle b = new Bundle();
				g.toBundle(b, "game");
				// Fast games open GameFastContestActivity with the id added as a string under
				// "game_id". All other games go to GameDetailActivity with only the bundled game.
				if (g.isFastGame()) {
					b.putString("game_id", "" + g.id);
					GameFastContestActivity.launchGameFastContestActivity(
							GamesActivity.this, b, g.category);
				} else {
					Intent intent = new Intent(GamesActivity.this,
							GameDetailActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}

			}
		});
		// The version check runs only when a network connection is present.
		if (NetworkHelper.isNetworkConnected(GamesActivity.this))
			UpdateApp.autoCheckVersion(this);

		showContent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_search) {
			all.setOnScrollListener(null);
			all.setOnScrollListener(this);
		} else if (id == R.id.title_back) {
			finish();
		}
	}

	@Override
	public void onSearch(String key) {
		now.mActionFlag = 1002;
		now.key = key;
		// Setting id to 0 is enough to make setAdapter clear the old results, even though page is
		// not reset here.
		now.id = 0;
		now.mHasShowNoMore = false;
		MobclickAgent.onEvent(this, "2035");
		load();
	}

	/**
	 * Flag 1001 (pull refresh) skips the request cache and shows the progress dialog. Flag 1002
	 * (search or filter change) uses the cache and shows the dialog. Any other value, such as 1000
	 * from paging, uses the cache and hides the dialog.
	 */
	private void load() {
		hasShowed = true;
		RequestGames games = new RequestGames(now.url);

		if (now.mActionFlag == 1001) {
			games.setUserCache(false);
		} else {
			games.setUserCache(true);
		}
		// City and location filters are sent only for an "all" list with no myType. A chosen city
		// wins, then the server-reported city, then the last known coordinates, where -1 means no
		// fix.
		if (TextUtils.isEmpty(now.myType) && now.isAll) {
			games.mOption = now.type;
			games.status = now.state;
			if (GlobalBataUtil.getSelectCity(this) != null) {
				games.cityCode = CitySelectActivity.select.region;
				games.stateCode = CitySelectActivity.select.state;
			} else {
				if (serverCity != null) {
					games.cityCode = serverCity.region;
					games.stateCode = serverCity.state;
				} else if (HppActivity.latitude != -1) {
					games.mLatitude = HppActivity.latitude;
					games.mLongitude = HppActivity.longitude;
				}
			}
		} else {
			games.mType = now.myType;
		}
		games.mUserId = SportsApp.mAppInstance.getUserId();
		games.mSearchKeyWords = now.key;
		// id carries the last shown game's id as a cursor, and page counts the pages loaded since
		// the last reset.
		games.id = now.id;
		games.page = now.page;
		if (!TextUtils.equals(now.url, "/external/games/myGames")
				&& GlobalBataUtil.getSelectCity(this) == null) {
			System.out.println(TextUtils.isEmpty(games.mSearchKeyWords));
			System.out.println(TextUtils.equals("open", games.status));
			System.out.println(TextUtils.equals("all", games.mOption));
		}

		if (now.mActionFlag == 1002
				|| now.mActionFlag == 1001) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		now.isLoad = true;

		mLoad.load(games, mCallback);
	}

	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean success, String result) {

			String label = getString(
					R.string.last_updated,
					DateFormat.format("yyyy年MM月dd日 kk:mm",
							new Date()));

			all.onRefreshComplete();
			now.isLoad = false;
			if (success) {
				List<Game> games = new ArrayList<Game>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray arr = jsonObject.getJSONArray("data");
					// When the reply has a "ditstrict" object, it overwrites the app-wide selected
					// city in CitySelectActivity.select with that code, parent code and name.
					if(!jsonObject.isNull("ditstrict")){
						JSONObject realCity = jsonObject.getJSONObject("ditstrict");
						CitySelectActivity.City city = new CitySelectActivity.City();
						city.region = realCity.getString("code");
						city.state = realCity.getString("parent_code");
						city.name = realCity.getString("district");
						CitySelectActivity.select = city;
					}
					int al = arr.length();
					for (int i = 0; i < al; i++) {
						games.add(Game.createFromJson(arr.optJSONObject(i)));
					}
				} catch (JSONException e) {
					LocalLog.e(TAG, "parse game list error", e);
					success = false;
				}
				// An empty page sets mHasShowNoMore so paging stops. It also marks the result as
				// failed so the no-result check below can run.
				if (games.size() == 0) {
					now.mHasShowNoMore = true;
					success = false;
				}
				setAdapter(games);
			}
			// The no-result dialog appears only for a first page, meaning id or page is 0. For
			// example, an empty reply to page 3 with id 57 just stops paging without a dialog.
			if (!success && (now.id == 0 || now.page == 0)) {
				now.mHasShowNoMore = true;
				NoResultDialogHelper.show(GamesActivity.this);
			}
		}

	};

	private void autoLogin() {
		LocalLog.i(TAG, "*** autoLogin begin");
		SportsApp.mAppInstance.autoLogin(new AccountHelper.ILoginBack() {
			@Override
			public void loginBack(String msg) {
				LocalLog.i(TAG, "auto login success");
			}
		});
	}

	/**
	 * A first page (id or page 0) replaces now.games, and later pages append to it. Afterwards id
	 * is moved to the last game's id, or back to 0 when the list is empty, so the next page
	 * request continues after the last item shown.
	 */
	private void setAdapter(List<Game> games) {
		if ((now.id == 0 || now.page == 0)) {
			now.games.clear();
		}
		// A search that returned nothing leaves the list untouched
		if (now.mActionFlag != 1002
				|| (games != null && games.size() != 0)) {
			now.games.addAll(games);
			if (now.id == 0 || now.adapter == null) {
				now.adapter = new GameAdapter(this, now.games);
				all.setAdapter(now.adapter);
			}
		}
		if (now.games == null || now.games.size() == 0) {
			now.id = 0;
		} else {
			now.id = now.games.get(now.games.size() - 1).id;
		}

		now.adapter.notifyDataSetChanged();
	}

	/**
	 * Query and paging state for one list: endpoint, filters, search key, cursor id, page, the
	 * action flag that load() reads, the in-flight and no-more flags, plus the games and the
	 * adapter that shows them.
	 */
	class SearchValue {
		boolean isLoad = false;
		String type = "all";
		int useId = -1;
		String state;
		String key;
		int id;
		String url;
		String myType = "enrolled";
		int page;
		int mActionFlag = 1001;
		boolean mHasShowNoMore;
		GameAdapter adapter;
		boolean isAll;
		List<Game> games = new ArrayList<Game>();

		SearchValue(String url, boolean isAll) {
			this.url = url;
			this.isAll = isAll;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging is checked only once the list has scrolled off its top row, and only when the
		// last row is visible and the list holds at least one non-header row.
		if (firstVisibleItem == 0)
			return;
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& (totalItemCount - all.getHeaderViewsCount()) > 0) {
			// A next page is requested only when the adapter count is a multiple of 20, so a short
			// page means the end. For example, 40 rows leads to page++ and a load; 35 rows does
			// not.
			if (!now.isLoad && !now.mHasShowNoMore && now.adapter != null
					&& now.adapter.getCount() % 20 == 0) {
				Toast.makeText(this, R.string.load_next_page, Toast.LENGTH_SHORT).show();
				now.mActionFlag = 1000;
				now.page++;
				load();
			}
		}
	}

	

	/**
	 * A pull refresh resets the cursor and the page, then reloads with flag 1001, which skips the
	 * cache.
	 */
	@Override
	public void onRefresh() {
		now.mActionFlag = 1001;
		now.id = 0;
		now.page = 0;
		now.mHasShowNoMore = false;
		load();

	}

	private void initHeadView() {

	}

	@Override
	public void onCacheLoader(int size) {
		if (ad.hasAD())
			ad.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup g, int id) {
		// The my_apply button selects "enrolled" games and my_opp selects "created" games. Either
		// choice resets the cursor, page and no-more flag, then reloads with flag 1002.
		if (g.getId() == R.id.my_search) {
			if (id == R.id.my_apply) {
				now.myType = "enrolled";
				MobclickAgent.onEvent(this, "2057","我报名的");
			} else if (id == R.id.my_opp) {
				now.myType = "created";
				MobclickAgent.onEvent(this, "2057","我组织的");
			}
			now.mActionFlag = 1002;
			now.id = 0;
			now.page = 0;
			now.mHasShowNoMore = false;
			load();
		}
	}
}
