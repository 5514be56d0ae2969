/*
 * Lets the user search contest members for a team leader and return the chosen one to the caller.
 * Each non-empty search clears mList and sends a RequestSearchMember with the contest id, a gender
 * code and the leader flag. The JSON reply's "member" array is parsed into mList, and a fresh
 * MyAdapter colours the search text inside each full name. Tapping a row stores that person in the
 * static selectP. The next button returns it as a Serializable extra with RESULT_OK, and onDestroy
 * clears selectP.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.RequestSearchMember;
import com.eldarix.happypingpang.android.business.dto.DTOTeam;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.eldarix.happypingpang.android.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamCaptainSelectActivity extends Activity {

	private TitleBarView title;
	private SearchView search;
	private TextView searchResult;
	private ListView searchResultListView;
	private LinearLayout searchResultLinear;
	private Button nextBtn;
	private Load mLoad;
	private String contestId;
	/**
	 * Static and compared by reference in getView; onDestroy resets it so a later launch starts
	 * with nothing selected.
	 */
	public static Person selectP = null;
	private MyAdapter adapter;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private List<Person> mList = new ArrayList<Person>();

	private ImageLoader loader;
	
	private String gender;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_captain_select);
		loader = ImageLoader.getInstance();
		// The launching intent must carry extras, with contestId as a string and a non-null
		// gender, since gender is compared with equals on every search.
		contestId = getIntent().getExtras().getString("contestId");
		gender = getIntent().getExtras().getString("gender");
		mLoad = new Load(this);
		// The progress dialog cannot be dismissed, so the user waits for each search to finish.
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		title = (TitleBarView) findViewById(R.id.titlebar);
		search = (SearchView) findViewById(R.id.team_captain_search_input);
		search.setShow(true);
		search.setSearchHintText("搜索领队成员或手机号");
		searchResult = (TextView) findViewById(R.id.team_captain_serch_result);
		searchResultLinear = (LinearLayout) findViewById(R.id.team_captain_search_result_linear);
		// The result header and list stay hidden until the first reply has been parsed.
		searchResultLinear.setVisibility(View.INVISIBLE);
		searchResultListView = (ListView) findViewById(R.id.team_captain_listview);
		searchResultListView.setVisibility(View.INVISIBLE);
		nextBtn = (Button) findViewById(R.id.team_captain_next_btn);
		title.setTitle("设定球队领队");
		title.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
		search.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(final String key) {
				// Null or empty input shows an error on the search view and sends nothing.
				if (checkInput(key)) {
					// Old results are cleared before the request, so they disappear even if this
					// search fails.
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					RequestSearchMember r = new RequestSearchMember();
					r.contestId = contestId;
					// "male" maps to 1, "female" to 0 and any other value to -1.
					if(gender.equals("male")){
						r.gender = 1;
					}else if(gender.equals("female")){
						r.gender = 0;
					}else{
						r.gender = -1;
					}
					r.leader = true;
					r.userName = key;
					mLoad.load(r, new ICallback() {

						@Override
						public void callback(boolean ifSuccess, String result) {
							// A failed request or a JSONException leaves the list empty; the
							// exception is only printed.
							if (ifSuccess) {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									parseSearchResult(jsonObject, key);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectP = mList.get(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void parseSearchResult(JSONObject jsonObject, String key)
			throws JSONException {
		// The reply must be an object with a "member" array; getJSONArray throws otherwise, and
		// the callback catches it.
		JSONArray jsonArray = jsonObject.getJSONArray("member");
		for (int i = 0; i < jsonArray.length(); i++) {
			// Person.parse returns null when "gender" or "head" is missing, and that entry is
			// skipped.
			Person person = Person.parse(jsonArray.optJSONObject(i));
			if (person != null) {
				mList.add(person);
			}
		}
		searchResultLinear.setVisibility(View.VISIBLE);
		searchResultListView.setVisibility(View.VISIBLE);
		// A new adapter is built for each search so that it holds that search's key for
		// highlighting.
		adapter = new MyAdapter(key);
		searchResultListView.setAdapter(adapter);
		searchResult.setText(mList.size() + "");
	}

	private boolean checkInput(String text) {
		if (text == null || text.isEmpty()) {
			search.setError("输入不能为空！");
			return false;
		}
		return true;
	}

	private class MyAdapter extends BaseAdapter {
		// 查询到的字符

		private String mSearchText;

		/**
		 * The key is kept to find and colour its first match in each full name.
		 */
		public MyAdapter(String searchText) {
			mSearchText = searchText;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeamCaptainSelectActivity.this,
						R.layout.team_captain_list_item, null);
			}
			CicleImage head = (CicleImage) convertView
					.findViewById(R.id.team_captain_list_item_head);
			ImageView sex = (ImageView) convertView
					.findViewById(R.id.team_captain_list_item_sex);
			TextView name = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_name);
			TextView score = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_score);
			TextView city = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_city);
			TextView phone = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_phone);
			TextView phoneTxt = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_phone_txt);
			TextView select = (TextView) convertView
					.findViewById(R.id.team_captain_list_item_selected);
			// Only gender "1" counts as male. The matching placeholder avatar is set first, then
			// the image loader replaces it once the head image arrives.
			if (mList.get(position).gender.equals("1")) {
				sex.setEnabled(true);
				head.setImageResource(R.drawable.avater_male);
			} else {
				sex.setEnabled(false);
				head.setImageResource(R.drawable.avater_female);
			}
			// The head path is always joined to the server address with a "/" and is never checked
			// for an absolute URL.
			loader.displayImage(JSONInterface.mServer + "/"
					+ mList.get(position).head, head, options);
			Person p = (Person) getItem(position);
			if (p == selectP) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.GONE);
			}
			city.setText(mList.get(position).city);
			String phoneStr = mList.get(position).mobile;
			// A mobile of null, empty or the literal text "null" is treated as absent, and its
			// label is hidden.
			if (phoneStr == null || phoneStr.isEmpty()
					|| phoneStr.equals("null")) {
				phone.setText("");
				phoneTxt.setVisibility(View.GONE);
			} else {
				phoneTxt.setVisibility(View.VISIBLE);
				phone.setText(phoneStr);
			}
			// Only the first match is coloured. For full name "王小明" and key "小明", indexOf gives 1
			// and the span covers 1 to 3; with no match the plain name is shown.
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff228ece);
			SpannableStringBuilder builder = new SpannableStringBuilder(
					mList.get(position).fullname);
			int chageTextColor = mList.get(position).fullname
					.indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder.setSpan(blueSpan, chageTextColor,
						chageTextColor + mSearchText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(builder);
			} else {
				name.setText(mList.get(position).fullname);
			}

			score.setText(mList.get(position).credit + "积分");
			return convertView;
		}

	}

	/**
	 * With nothing selected the activity closes without calling setResult, so the caller gets the
	 * default cancelled result and no data.
	 */
	private void onFinish() {
		if (selectP != null) {
			Intent intent = new Intent();
			intent.putExtra("selectP", selectP);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectP = null;
	}

	/**
	 * Serializable so that onFinish can put it into the result intent.
	 */
	static class Person implements Serializable {
		String id;
		String fullname;
		String nickname;
		String credit;
		String city;
		String mobile;
		String gender;
		String head;
		String fullnametip;
		String nicknametip;

		/**
		 * gender and head are read with getString, which throws when the key is missing, so such
		 * entries come back null; the other fields fall back to empty strings.
		 */
		static Person parse(JSONObject o) {
			try {
				Person person = new Person();
				person.id = o.optString("id");
				person.fullname = o.optString("fullname");
				person.fullnametip = o.optString("fullnametip");
				person.nickname = o.optString("nickname");
				person.nicknametip = o.optString("nicknametip");
				person.credit = o.optString("credit");
				person.city = o.optString("city");
				person.mobile = o.optString("mobile");
				person.gender = o.getString("gender");
				person.head = o.getString("head");
				return person;
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * Fills only id, fullname from the leader's nickname and head from the leader's avatar;
		 * all other fields stay null.
		 */
		static Person parse(DTOTeam team) {
			Person person = new Person();
			person.id = team.getId();
			person.fullname = team.getLeader().getNickname();
			person.head = team.getLeader().getAvatar();
			return person;
		}

	}
}
