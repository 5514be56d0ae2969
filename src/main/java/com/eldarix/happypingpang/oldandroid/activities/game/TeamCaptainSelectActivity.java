/*
 * Lets the user search members by name or phone, pick one as team leader, and hand the pick back
 * to the caller. Each non-empty search clears mList, then sends a RequestSearchMember flagged as a
 * leader search for the contest. A successful reply goes to parseSearchResult, which fills mList
 * and installs a new MyAdapter holding the search key, used to highlight names. A row tap sets the
 * static selectP. The next button returns selectP as a Serializable extra, and onDestroy clears
 * it.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestSearchMember;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTeam;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择球队领队的Activity
 */
public class TeamCaptainSelectActivity extends Activity {
	private Load mLoad;
	private ListView searchResultListView;// 搜索的结果列表
	private TextView searchResult;// 搜索结果的人数
	private SearchView search;// 搜索框
	private TitleBarView title;// 标题栏
	private String contestId;
	private String gender;

	private Button nextBtn;// 下一步按钮 点击下一步按钮则返回该页面到上一页面
	private LinearLayout searchResultLinear;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_team_captain_select);

		loader = ImageLoader.getInstance();
		// getExtras() is dereferenced directly, so the starting intent must carry extras;
		// contestId and gender are read as Strings.
		contestId = getIntent().getExtras().getString("contestId");
		gender = getIntent().getExtras().getString("gender");
		// 加载数据工具类
		mLoad = new Load(this);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);
		// 初始化组件
		title = (TitleBarView) findViewById(R.id.titlebar);
		// 输入关键字搜索
		search = (SearchView) findViewById(R.id.team_captain_search_input);
		search.setShow(true);
		search.setSearchHintText("搜索领队成员或手机号");
		// 搜索结果的人数
		searchResult = (TextView) findViewById(R.id.team_captain_serch_result);
		searchResultLinear = (LinearLayout) findViewById(R.id.team_captain_search_result_linear);
		// The count header and the list stay hidden until the first successful search makes them
		// visible.
		searchResultLinear.setVisibility(View.INVISIBLE);
		searchResultListView = (ListView) findViewById(R.id.team_captain_listview);
		searchResultListView.setVisibility(View.INVISIBLE);

		nextBtn = (Button) findViewById(R.id.team_captain_next_btn);

		// 设置标题栏
		title.setTitle("设定球队领队");
		title.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamCaptainSelectActivity.this.finish();
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});

		// 初始化搜索框监听
		search.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(final String key) {
				// checkInput shows an error on the search box and blocks the request for null or
				// empty text.
				if (checkInput(key)) {
					// Old results are dropped before the request is sent, so a failed or
					// unparsable reply leaves the list empty rather than stale.
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					RequestSearchMember requestSearch = new RequestSearchMember();
					requestSearch.contestId = contestId;
					requestSearch.gender = -1;
					requestSearch.leader = true;
					requestSearch.userName = key;
					mLoad.load(requestSearch, new ICallback() {
						@Override
						public void callback(boolean success, String json) {
							if (success) {
								try {
									JSONObject result = new JSONObject(json);
									// A reply that is not a JSON object is only logged; the screen
									// keeps the emptied list.
									parseSearchResult(result, key);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList, which is the list the adapter reads.
				selectP = mList.get(position);
				adapter.notifyDataSetChanged();

			}
		});
	}

	private List<Person> mList = new ArrayList<Person>();

	private void parseSearchResult(JSONObject result, String key) throws JSONException {
		// getJSONArray throws when "member" is absent, so the result area stays as it was. Entries
		// lacking "gender" or "head" come back from parse as null and are skipped.
		JSONArray persons = result.getJSONArray("member");

		for (int i = 0; i < persons.length(); i++) {
			Person P = Person.parse(persons.optJSONObject(i));
			if (P != null) {
				mList.add(P);
			}
		}
		searchResultLinear.setVisibility(View.VISIBLE);
		searchResultListView.setVisibility(View.VISIBLE);
		// A fresh adapter is made per search so that it carries this search's key for
		// highlighting.
		adapter = new MyAdapter(key);
		searchResultListView.setAdapter(adapter);
		searchResult.setText("" + mList.size());
	}

	// 检查输入是否为空
	private boolean checkInput(String input) {
		if (input == null || input.isEmpty()) {
			search.setError("输入不能为空！");
			return false;
		} else {
			return true;
		}
	}

	public static Person selectP;// 全局选中队员
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
	private MyAdapter adapter;

	private class MyAdapter extends BaseAdapter {
		private String mSearchText;

		public MyAdapter(String searchTxt) {
			mSearchText = searchTxt;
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
				convertView = View.inflate(TeamCaptainSelectActivity.this, R.layout.team_captain_list_item, null);
			}
			CicleImage headImg = (CicleImage) convertView.findViewById(R.id.team_captain_list_item_head);
			ImageView sex = (ImageView) convertView.findViewById(R.id.team_captain_list_item_sex);
			TextView name = (TextView) convertView.findViewById(R.id.team_captain_list_item_name);
			TextView score = (TextView) convertView.findViewById(R.id.team_captain_list_item_score);
			TextView city = (TextView) convertView.findViewById(R.id.team_captain_list_item_city);
			TextView phone = (TextView) convertView.findViewById(R.id.team_captain_list_item_phone);
			TextView phoneTxt = (TextView) convertView.findViewById(R.id.team_captain_list_item_phone_txt);
			TextView selected = (TextView) convertView.findViewById(R.id.team_captain_list_item_selected);

			// gender "1" gets the male placeholder and an enabled sex icon, and any other value
			// gets the female one. The placeholder shows until the loader replaces it.
			if (mList.get(position).gender.equals("1")) {
				sex.setEnabled(true);
				headImg.setImageResource(R.drawable.avater_male);
			} else {
				headImg.setImageResource(R.drawable.avater_female);
				sex.setEnabled(false);
			}
			// head is always joined to the server address with a "/", unlike the doubles screen,
			// which first checks for absolute URLs.
			String headUrl = JSONInterface.mServer + "/" + mList.get(position).head;
			loader.displayImage(headUrl, headImg, options);
			// 设置选中标记
			if ((Person) getItem(position) == selectP) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}
			city.setText(mList.get(position).city);
			String phoneNum = mList.get(position).mobile;
			// The literal text "null" is treated like a missing number, and the label before the
			// number is then hidden too.
			if (phoneNum == null || phoneNum.isEmpty() || phoneNum.equals("null")) {
				phone.setText("");
				phoneTxt.setVisibility(View.GONE);
			} else {
				phoneTxt.setVisibility(View.VISIBLE);
				phone.setText(phoneNum);
			}
			ForegroundColorSpan span = new ForegroundColorSpan(0xff228ece);
			SpannableStringBuilder builder = new SpannableStringBuilder(mList.get(position).fullname);
			// Highlights the first occurrence of the search key in fullname. For example, fullname
			// "Li Wei" with key "Wei" gives start 3 and a span over 3 to 6. A key found only in
			// the phone number leaves the name plain.
			int start = mList.get(position).fullname.indexOf(mSearchText);
			if (start != -1) {
				builder.setSpan(span, start, start + mSearchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(builder);
			} else {
				name.setText(mList.get(position).fullname);
			}

			score.setText(mList.get(position).credit + "积分");

			return convertView;
		}
	}

	/** 领队实体 */
	static class Person implements Serializable {
		String id, gender, fullname, nickname, mobile, credit, city, head, fullnametip, nicknametip;

		/**
		 * 创建领队的方法
		 * 
		 * @param team
		 *            小组实体
		 * @return 领队实体
		 */
		static Person parse(DTOTeam team) {
			// Only id (taken from the team), fullname (from the leader's nickname) and head are
			// set; every other field stays null.
			Person p = new Person();
			p.id = team.getId();
			p.fullname = team.getLeader().getNickname();
			p.head = team.getLeader().getAvatar();
			return p;
		}

		static Person parse(JSONObject json) {
			try {
				Person p = new Person();
				p.id = json.optString("id");
				p.fullname = json.optString("fullname");
				p.fullnametip = json.optString("fullnametip");
				p.nickname = json.optString("nickname");
				p.nicknametip = json.optString("nicknametip");
				p.credit = json.optString("credit");
				p.city = json.optString("city");
				p.mobile = json.optString("mobile");
				// gender and head use getString, unlike the optString fields, so their absence
				// throws and is turned into a null result by the catch.
				p.gender = json.getString("gender");
				p.head = json.getString("head");
				return p;
			} catch (Exception e) {
				return null;
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static pick so a later instance does not start with this screen's
		// selection.
		selectP = null;
	}

	/**
	 * 结束选择
	 */
	private void onFinish() {
		// With nothing picked, no result is set, so the caller gets the default cancelled result.
		if (selectP != null) {
			Intent data = new Intent();
			data.putExtra("selectP", selectP);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
