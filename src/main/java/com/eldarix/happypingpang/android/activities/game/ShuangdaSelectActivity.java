/*
 * Lets a logged-in user search for a doubles teammate in one contest, pick one person from the
 * results and confirm after ticking the terms checkbox. A non-empty search key goes to load, which
 * sends MyRequest through Load. The callback parses the JSON array into ps, marks the key in each
 * matched field and refreshes MyAdapter. A tap on a row stores that person in the static selectP,
 * which onCreate resets to null. Submit only finishes with result code 100 once selectP is set and
 * the checkbox is ticked.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuangdaSelectActivity extends Activity implements
		View.OnClickListener, SearchView.OnSearchListener, AdapterView.OnItemClickListener {

	private TextView des;
	private ImageTitleBarView title;
	private SearchView search;
	private ListView persons;
	/**
	 * Shared by reference with MyAdapter; load and onSearch clear and refill this same instance,
	 * so notifyDataSetChanged is enough to redraw the list.
	 */
	private List<Person> ps = new ArrayList<Person>();
	private MyAdapter adapter;
	private Load mLoad;
	private int contestId;
	/**
	 * Static, so the chosen person stays readable after the activity finishes; rows compare
	 * against it by reference, not by id.
	 */
	public static Person selectP;
	private ImageLoader imageLoader;
	/**
	 * Used for every avatar row; images are cached both in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
	private CheckBox agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields -1; the activity then closes before any layout is set, and the
		// return keeps the view lookups below from running.
		contestId = getIntent().getIntExtra("contestId", -1);
		if (contestId == -1 || !SportsApp.mAppInstance.isLogined()) {
			finish();
			return;
		}
		// Clears any person picked in an earlier run of this screen, since the field outlives the
		// instance.
		selectP = null;
		setContentView(R.layout.shuangda);
		des = (TextView) findViewById(R.id.des);
		title = (ImageTitleBarView) findViewById(R.id.titlebar);
		search = (SearchView) findViewById(R.id.search_view);
		persons = (ListView) findViewById(R.id.persons);
		persons.setOnItemClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);

		title.setTitle("请选择您的队友");
		title.setLeft(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search.setShow(true);
		search.setOnSearchListener(this);

		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		agree = (CheckBox) findViewById(R.id.agree);
		imageLoader = ImageLoader.getInstance();
	}

	static class Person {
		String id;
		String fullname;
		String nickname;
		String credit;
		String city;
		String mobile;
		String avatar;

		/**
		 * optString gives an empty string for missing keys, so fields are never null here. A
		 * relative avatar gets the server prefix: "/img/a.png" and "img/a.png" both become mServer
		 * + "/img/a.png", while a value starting with "http" or an empty value is kept as is.
		 */
		static Person parse(JSONObject o) {
			try {
				Person person = new Person();
				person.id = o.optString("id");
				person.fullname = o.optString("fullname");
				person.nickname = o.optString("nickname");
				person.credit = o.optString("credit");
				person.city = o.optString("city");
				person.mobile = o.optString("mobile");
				person.avatar = o.optString("avatar");
				if(!TextUtils.isEmpty(person.avatar) && !person.avatar.startsWith("http")) {
					if(person.avatar.startsWith("/")) {
						person.avatar = JSONInterface.mServer + person.avatar;
					} else {
						person.avatar = JSONInterface.mServer + "/" + person.avatar;
					}
				}
				return person;
			} catch (Exception e) {

			}
			return null;
		}

	}

	/**
	 * Reads contestId and the logged-in user's id from the outer activity when the body is built;
	 * "name" is sent only when non-empty.
	 */
	class MyRequest extends JSONRequest {
		String name;

		MyRequest(String name) {
			setmRequestPath("/external/games/getUserByNicknameOrFullname");
			this.name = name;
		}

		@Override
		public JSONObject requestData() {
			JSONObject o = new JSONObject();
			try {
				o.put("contestId", contestId);
				o.put("userId", SportsApp.mAppInstance.mAccount.mUser.id);
				if (!TextUtils.isEmpty(name))
					o.put("name", this.name);
			} catch (Exception e) {

			}
			return o;
		}

	}

	private void load(final String name) {
		mLoad.load(new MyRequest(name), new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				// Highlighting is only applied when the request carried a name.
				boolean hasKey = false;
				if (ifSuccess) {
					// Undoes the yellow tip style that onSearch sets for an empty key.
					des.setBackgroundColor(Color.TRANSPARENT);
					des.setTextColor(0xff74748a);
					try {
						// Cleared before parsing, so a parse error can leave a partial list; the
						// catch block still notifies the adapter so the rows match ps.
						ps.clear();
						JSONArray aa = new JSONArray(result);
						if (!TextUtils.isEmpty(name))
							hasKey = true;
						for (int i = 0; i < aa.length(); i++) {
							JSONObject oo = aa.getJSONObject(i);
							Person p = Person.parse(oo);
							ps.add(p);
							// Wraps each occurrence of the current search key in a font tag that
							// getView renders through Html.fromHtml. For key "张", nickname "张三"
							// becomes "<font color='#49a3fd'>张</font>三".
							if (hasKey) {
								if (!TextUtils.isEmpty(p.nickname))
									p.nickname = p.nickname
											.replace(
													search.getSearchKey(),
													"<font color='#49a3fd'>"
															+ search.getSearchKey()
															+ "</font>");
								if (!TextUtils.isEmpty(p.fullname))
									p.fullname = p.fullname
											.replace(
													search.getSearchKey(),
													"<font color='#49a3fd'>"
															+ search.getSearchKey()
															+ "</font>");
								if (!TextUtils.isEmpty(p.mobile))
									p.mobile = p.mobile
											.replace(
													search.getSearchKey(),
													"<font color='#49a3fd'>"
															+ search.getSearchKey()
															+ "</font>");
							}
						}
						// Shows the number of parsed people, including those added before any
						// failure.
						des.setText("搜索结果" + ps.size() + "人");
						// The adapter is created on the first successful response and reused
						// afterwards.
						if (adapter == null) {
							adapter = new MyAdapter(ShuangdaSelectActivity.this, ps);
							persons.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(ShuangdaSelectActivity.this, "搜索失败，请稍后重试",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom:
			Intent intent = new Intent(this,ShuangdaRuleActivity.class);
			startActivity(intent);
			break;
		// Result code 100 carries no intent data; the chosen person is only available through
		// selectP.
		case R.id.submit:
			if(selectP == null) {
				Toast.makeText(this, "请选择您的队友！", Toast.LENGTH_LONG).show();
			} else if (!agree.isChecked()) {
				Toast.makeText(this, "勾选接受“相关条款”后才能进行报名", Toast.LENGTH_LONG)
						.show();
			} else {
				setResult(100);
				finish();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	public void onSearch(String key) {
		// An empty key sends no request: it empties the list and shows the prompt in tip style.
		if (TextUtils.isEmpty(key)) {
			if (adapter != null) {
				ps.clear();
				adapter.notifyDataSetChanged();
			}
			des.setBackgroundResource(R.drawable.tip_bg);
			des.setText("您还没有选择队友，开始搜索吧！");
			des.setTextColor(getResources().getColor(R.color.light_yellow));
		} else {
			load(key);
		}
	}

	class MyAdapter extends ArrayAdapter<Person> {

		public MyAdapter(Context context, List<Person> objects) {
			// Passing -1 as the layout resource works because getView inflates its own row layout
			// and never uses the base one.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.double_person,
						null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			TextView realName = (TextView) convertView
					.findViewById(R.id.real_name);
			TextView location = (TextView) convertView.findViewById(R.id.city);
			TextView points = (TextView) convertView.findViewById(R.id.points);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avater);
			View select = convertView.findViewById(R.id.select);
			Person p = getItem(position);
			// The selection mark is shown only for the exact object stored in selectP.
			if (p == selectP) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.INVISIBLE);
			}
			// fromHtml turns the font tags added in load into coloured text.
			name.setText(Html.fromHtml(p.nickname));
			phone.setText(Html.fromHtml("手机尾号" + p.mobile));
			realName.setText(Html.fromHtml("姓名：" + p.fullname));
			location.setText(p.city);
			points.setText(p.credit + "积分");
			imageLoader.displayImage(p.avatar, avatar, options);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes ps directly, because the adapter is backed by the same list; the
		// redraw moves the selection mark.
		selectP = ps.get(arg2);
		adapter.notifyDataSetChanged();
	}
}
