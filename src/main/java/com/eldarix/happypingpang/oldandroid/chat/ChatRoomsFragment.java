/*
 * Shows a pull-to-refresh, pageable list of chat rooms, and joins or opens a room when a row is
 * tapped. Every query goes through load(), which builds a RequestRooms from the single SearchValue
 * held in now and fills that value's list with parsed ChatRoom rows. A cursor id of -1 marks a
 * fresh query that replaces the list. Otherwise the smallest loaded room id is sent to fetch the
 * next page. Search text, filter choices, pull-to-refresh and scrolling to the bottom only change
 * now and then call load().
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomsFragment extends TabFragment implements SearchView.OnSearchListener, android.view.View.OnClickListener, PullListView.OnRefreshListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private Load mLoad;
	private SearchView searchView;
	private PullListView rooms;

	/**
	 * Read once when the fragment is constructed and sent as userid with every room query and
	 * join, so a later change of user is not seen by this instance.
	 */
	private int myId = SportsApp.mAppInstance.getUserId();
	private RoomSearchView roomSearch;
	/**
	 * The only query state; its roomtype of 0 is sent on every request, because requestPath leaves
	 * out only -1.
	 */
	private SearchValue allGames = new SearchValue("/external/room.json",0);;
	private SearchValue now = allGames;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_list, container, false);
		view.findViewById(R.id.title_menu_layout).setVisibility(View.GONE);
		
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		view.findViewById(R.id.title_search).setOnClickListener(this);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.game_owner);
		group.setOnCheckedChangeListener(this);
		
		searchView = (SearchView) view.findViewById(R.id.search_view);
		searchView.setOnSearchListener(this);
		
		searchView.setSearchHintText("聊天室名称");
		rooms = (PullListView) view.findViewById(R.id.rooms);
		rooms.setOnItemClickListener(this);
		
		// Adds one header row, which is why onItemClick subtracts getHeaderViewsCount from the
		// tapped position.
		rooms.addHeaderView();
		rooms.setOnRefreshListener(this);
		rooms.setOnScrollListener(this);
		// mLoad must exist before any request is built, since RequestRooms and JoinRequest call
		// mLoad.setHttpMethod in their constructors.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		roomSearch = (RoomSearchView) view.findViewById(R.id.room_search);
		roomSearch.setOnSearchListener(new RoomSearchView.OnGameSearchListener() {
			
			@Override
			public void onGameSearch(CitySelectActivity.City city, String option, String status, String keyword) {
				
				// Filter choices replace option and status, and the cursor goes back to -1 so the
				// next response clears the list instead of appending.
				now.option = option;
				now.status = status;
				now.id = -1;
				now.mHasShowNoMore = false;
				load();
			}
		});
		roomSearch.doRefresh();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 查询聊天室列表
	 * 
	 * 
	 * 所有的查询都用这个function
	 */
	private void load(){
		
		RequestRooms jsonReq = new RequestRooms(now.url);
		mLoad.setHttpMethod("GET");
		// A first page shows the blocking progress dialog and re-enables paging; later pages load
		// quietly while the user scrolls.
		if (now.id == -1){
			mLoad.setProgressDialogVisiility(true);
			now.mHasShowNoMore = false;
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		
		// City and state come from the shared selection in CitySelectActivity, not from now, so
		// changing them does not reset the cursor.
		jsonReq.citycode = CitySelectActivity.select.region;
		jsonReq.stateCode = CitySelectActivity.select.state;
		jsonReq.option = now.option;
		jsonReq.status = now.status;
		jsonReq.roomid = now.id;
		jsonReq.roomname = now.key;
		jsonReq.roomtype = now.roomtype;
		
		jsonReq.userid = myId;
		
		// The adapter is created and attached once, over the same games list that later responses
		// fill, so notifyDataSetChanged is enough to redraw.
		if(now.adapter == null){
			now.adapter= new RoomsAdapter(getActivity(), now.games);
			
			rooms.setAdapter(now.adapter);
		}
		// Blocks onScroll from starting a second page while this one is pending. It is cleared
		// when the response reaches the attached fragment, whether it succeeded or failed.
		now.isLoad = true;
		mLoad.load(jsonReq, new ICallback() {
			
			@Override
			public void callback(boolean success, String content) {
				// A response can arrive after the fragment is detached; getString and Toast below
				// need an attached activity, so it is dropped.
				if (getActivity() == null) {
					return;
				}
				if(success){
					try {
					
						// Only a fresh query replaces rows; a next-page response appends to them.
						if (now.id == -1){
							now.games.clear();
						}
						
						now.isLoad = false;
						JSONObject json = new JSONObject(content);
						JSONArray gameArr = json.getJSONArray("data");
						for (int i = 0; i < gameArr.length(); i++) {
							final JSONObject clubObj = gameArr.getJSONObject(i);
							ChatRoom room = ChatRoom.parseJsonJson(clubObj);
							now.games.add(room);
						}
						
						// smallest room id loaded so far, used as the paging cursor
						int id = 0;
						for (ChatRoom info : now.games) {
							if(info.roomId < id || id == 0)
								id = info.roomId;
						}
						
						// A page whose size is not a multiple of 20 is taken as the last: 20 or 40
						// rows keep paging on, while 13 or 0 rows set mHasShowNoMore so onScroll
						// stops asking.
						if(gameArr.length() % 20 != 0 || gameArr.length() == 0){
							now.mHasShowNoMore = true;
						}
						
						String label = getString(R.string.last_updated,
								DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
						rooms.onRefreshComplete(label);
						
						// Stored only after the rows are added; for rows 58, 57 and 41 the next
						// page sends roomid=41. If the list is empty, the loop leaves id at 0,
						// which is then sent as roomid.
						now.id = id;
						
						now.adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed body or a missing data array ends the refresh animation and
						// shows the same toast as a failed request; the list keeps whatever was
						// added before the exception.
						rooms.onRefreshComplete(getString(R.string.last_updated,
								DateFormat.format("yyyy年MM月dd日 kk:mm", new Date())));
						Toast.makeText(getActivity(), R.string.result_from_net_error_null, Toast.LENGTH_LONG).show();
					}

				}else{
					now.isLoad = false;
					rooms.onRefreshComplete(getString(R.string.last_updated,
							DateFormat.format("yyyy年MM月dd日 kk:mm", new Date())));
					Toast.makeText(getActivity(), R.string.result_from_net_error_null, Toast.LENGTH_LONG).show();
				}
			}
		});
	
	}

	@Override
	public void onSearch(String key) {
		// A new keyword starts a fresh query; the key stays in now and is sent as roomname on
		// later pages too.
		now.key = key;
		now.id = -1;
		load();
	}
	
	@Override
	public void onClick(View v) {
		searchView.hideKeyboard();
		switch (v.getId()) {
		}
	}
	
	@Override
	public void onRefresh() {
		now.id = -1;
		load();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll events with the first row still at the top, including the initial layout pass,
		// never start paging.
		if (firstVisibleItem == 0) {
			return;
		}

		if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
			// The next page is requested only when the last row is visible, the list has rows
			// besides the header, no request is pending and the last page has not been reached.
			if ((totalItemCount - rooms.getHeaderViewsCount()) > 0 && !now.isLoad && !now.mHasShowNoMore && now.adapter != null) {
				// The adapter count must also be a whole number of 20-row pages, e.g. 40 rows load
				// more but 37 do not.
				if(now.adapter.getCount() % 20 ==0){
					Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
					
					load();
				}
				
				
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions include the header row, so with one header a tap at position 1 opens
		// games.get(0).
		final ChatRoom room = now.games.get(position - rooms.getHeaderViewsCount());
		if (!room.isJoin) {
			// not join then join the room
			new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage("点击确定加入聊天室")
					.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							mLoad.setProgressDialogVisiility(true);
							JoinRequest joinRequest = new JoinRequest();
							joinRequest.roomid = room.roomId;
							mLoad.load(joinRequest, new ICallback() {

								@Override
								public void callback(boolean success, String content) {
									if (success) {
										// Membership is recorded on the ChatRoom before the attach
										// check, so the row is marked joined even if the fragment
										// is gone; a failed join does nothing.
										room.isJoin = true;
										if (getActivity() == null) {
											return;
										}
										Intent i = new Intent(getActivity(), ChatRoomActivity.class);
										i.putExtra("room", room);
										startActivity(i);
									}
								}
							});
						}
					}).show();
		} else {
			Intent i = new Intent(getActivity(), ChatRoomActivity.class);
			// The unread count is cleared before the room is passed on, and the list is redrawn so
			// the row shows no unread messages.
			room.unreadNO = 0;
			i.putExtra("room", room);
			startActivity(i);
			now.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Room list query; every parameter goes in the GET query string, and fields left at -1 or
	 * empty are omitted.
	 */
	class RequestRooms extends JSONRequest {

		RequestRooms(String path) {
			setmRequestPath(path);
			mLoad.setHttpMethod("GET");
		}
		
		String citycode;
		String stateCode;
		String option;
		String status;
		private String roomname;
		private int userid = -1;
		private int roomtype = -1;
		private int roomid = -1;
		@Override
		public String requestPath() {
			StringBuffer sb = new StringBuffer(getmRequestPath());
			// Starting with t=1 lets every later parameter begin with an ampersand. For userid 5,
			// roomtype 0, no cursor and nothing else set, the path is
			// /external/room.json?t=1&userid=5&roomtype=0&limit=40.
			sb.append("?t=1");
			
			if (userid != -1) {
				sb.append("&userid=").append(userid);
			}
			
			if (roomtype != -1) {
				sb.append("&roomtype=").append(roomtype);
			}

			if (roomid != -1) {
				sb.append("&roomid=").append(roomid);
			}
			
			sb.append("&limit=").append(40);

			if (!TextUtils.isEmpty(roomname)) {
				try {
					// Free-text values are URL-encoded as UTF-8; if encoding fails, the key is
					// still appended with no value.
					sb.append("&roomname=").append(URLEncoder.encode(roomname, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(stateCode)) {
				sb.append("&stateCode=").append(stateCode);
			}

			// Location is sent only when both coordinates are set, meaning neither equals -1 nor
			// Double.MIN_VALUE.
			if (HppActivity.latitude != -1 && HppActivity.longitude != -1 && HppActivity.latitude != Double.MIN_VALUE && HppActivity.longitude != Double.MIN_VALUE) {
				sb.append("&latitude=").append(HppActivity.latitude);
				sb.append("&longitude=").append(HppActivity.longitude);
			}

			if (!TextUtils.isEmpty(option)) {
				try {
					sb.append("&option=").append(URLEncoder.encode(option, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			if (!TextUtils.isEmpty(status)) {
				try {
					sb.append("&status=").append(URLEncoder.encode(status, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			
			if (!TextUtils.isEmpty(citycode)) {
				sb.append("&citycode=").append(citycode);
			}
			

			return sb.toString();
		}

		@Override
		public JSONObject requestData() {

			return super.requestData();
		}
	}
	
	/**
	 * 
	 * 加入聊天室
	 * 
	 *
	 */
	class JoinRequest extends JSONRequest{
		JoinRequest(){
			setmRequestPath("/external/roompeople/add.json");
			mLoad.setHttpMethod("GET");
		}
		
		/**
		 * Must be set before the path is built; it is sent together with the user id captured when
		 * the fragment was created.
		 */
		int roomid;
		
		@Override
		public String requestPath() {
			StringBuffer sb = new StringBuffer(getmRequestPath());
			sb.append("?t=1");
			
			sb.append("&userid=").append(myId);
			
			sb.append("&roomid=").append(roomid);
			
			return sb.toString();
		}
	}

	/**
	 * Holds all state of one query: its filters, cursor, loaded rows, adapter and paging flags.
	 */
	class SearchValue {
		List<ChatRoom> games;
		SearchValue(String url,int roomtype) {
			games = new ArrayList<ChatRoom>();
			this.url = url;
			this.roomtype = roomtype;
		}
		
		boolean isLoad = false;
		int roomtype = 0;
		/**
		 * -1 means the next load is a first page; after a response, it holds the smallest loaded
		 * room id.
		 */
		int id = -1;
		int useId = -1;
		double latitude;
		double longitude;
		String key;
		String option;
		String status;
		String citycode;
		int mActionFlag = 1000;
		int idPage;
		String url;
		RoomsAdapter adapter;
		/**
		 * Set once a short or empty page arrives, and cleared whenever a fresh query starts.
		 */
		boolean mHasShowNoMore;
	}
}
