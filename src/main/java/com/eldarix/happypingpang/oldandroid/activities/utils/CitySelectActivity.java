/*
 * Lets the user pick a city or region from a sectioned list with pinned headers, then stores the
 * pick in the static select field and persists it before finishing. onCreate starts a server
 * request. Its callback builds a '#' block of fixed and server-supplied hot regions, appends
 * districts read from a local SQLite table and sorted by pinyin initial, builds the letter-to-row
 * map used by the side index, and installs the adapter. Typing in the search box swaps in a
 * filtered list built from a second copy of the districts. The letter bar and scroll overlay work
 * only while the box is empty, and rows with an empty state act as non-clickable section headers.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDBManager;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {
	private static String TAG = "CitySelectActivity";
	/**
	 * Static, so the choice outlives this activity. It is filled from saved settings when empty,
	 * and written and persisted on item click or submit.
	 */
	public static City select;
	/**
	 * Snapshot of the selection taken in onCreate. getView marks the row whose region matches it,
	 * and submit saves it.
	 */
	private City now;
	private TitleBarView title;
	private PinnedHeaderListView citysView;
	private SectionListAdapter<BaseAdapter> citysAdapter;
	private TextView tv_show;
	private LinearLayout layoutIndex;
	/**
	 * Labels of the side index bar, in the order the gap-filling loop in the load callback walks
	 * them.
	 */
	private String[] indexStr = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Maps an index label to its row in all. It is static, so it is shared across instances and
	 * overwritten by each load.
	 */
	private static HashMap<String, Integer> selector = new HashMap<String, Integer>();
	/**
	 * Full alphabetical list shown while the search box is empty; onScroll reads overlay letters
	 * from it.
	 */
	private List<City> all = new ArrayList<City>();
	private EditText edit_search;
	/**
	 * Separate City copies of the districts with section set to the search label, filtered by
	 * afterTextChanged. They are kept apart because sort rewrites the section of the objects
	 * placed in all.
	 */
	private List<City> data =new ArrayList<City>();
	private Load mLoad;
	private TextView city_now;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(this);
		title = (TitleBarView) findViewById(R.id.titlebar);
		title.setTitle("城市地区");
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		getIndexView();
		title.setCancel(R.drawable.btn_back, this);
		city_now = (TextView)findViewById(R.id.city_now);
		citysView = (PinnedHeaderListView) findViewById(R.id.citys);
		citysView.setOnItemClickListener(this);
		// Falls back to the saved selection only while the static field is still empty.
		if (select == null) {
			select = GlobalBataUtil.getSelectCity(this);
		}
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.GONE);
		now = select;
		if (now != null) {
			city_now.setText("当前选择："+select.name);
		}else {
			city_now.setVisibility(View.GONE);
		}
		// Shows a non-cancelable progress dialog with no toast while the hot-region request runs;
		// the list stays empty until the callback below fills it.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		mLoad.load(new CityRequest(), new ICallback() {
			@Override
			public void callback(boolean success, String result) {
				Log.i("ddd", "---" + result);
				try {
					JSONObject obj = new JSONObject(result);
					// This header row has no state, so getView renders it as a section title and
					// onItemClick ignores it. The entries after it carry state 0 and a fixed
					// region code, all in the '#' block.
					City r = new City();
					r.name = "热门城市";
					r.section = "热门城市";
					r.firstLetter = "#";
					all.add(r);
					City lazy = new City();
					lazy.name = "全国";
					lazy.firstLetter = "#";
					lazy.section = "热门城市";
					lazy.region = "0";
					lazy.state = "0";
					all.add(lazy);
					City huadong = new City();
					huadong.name = "华东";
					huadong.firstLetter = "#";
					huadong.section = "热门城市";
					huadong.region = "100001";
					huadong.state = "0";
					all.add(huadong);
					City huabei = new City();
					huabei.name = "华北";
					huabei.firstLetter = "#";
					huabei.section = "热门城市";
					huabei.region = "100002";
					huabei.state = "0";
					all.add(huabei);
					City huanan = new City();
					huanan.name = "华南";
					huanan.firstLetter = "#";
					huanan.section = "热门城市";
					huanan.region = "100003";
					huanan.state = "0";
					all.add(huanan);
					City dongbei = new City();
					dongbei.name = "东北";
					dongbei.firstLetter = "#";
					dongbei.section = "热门城市";
					dongbei.region = "100004";
					dongbei.state = "0";
					all.add(dongbei);
					City xibu = new City();
					xibu.name = "西部";
					xibu.firstLetter = "#";
					xibu.section = "热门城市";
					xibu.region = "100005";
					xibu.state = "0";
					all.add(xibu);
					// A response without this key leaves just the fixed entries; each region that
					// is present is forced into the '#' block.
					JSONArray rs = obj.optJSONArray("regions");
					if (rs != null) {
						for (int i = 0; i < rs.length(); i++) {
							City city = City.fromJson(rs.getJSONObject(i));
							city.section = "热门城市";
							city.firstLetter = "#";
							all.add(city);
						}
					}
					List<City> cityHot =new ArrayList<City>();
					long start = System.currentTimeMillis();
					// 从本地数据库读取省市列表
					DialogCityDBManager dbManager = new DialogCityDBManager(
							CitySelectActivity.this);
					dbManager.openDatabase();
					SQLiteDatabase mSQLiteDatabase = dbManager.getDatabase();
					String before = null;
					// Matches rows whose parent is '1', or any two characters followed by 0000.
					// Each row becomes two City objects.
					Cursor cursor = mSQLiteDatabase.rawQuery(
							"SELECT * FROM districts  where parent == '1' or parent like '__0000'", null);
					while (cursor.moveToNext()) {
						City city =new City();
						city.name = cursor.getString(cursor.getColumnIndex("district"));
						city.games =0;
						city.region = cursor.getString(cursor.getColumnIndex("code"));
						city.state = cursor.getString(cursor.getColumnIndex("parent"));
						
						// Sets firstLetter for sorting; this object goes only to the alphabetical
						// list.
						setFirstLetter(city);
						cityHot.add(city);
						
						City cityall =new City();
						cityall.name = cursor.getString(cursor.getColumnIndex("district"));
						cityall.games =0;
						cityall.region = cursor.getString(cursor.getColumnIndex("code"));
						cityall.state = cursor.getString(cursor.getColumnIndex("parent"));
						cityall.section = "搜索结果";
						
						setFirstLetter(cityall);
						data.add(cityall);
					}
					LocalLog.d(TAG, "查询时间：" + (System.currentTimeMillis() - start));
					start = System.currentTimeMillis();
					// sort inserts a letter header row before each run, so these rows follow the
					// '#' block.
					all.addAll(sort(cityHot));
					LocalLog.d(TAG, "排序时间：" + (System.currentTimeMillis() - start));
					
					// Records the row where each run of equal firstLetter begins. Header rows from
					// sort carry no firstLetter, so a letter maps to its first city row rather
					// than to its header.
					for (int i = 0; i < all.size(); i++) {
						City city = all.get(i);
						if (!TextUtils.equals(before, city.firstLetter)) {
							selector.put(city.firstLetter, i);
							before = city.firstLetter;
						}
					}
					
					// '#' always points at the top row, the hot-region header.
					selector.put("#", 0);

					// A label with no row takes the row of the next label that has one. For
					// example, with D and E absent and F at row 40, both D and E map to 40.
					List<String> lostIndexString = new ArrayList<String>();
					for (int i = 0; i < indexStr.length; i++) {
						if (!selector.containsKey(indexStr[i])) {
							lostIndexString.add(indexStr[i]);
							continue;
						} else {
							for (int j = 0; j < lostIndexString.size(); j++) {
								selector.put(lostIndexString.get(j), selector.get(indexStr[i]));
							}
							lostIndexString.clear();
						}
					}
					// Labels missing at the end of the bar fall back to the last label present:
					// with X, Y and Z missing, the index is 27 - 3 - 1 = 23, which is W.
					for (int i = 0; i < lostIndexString.size(); i++) {
						selector.put(lostIndexString.get(i), selector.get(indexStr[indexStr.length - lostIndexString.size() - 1]));
					}

					// The section adapter is set as the list's scroll listener and given this
					// activity through its onScrollListener field, which the overlay logic below
					// relies on.
					citysAdapter = new SectionListAdapter<BaseAdapter>(CitySelectActivity.this, new CityAdapter(all, CitySelectActivity.this));
					citysView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.city_header, citysView, false));
					citysView.setAdapter(citysAdapter);
					citysView.setOnScrollListener(citysAdapter);
					citysAdapter.onScrollListener =CitySelectActivity.this;
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(CitySelectActivity.this, "很抱歉，城市列表获取失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Takes the first pinyin reading of the name's first character and keeps its upper-cased
	 * initial; a reading of bei3 gives B. If the character has no reading, firstLetter is left
	 * unchanged.
	 */
	private void setFirstLetter(City city) {
		String[] py = PinyinHelper.toHanyuPinyinStringArray(city.name.charAt(0));
		if (py != null && py.length != 0) {
			city.firstLetter = py[0].substring(0, 1).toUpperCase();
		}
	}

	/**
	 * Adds one TextView per label with zero height and weight 1, so the 27 labels share the bar
	 * height evenly. It then handles touches on the whole bar.
	 */
	public void getIndexView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		params.weight = 1.0f;
		for (int i = 0; i < indexStr.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
		}

		layoutIndex.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getRawY();
				float x = event.getRawX();
				String selKey = null;
				for (int i = 0; i < layoutIndex.getChildCount(); i++) {
					View view = layoutIndex.getChildAt(i);
					Rect r = new Rect();
					view.getGlobalVisibleRect(r);
					if (r.contains((int) x, (int) y)) {
						selKey = ((TextView) view).getText().toString();
					}
				}

				if (TextUtils.isEmpty(selKey)) {
					return false;
				}

				// Adds the list's header view count so the target row lands at the top.
				if (selector.containsKey(selKey)) {
					int position = selector.get(selKey);
					if (citysView.getHeaderViewsCount() > 0) {
						citysView.setSelectionFromTop(position + citysView.getHeaderViewsCount(), 0);
					} else {
						citysView.setSelectionFromTop(position, 0);
					}
					tv_show.setVisibility(View.VISIBLE);
					tv_show.setText(selKey);
				}

				// The bar darkens on press and turns transparent on release, when the letter
				// overlay is also hidden.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
						tv_show.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Sorts by initial with Collections.sort, which is stable, so cities sharing a letter keep
	 * their query order. Cities with an empty firstLetter are skipped by the loop. Each new letter
	 * gets a state-less header row named after it, and every city's section is set to its letter;
	 * A, A, B becomes header A, A, A, header B, B.
	 */
	private List<City> sort(List<City> data) {
		Collections.sort(data, new PinyinSimpleComparator());
		List<City> result = new ArrayList<City>();
		String before = null;
		for (int i = 0; i < data.size(); i++) {
			City city = data.get(i);
			if (!TextUtils.isEmpty(city.firstLetter)) {
				if (TextUtils.equals(city.firstLetter, before)) {
					city.section = city.firstLetter;
					result.add(city);
				} else {
					City r = new City();
					r.name = city.firstLetter;
					r.section = city.firstLetter;
					result.add(r);

					city.section = city.firstLetter;
					result.add(city);
					before = city.firstLetter;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			// Submit re-saves the selection captured when the screen opened.
			case R.id.submit:
				select = now;
				GlobalBataUtil.saveSelectCity(this, select);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getView tags only city rows and gives header rows a null tag, so only a row with a state
		// ends the screen.
		City city = (City) view.getTag();
		if (city != null && !TextUtils.isEmpty(city.state)) {
			select = city;
			GlobalBataUtil.saveSelectCity(this, select);
			finish();
		}
	}

	/**
	 * Both row kinds share one layout, and getView toggles which of its two TextViews is visible.
	 * The section callbacks from the wrapper are left empty.
	 */
	class CityAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
		private List<City> citys;
		private Context context;

		CityAdapter(List<City> citys, Context context) {
			this.citys = citys;
			this.context = context;
		}

		@Override
		public void ifFirstPositionInSection(View convertView, int position, boolean firstInSection) {
	
		}
		@Override
		public void ifLastPositionInSection(View convertView, int position, boolean lastInSection) {
		
		}
		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public City getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.city_value, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			TextView header = (TextView) convertView.findViewById(R.id.header);
			City city = getItem(position);
			// An empty state marks a header row.
			if (TextUtils.isEmpty(city.state)) {
				tv.setVisibility(View.GONE);
				header.setVisibility(View.VISIBLE);
				header.setText(city.name);
				convertView.setTag(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				header.setVisibility(View.GONE);
				tv.setText(city.name);
				// The checkmark goes on the row whose region equals the snapshot in now, and the
				// else branch clears it from recycled views.
				if (now != null && TextUtils.equals(city.region, now.region)) {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);
				} else {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				convertView.setTag(city);
			}
			return convertView;
		}
	}

	public static class City extends SectionListItem {
		public String name;
		public String region;
		public String state;
		public int games;
		public String firstLetter;

		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof City) {
				City city = (City) o;
				if (TextUtils.equals(city.region, region) && TextUtils.equals(city.state, state)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Reads games from the count string under key 0, where empty or '0' gives 0. It reads
		 * state and region from the Game object. A missing key or a non-numeric count throws to
		 * the caller.
		 */
		public static City fromJson(JSONObject obj) throws Exception {
			City r = new City();
			String countString = obj.getJSONObject("0").getString("count");
			if (TextUtils.isEmpty(countString)||TextUtils.equals(countString, "0")) {
				r.games =0;
			}else {
				r.games = Integer.parseInt(countString);
			}
			r.state = obj.getJSONObject("Game").getString("state");
			r.region = obj.getJSONObject("Game").getString("region");
			r.name = obj.getJSONObject("0").getString("district");
			return r;
		}

		/**
		 * Stores only name, region and state, and returns null if building the JSON fails.
		 */
		public static String toJson(City city) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("name", city.name);
				obj.put("region", city.region);
				obj.put("state", city.state);
				return obj.toString();
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Reverses toJson. It returns null on malformed JSON or when any of the three keys is
		 * missing.
		 */
		public static City toCity(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				City r = new City();
				r.name = obj.getString("name");
				r.region = obj.getString("region");
				r.state = obj.getString("state");
				return r;
			} catch (Exception e) {
			}
			return null;
		}
	}

	public class CityRequest extends JSONRequest {
		public int userId;

		public CityRequest() {
			this.setmRequestPath("/external/games/getHotRegions");
		}

		@Override
		public JSONObject requestData() {
			JSONObject obj = new JSONObject();
			try {
				if (SportsApp.mAppInstance.getUserId() != -1) {
					obj.put("userId", SportsApp.mAppInstance.getUserId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			SectionListAdapter<BaseAdapter> adapter =new SectionListAdapter<BaseAdapter>(this, new CityAdapter(all, this));
			citysView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.city_header, citysView, false));
			citysView.setAdapter(adapter);
			adapter.onScrollListener =this;
			citysView.setOnScrollListener(adapter);
		}else {
			List<City> data_search =new ArrayList<City>();
			City csearch = new City();
			csearch.name = "搜索结果";
			data_search.add(csearch);
			for (City i : data) {
				if (i.name.contains(s.toString())) {
					data_search.add(i);
				}
			}
			citysAdapter =new SectionListAdapter<BaseAdapter>(this, new CityAdapter(data_search, this));
			citysView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.city_header, citysView, false));
			citysView.setAdapter(citysAdapter);
			citysView.setOnScrollListener(citysAdapter);
			citysAdapter.onScrollListener =this;
		}
		if (s.length() ==0) {
			layoutIndex.setVisibility(View.VISIBLE);
		}else {
			layoutIndex.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * Set while the list scrolls with an empty search box; it lets onScroll update the overlay
	 * letter.
	 */
	boolean needScrollShow;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than 0 (idle) shows the overlay, but only for the unfiltered list, since
		// onScroll reads letters from all.
		if (scrollState !=0 && edit_search.getText().length() ==0) {
			tv_show.setVisibility(View.VISIBLE);
			needScrollShow =true;
		}else {
			tv_show.setVisibility(View.GONE);
			needScrollShow =false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The size check guards the read from all, which firstVisibleItem indexes.
		if (needScrollShow &&all.size() >firstVisibleItem) {
			tv_show.setText(all.get(firstVisibleItem).firstLetter);
		}
	}
	
	public static class PinyinSimpleComparator implements Comparator<City> {
		@Override
		public int compare(City o1, City o2) {
			// Orders by the first character of firstLetter only, so both cities need a non-empty
			// firstLetter.
			return o1.firstLetter.charAt(0) - o2.firstLetter.charAt(0);
		}
	}
}
