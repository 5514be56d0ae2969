/*
 * Lists the members of the chat room passed in the launching intent under "room" and lets the
 * room's creator remove members. load() sends a PeoRequest whose query carries the shared lastId
 * cursor and the search key. Its callback appends the parsed users to the users list behind
 * MyAdapter, moves lastId to the highest roomuserid received, and clears canLoad when a page comes
 * back short. Pull-to-refresh and search reset lastId to 0 so the next response replaces the list,
 * while scrolling to the bottom fetches the next page. Tapping a row opens UserInfoActivity, and
 * tapping a tick icon asks for confirmation and then sends a TickRequest.
 */
package com.eldarix.happypingpang.android.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPeopleActivity extends Activity implements
	PullListView.OnRefreshListener, SearchView.OnSearchListener, AdapterView.OnItemClickListener {

	/**
	 * Read once, when the activity object is constructed; later logins or logouts are not picked
	 * up.
	 */
	private int myId = SportsApp.mAppInstance.getUserId();

	private PullListView all;
	private MyAdapter adapter;

	/**
	 * Cleared when a response holds zero items or a count that is not a multiple of 20; set again
	 * only by a load that starts from lastId 0.
	 */
	private boolean canLoad = true;
	private Load mLoad;
	/**
	 * True while a member request is in flight, so the scroll listener cannot start a second one.
	 */
	private boolean isLoad;
	private ImageLoader cacheManager;

	private SearchView search_view;
	private String key;
	/**
	 * Highest roomuserid received so far, sent as the roomuserid parameter; 0 means the next load
	 * starts over and replaces the list.
	 */
	private int lastId;
	/**
	 * Only the room's creator gets tick icons on other members' rows.
	 */
	private boolean isCreated;

	private ChatRoom room;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * The same list instance is handed to MyAdapter, so adding or removing users here and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<User> users = new ArrayList<User>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		room = (ChatRoom) getIntent().getSerializableExtra("room");
		// Everything below dereferences room, so without one the activity closes before any layout
		// is set.
		if (room == null) {
			finish();
			return;
		}

		isCreated = room.createuserid == myId;

		setContentView(R.layout.contest_person);
		ImageTitleBarView title = (ImageTitleBarView) findViewById(R.id.title_bar);
		title.setTitle("聊天室成员");
		title.setLeft(R.drawable.btn_back, listener);
		title.setRight(R.drawable.new_search_bg, listener);

		search_view = (SearchView) findViewById(R.id.search_view);
		search_view.setOnSearchListener(this);

		mLoad = new Load(this);
		cacheManager = ImageLoader.getInstance();
		mLoad.setProgressDialogVisiility(true);

		all = (PullListView) findViewById(R.id.all);
		all.addHeaderView();
		all.setOnItemClickListener(this);

		all.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page only when the list is scrolled away from the top, the last
				// row is visible, there are rows beyond the header, no load is running, paging is
				// still allowed, and the row count is a multiple of 20; for example 40 users
				// triggers a load and 37 does not.
				if (firstVisibleItem != 0
						&& (visibleItemCount + firstVisibleItem == totalItemCount)
						&& (totalItemCount - all.getHeaderViewsCount()) > 0
						&& !isLoad && canLoad && adapter!= null && adapter.getCount()%20 ==0) {
					Toast.makeText(RoomPeopleActivity.this, R.string.load_next_page, Toast.LENGTH_SHORT).show();
					load();
				}
			}
		});

		adapter = new MyAdapter(this, users);
		all.setAdapter(adapter);

		all.setOnRefreshListener(this);

		load();
	}

	private void load() {
		// The progress dialog appears only for a first-page load, not for paging.
		if (lastId == 0) {
			mLoad.setProgressDialogVisiility(true);
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		isLoad = true;
		mLoad.load(new PeoRequest(), new ICallback() {
			public void callback(boolean ifSuccess, String result) {
				try {
					if (ifSuccess) {
						// A load from lastId 0 is a fresh query, so old rows are dropped and
						// paging is re-enabled before the new items are appended.
						if (lastId == 0) {
							users.clear();
							canLoad = true;
						}

						JSONArray dataArray = new JSONObject(result).getJSONArray("data");
						JSONObject item;
						int roomuserid;
						for (int i = 0; i < dataArray.length(); i++) {
							item = dataArray.getJSONObject(i);
							roomuserid = item.getInt("roomuserid");
							// Keeps the maximum, so the next request continues after the highest
							// member already shown, whatever order the items arrive in.
							if (roomuserid > lastId) {
								lastId = roomuserid;
							}
							users.add(User.createFromJson(item.getJSONObject("user")));
						}

						// Only a non-empty page whose size is a multiple of 20 keeps paging on;
						// for example 20 items keeps it on, while 13 or 0 turns it off.
						if (dataArray.length() == 0 || dataArray.length() % 20 != 0) {
							canLoad = false;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Bad JSON is only logged. Users parsed before the error stay in the list.
					e.printStackTrace();
				} finally {
					// Runs after success, server failure and parse errors alike, so the busy flag
					// is always cleared and the pull-to-refresh header always stops.
					isLoad = false;
					CharSequence lastUpdated = getString(
							R.string.last_updated,
							DateFormat.format("yyyy年MM月dd日 kk:mm",
									new Date()));
					all.onRefreshComplete(lastUpdated);
				}
			}
		});
	}

	private void tick(final User user) {
		mLoad.setProgressDialogVisiility(true);
		// The user leaves the local list only when the server reports success; a failure leaves
		// the list unchanged and shows no message.
		mLoad.load(new TickRequest(user.id), new ICallback() {
			public void callback(boolean ifSuccess, String result) {
				if (ifSuccess) {
					users.remove(user);
					adapter.notifyDataSetChanged();
					Toast.makeText(RoomPeopleActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor makes load() clear the list and fetch from the start.
		lastId = 0;
		load();
	}

	@Override
	public void onSearch(String key) {
		// The key is kept, so later paging requests use the same filter until another search
		// replaces it.
		this.key = key;
		lastId = 0;
		load();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions count the header rows, so they are subtracted to index into users.
		User u = users.get(arg2 - all.getHeaderViewsCount());
		Intent intent = new Intent(this, UserInfoActivity.class);
		Bundle bundle = new Bundle();
		// When a logged-in user taps their own row, no "user" extra is added to the intent.
		if (SportsApp.mAppInstance.isLogined()) {
			User self =SportsApp.mAppInstance.mAccount.mUser;
			if (self.id != u.id) {
				u.toBundle(bundle, "user");
				intent.putExtras(bundle);
			}
		} else {
			u.toBundle(bundle, "user");
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Reads myId, room, lastId and key when requestPath() is called, so the query reflects the
	 * activity state at that moment; the constructor sets GET on the shared Load.
	 */
	class PeoRequest extends JSONRequest {

		PeoRequest() {
			setmRequestPath("/external/roompeople.json");
			mLoad.setHttpMethod("GET");
		}

		@Override
		public String requestPath() {
			// Builds a query such as
			// /external/roompeople.json?t=1&userid=5&limit=200&roomid=9&roomuserid=0, with
			// &playername= added when a search key is set.
			StringBuffer param = new StringBuffer(getmRequestPath());
			param.append("?t=1");
			param.append("&userid=").append(myId);
			param.append("&limit=").append(200);
			param.append("&roomid=").append(room.roomId);
			param.append("&roomuserid=").append(lastId);
			if (!TextUtils.isEmpty(key)) {
				try {
					param.append("&playername=").append(URLEncoder.encode(key, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return param.toString();
		}
	}

	/**
	 * Sends the creator's id as operatorid together with the id of the member to remove.
	 */
	class TickRequest extends JSONRequest {

		int userid;

		TickRequest(int id) {
			userid = id;
			setmRequestPath("/external/roompeople/tick.json");
			mLoad.setHttpMethod("GET");
		}

		@Override
		public String requestPath() {
			StringBuffer param = new StringBuffer(getmRequestPath());
			param.append("?t=1");
			param.append("&operatorid=").append(myId);
			param.append("&userid=").append(userid);
			param.append("&roomid=").append(room.roomId);
			return param.toString();
		}
	}

	/**
	 * Handles the title bar: the left button closes the screen and the right one shows or hides
	 * the search box.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				search_view.toggle();
				break;
			}
		}
	};

	class MyAdapter extends ArrayAdapter<User> implements View.OnClickListener {

		public MyAdapter(Context context, List<User> objects) {
			// No layout resource is passed because getView inflates its own row layout.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows are reused, so every branch below sets the visibility and content of
			// each view again.
			if (v == null) {
				v = View.inflate(getContext(), R.layout.room_people_item, null);
			}
			ImageView avater = (ImageView) v.findViewById(R.id.avater);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView city = (TextView) v.findViewById(R.id.city);
			TextView points = (TextView) v.findViewById(R.id.points);

			User u = getItem(position);

			ImageView sign = (ImageView) v.findViewById(R.id.sign);
			// The tick icon carries its row's user as a tag, which onClick reads to know whom to
			// remove.
			if (isCreated && u.id != myId) {
				sign.setTag(u);
				sign.setOnClickListener(this);
				sign.setVisibility(View.VISIBLE);
				sign.setImageResource(R.drawable.chat_tick);
			} else {
				sign.setVisibility(View.GONE);
			}

			// The creator's row always shows the admin badge instead of a tick, and its click
			// listener is cleared so a recycled row cannot still send a removal.
			if (u.id == room.createuserid) {
				sign.setOnClickListener(null);
				sign.setVisibility(View.VISIBLE);
				sign.setImageResource(R.drawable.chat_admin);
			}

			points.setText(u.credit.amount + "积分");
			if (!TextUtils.isEmpty(u.profile.avatar)) {
				cacheManager.displayImage(u.profile.avatar, avater, options);
			} else {
				avater.setImageResource(R.drawable.user_default_avatar);
			}
			// The viewer's own row is labelled "我" instead of with a nickname.
			if (u.id == myId) {
				name.setText("我");
			} else {
				name.setText(u.profile.nickname);
			}
			city.setText(u.profile.cityText);

			return v;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.sign:
				// The tag was set in getView; the user is removed only after the dialog's OK
				// button runs tick().
				final User u = (User) arg0.getTag();
				new AlertDialog.Builder(RoomPeopleActivity.this).setTitle(R.string.app_name)
					.setMessage("将"+u.profile.nickname + "踢出聊天室")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							tick(u);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
				break;
			}
		}

	}

}
