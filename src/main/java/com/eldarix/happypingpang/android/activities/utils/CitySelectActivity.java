/*
 * Shows a sectioned, letter-indexed list of regions and cities for the user to pick one, keeping
 * the pick in the static select field and saving it through GlobalBataUtil. onCreate asks the
 * server for hot regions. Its callback adds fixed area rows and the hot regions, reads provinces
 * from a local SQLite table, and groups them by pinyin first letter into lettered sections. It
 * then fills the letter-to-position map and installs the adapter. Typing in the search box swaps
 * in a filtered list built from data, and clearing it restores all. The side letter strip and the
 * scroll listener jump to a letter and show it in the tv_show overlay.
 */
package com.eldarix.happypingpang.android.activities.utils;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.db.china_area.DialogCityDBManager;
import com.eldarix.happypingpang.android.utils.GlobalBataUtil;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.eldarix.happypingpang.android.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.android.widget.section.SectionListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {
	private static String TAG = CitySelectActivity.class.getSimpleName();
	
	private PinnedHeaderListView citysView;
	private TitleBarView title;
	/**
	 * Static, so the choice outlives this screen; onCreate loads the saved choice only while this
	 * is null, and item clicks or submit overwrite it.
	 */
	public static City select;
	private Load mLoad;
	/**
	 * The row that gets the checkmark; it starts as select and item clicks finish the screen
	 * without changing it.
	 */
	private City now;
	private TextView city_now;

	private EditText edit_search;
	private LinearLayout layoutIndex;
	// 每个字母对应的索引
	private static HashMap<String, Integer> selector = new HashMap<String, Integer>();

	/**
	 * Letters of the side index strip in display order; '#' means the hot block at the top, and
	 * the gap-filling loops in onCreate depend on this order.
	 */
	private String[] indexStr = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	/**
	 * Unfiltered list: the hot block first, then one lettered section per letter, each opened by a
	 * header row.
	 */
	private List<City> all = new ArrayList<City>();
	/**
	 * Second copies of the database rows, all in section 搜索结果, which the search filters by name.
	 */
	private List<City> data = new ArrayList<City>();

	/**
	 * Takes the first pinyin reading of the name's first character and keeps its uppercased first
	 * letter; when the character has no reading, firstLetter stays null.
	 */
	private void setFirstLetter(City city) {
		String[] py = PinyinHelper.toHanyuPinyinStringArray(city.name
				.charAt(0));
		if (py != null && py.length != 0) {
			String tt = py[0].substring(0, 1).toUpperCase();
			city.firstLetter = tt;
		}
	}

	/**
	 * One list row; getView draws a row with empty or null state as a header that cannot be
	 * picked, and any other row as a selectable place.
	 */
	public static class City extends SectionListItem {
		public String name;
		public int games;
		public String region;// 游戏地区
		public String state;// 游戏州,如果String为空，表明是标题

		/**
		 * 城市名称的大写字母，用于排序索引
		 */
		public String firstLetter;

		/**
		 * Equality looks only at region and state, so two rows with different names but the same
		 * codes are equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof City) {
				City c = (City) o;
				return TextUtils.equals(c.region, region)
						&& TextUtils.equals(c.state, state);
			}
			return false;
		}

		/**
		 * Reads count and district from the object under key "0", state and region from the "Game"
		 * object; a missing key or a non-numeric count throws, which sends the whole load callback
		 * to its catch and the failure toast.
		 */
		public static City fromJson(JSONObject r) throws Exception {
			City city = new City();
			String count = r.getJSONObject("0").getString("count");
			if (!TextUtils.isEmpty(count) && !TextUtils.equals(count, "0")) {
				city.games = Integer.parseInt(count);
			} else {
				city.games = 0;
			}
			city.state = r.getJSONObject("Game").getString("state");
			city.region = r.getJSONObject("Game").getString("region");
			city.name = r.getJSONObject("0").getString("district");
			return city;
		}

		/**
		 * Keeps only name, region and state for saving; returns null if building the JSON throws.
		 */
		public static String toJson(City c) {
			String s = null;
			try {
				JSONObject o = new JSONObject();
				o.put("name", c.name);
				o.put("region", c.region);
				o.put("state", c.state);
				s = o.toString();
			} catch (Exception e) {
			}
			return s;
		}

		/**
		 * Reverse of toJson; returns null when the string is not JSON or lacks any of the three
		 * keys, and leaves games, section and firstLetter unset.
		 */
		public static City toCity(String s) {
			try {
				JSONObject o = new JSONObject(s);
				City city = new City();
				city.name = o.getString("name");
				city.region = o.getString("region");
				city.state = o.getString("state");
				return city;
			} catch (Exception e) {
				return null;
			}
		}

	}

	/**
	 * Posts to the hot-regions path; the body holds the app's user id only when it is not -1,
	 * otherwise it is an empty object.
	 */
	public class CityRequest extends JSONRequest {
		public int userId;

		public CityRequest() {
			this.setmRequestPath("/external/games/getHotRegions");
		}

		@Override
		public JSONObject requestData() {
			JSONObject data = new JSONObject();
			try {
				if(SportsApp.mAppInstance.getUserId()!=-1){
					data.put("userId", SportsApp.mAppInstance.getUserId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(this);
		title = (TitleBarView) findViewById(R.id.titlebar);
		title.setTitle("城市地区");
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		title.setCancel(R.drawable.btn_back, this);
		city_now = (TextView) findViewById(R.id.city_now);
		citysView = (PinnedHeaderListView) findViewById(R.id.citys);
		citysView.setOnItemClickListener(this);
		if (select == null) {
			select = GlobalBataUtil.getSelectCity(this);
		}
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.GONE);
		getIndexView();

		now = select;
		if (select != null) {
			city_now.setText("当前选择：" + select.name);
		} else {
			city_now.setVisibility(View.GONE);
		}

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		// The callback ignores ifSuccess: a failed or non-JSON result, or a missing "regions"
		// array (optJSONArray gives null), throws into the catch and shows the failure toast.
		mLoad.load(new CityRequest(), new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				Log.i("ddd", "---" + result);
				try {
					JSONObject oo = new JSONObject(result);
					JSONArray hot = oo.optJSONArray("regions");
					// The header row (no state) and the fixed country and five area rows, each
					// with state "0", are added only when the server returns at least one hot
					// region.
					if (hot.length() > 0) {
						City c = new City();
						c.name = "热门城市";
						c.section = "热门城市";
						c.firstLetter = "#";
						all.add(c);
						c = new City();
						c.name = "全国";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "0";
						c.state = "0";
						all.add(c);

						c = new City();
						c.name = "华东";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "100001";
						c.state = "0";
						all.add(c);
						c = new City();
						c.name = "华北";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "100002";
						c.state = "0";
						all.add(c);
						c = new City();
						c.name = "华南";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "100003";
						c.state = "0";
						all.add(c);
						c = new City();
						c.name = "东北";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "100004";
						c.state = "0";
						all.add(c);
						c = new City();
						c.name = "西部";
						c.firstLetter = "#";
						c.section = "热门城市";
						c.region = "100005";
						c.state = "0";
						all.add(c);
					}
					for (int i = 0; i < hot.length(); i++) {
						JSONObject r = hot.getJSONObject(i);
						City city = City.fromJson(r);
						city.section = "热门城市";
						city.firstLetter = "#";
						all.add(city);
					}
					List<City> cc = new ArrayList<City>();
					long start = System.currentTimeMillis();
					
					DialogCityDBManager dbm = new DialogCityDBManager(
							CitySelectActivity.this);
					dbm.openDatabase();
					SQLiteDatabase db = dbm.getDatabase();
					// Picks rows whose parent is '1' or a six-character code ending in 0000, each
					// underscore in LIKE matching exactly one character.
					String sql = "SELECT * FROM districts  where parent == '1' or parent like '__0000'";
					Cursor cursor = db.rawQuery(sql, null);
					// Each row yields two separate objects because sort overwrites section on the
					// first, while the search copy must keep 搜索结果.
					while (cursor.moveToNext()) {
						City city = new City();
						city.name = cursor.getString(cursor
								.getColumnIndex("district"));
						city.games = 0;

						city.region = cursor.getString(cursor
								.getColumnIndex("code"));
						city.state = cursor.getString(cursor
								.getColumnIndex("parent"));
						setFirstLetter(city);
						cc.add(city);

						City city1 = new City();
						city1.name = cursor.getString(cursor
								.getColumnIndex("district"));
						city1.games = 0;

						city1.region = cursor.getString(cursor
								.getColumnIndex("code"));
						city1.state = cursor.getString(cursor
								.getColumnIndex("parent"));
						city1.section = "搜索结果";
						setFirstLetter(city1);
						data.add(city1);
					}
					LocalLog.d(TAG, "查询时间：" + (System.currentTimeMillis()-start));
					start = System.currentTimeMillis();
					all.addAll(sort(cc));
					LocalLog.d(TAG, "排序时间：" + (System.currentTimeMillis()-start));

					String lett = null;
					// Header rows made by sort have no firstLetter, so each letter maps to its
					// first city, one past its header; e.g. hot rows 0-8, 'A' header at 9 and
					// first A city at 10 give A→10, and the headers leave entries under a null
					// key.
					for (int i = 0; i < all.size(); i++) {
						City c = all.get(i);
						if (!TextUtils.equals(lett, c.firstLetter)) {
							selector.put(c.firstLetter, i);
							lett = c.firstLetter;
						}
					}
					// '#' jumps to the top even when no hot block was added.
					selector.put("#", 0);
					// 没有城市的字母指向其后第一个有城市的字母的位置
					List<String> empty = new ArrayList<String>();
					// A letter with no cities takes the position of the next letter that has some;
					// e.g. if 'I' is absent and J→40, then I→40.
					for (int i = 0; i < indexStr.length; i++) {
						if (selector.containsKey(indexStr[i])) {
							for (int j = 0; j < empty.size(); j++) {
								selector.put(empty.get(j), selector
										.get(indexStr[i]));
							}
							empty.clear();
						} else {
							empty.add(indexStr[i]);
						}
					}
					// Letters after the last present one copy the position of the letter just
					// before them; e.g. with X, Y, Z absent, empty has 3 entries and index 27 - 3
					// - 1 = 23 is 'W'.
					for (int j = 0; j < empty.size(); j++) {
						selector.put(empty.get(j), selector
								.get(indexStr[indexStr.length - empty.size()
										- 1]));
					}
					// The SectionListAdapter also becomes the list's scroll listener and gets this
					// activity as its onScrollListener.
					adapter = new SectionListAdapter<BaseAdapter>(
							CitySelectActivity.this,
							new CityAdapter(all,
									CitySelectActivity.this));
					citysView.setPinnedHeaderView(getLayoutInflater().inflate(
							R.layout.city_header, citysView, false));
					citysView.setAdapter(adapter);
					citysView.setOnScrollListener(adapter);
					adapter.onScrollListener = CitySelectActivity.this;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CitySelectActivity.this, "很抱歉，城市列表获取失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 获取索引View
	public void getIndexView() {
		// Zero height with weight 1 shares the strip's height evenly among the 27 letters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		params.weight = 1.0f;
		for (int i = 0; i < indexStr.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
		}
		// Raw screen coordinates are tested against each letter's global visible rect, so a finger
		// sliding along the strip keeps picking the letter under it.
		layoutIndex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isSelector = false;

				String tag = null;
				for (int i = 0; i < layoutIndex.getChildCount(); i++) {
					Rect frame = new Rect();
					layoutIndex.getChildAt(i).getGlobalVisibleRect(frame);
					int y = (int) event.getRawY();
					int x = (int) event.getRawX();
					if (frame.contains(x, y)) {
						tag = ((TextView) layoutIndex.getChildAt(i)).getText()
								.toString();
					}
				}
				// Only touches over a letter are consumed; others return false.
				if (!TextUtils.isEmpty(tag)) {
					if (selector.containsKey(tag)) {
						int pos = selector.get(tag);
						// selector holds adapter positions, so any list header views are added to
						// reach the right row.
						if (citysView.getHeaderViewsCount() > 0) {
							citysView.setSelectionFromTop(pos
									+ citysView.getHeaderViewsCount(), 0);
						} else {
							citysView.setSelectionFromTop(pos, 0);
						}
						tv_show.setVisibility(View.VISIBLE);
						tv_show.setText(tag);
					}
					// Down darkens the strip and up clears it and hides the overlay; moves only
					// scroll.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#00ffffff"));
						tv_show.setVisibility(View.GONE);
					}
					isSelector = true;
				}
				return isSelector;
			}
		});
	}

	/**
	 * Sorts by first letter, drops cities with no firstLetter, and puts a header row (name and
	 * section set to the letter, state unset) before each letter's group; e.g. letters B, A, B
	 * become header A, city, header B, city, city.
	 */
	private List<City> sort(List<City> src) {
		Collections.sort(src, new PinyinSimpleComparator());
		List<City> now = new ArrayList<City>();
		String p = null;
		for (int i = 0; i < src.size(); i++) {
			City c = src.get(i);
			if (!TextUtils.isEmpty(c.firstLetter)) {
				if (TextUtils.equals(c.firstLetter, p)) {
					c.section = c.firstLetter;
					now.add(c);
				} else {
					City ct = new City();
					ct.name = c.firstLetter;
					ct.section = c.firstLetter;
					now.add(ct);
					c.section = c.firstLetter;
					now.add(c);
					p = c.firstLetter;
				}
			}
		}
		return now;
	}

	public static class PinyinSimpleComparator implements Comparator<City> {
		@Override
		public int compare(City o1, City o2) {
			// Compares only the first character, so cities with the same letter keep database
			// order under Collections.sort's stable sort; a null firstLetter makes this throw into
			// the load callback's catch.
			return o1.firstLetter.charAt(0) - o2.firstLetter.charAt(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Submit stores now as the choice and saves it, and cancel closes without saving.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			select = now;
			GlobalBataUtil.saveSelectCity(this, select);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	/**
	 * Plain adapter over the list it is given; both section callbacks do nothing.
	 */
	class CityAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
		private List<City> citys;
		private Context context;

		CityAdapter(List<City> citys, Context context) {
			this.citys = citys;
			this.context = context;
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
			// Views are recycled, so each branch resets visibility, text and tag.
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.city_value, null);
			}
			TextView value = (TextView) convertView.findViewById(R.id.text);
			TextView header = (TextView) convertView.findViewById(R.id.header);
			City city = getItem(position);
			// Header rows go into the header view and get a null tag, which onItemClick skips.
			if (TextUtils.isEmpty(city.state)) {
				value.setVisibility(View.GONE);
				header.setVisibility(View.VISIBLE);
				if (city.games > 0) {
					header.setText(city.name + "(" + city.games + ")");
				} else {
					header.setText(city.name);
				}
				convertView.setTag(null);
			} else {
				value.setVisibility(View.VISIBLE);
				header.setVisibility(View.GONE);
				if (city.games > 0) {
					value.setText(city.name + "(" + city.games + ")");
				} else {
					value.setText(city.name);
				}
				// Only region is compared with the current choice to place the checkmark.
				if (now != null && TextUtils.equals(city.region, now.region)) {
					value.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.checkmark, 0);
				} else {
					value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				convertView.setTag(city);
			}
			return convertView;
		}

		@Override
		public void ifFirstPositionInSection(View view, int position,
				boolean ifFirst) {

		}

		@Override
		public void ifLastPositionInSection(View view, int position,
				boolean ifLast) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tag set in getView tells rows apart: header rows carry null and are ignored, while
		// any other row is saved as the choice and closes the screen.
		City c = (City) arg1.getTag();
		if (c != null && !TextUtils.isEmpty(c.state)) {
			select = c;
			GlobalBataUtil.saveSelectCity(this, select);
			finish();
		}
	}

	private SectionListAdapter<BaseAdapter> adapter;

	/**
	 * Every edit rebuilds the adapter: non-empty text lists a 搜索结果 header (no state) and the
	 * search copies whose names contain the text as a plain case-sensitive substring, and empty
	 * text restores all.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString();
		if (!TextUtils.isEmpty(key)) {
			List<City> temp = new ArrayList<CitySelectActivity.City>();
			City cc = new City();
			cc.name = "搜索结果";
			temp.add(cc);
			for (City c : data) {
				if (c.name.contains(key)) {
					temp.add(c);
				}
			}

			adapter = new SectionListAdapter<BaseAdapter>(
					CitySelectActivity.this,
					new CityAdapter(temp,
							CitySelectActivity.this));
			citysView.setPinnedHeaderView(getLayoutInflater().inflate(
					R.layout.city_header, citysView, false));
			citysView.setAdapter(adapter);
			citysView.setOnScrollListener(adapter);
			adapter.onScrollListener = CitySelectActivity.this;
		} else {
			SectionListAdapter<BaseAdapter> adapter = new SectionListAdapter<BaseAdapter>(
					CitySelectActivity.this,
					new CityAdapter(all, CitySelectActivity.this));
			citysView.setPinnedHeaderView(getLayoutInflater().inflate(
					R.layout.city_header, citysView, false));
			citysView.setAdapter(adapter);
			adapter.onScrollListener = CitySelectActivity.this;
			citysView.setOnScrollListener(adapter);
		}
		// The strip hides while searching because selector positions refer to all, not to the
		// filtered list.
		layoutIndex.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * True while the unfiltered list scrolls, telling onScroll to update the overlay letter.
	 */
	boolean needScrollShow;
	private TextView tv_show;

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// The overlay shows only while the unfiltered list scrolls, since onScroll reads positions
		// from all.
		if (scrollState != SCROLL_STATE_IDLE
				&& edit_search.getText().length() == 0) {
			tv_show.setVisibility(View.VISIBLE);
			needScrollShow = true;
		} else {
			tv_show.setVisibility(View.GONE);
			needScrollShow = false;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Header rows from sort have a null firstLetter, so the overlay goes blank while one is
		// the first visible row.
		if (needScrollShow && all.size() > firstVisibleItem) {
			tv_show.setText(all.get(firstVisibleItem).firstLetter);
		}
	}
}
