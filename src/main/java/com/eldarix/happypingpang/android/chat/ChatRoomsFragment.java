/*
 * Shows a paged, pull-to-refresh list of chat rooms that can be filtered by a search key and by
 * the room search options, and opens or joins a room when it is tapped. Every query goes through
 * load(), which builds a RequestRooms GET from the shared SearchValue `now` and adds the parsed
 * rooms to its list. A cursor id of -1 means start over and clear the list; any other id is sent
 * as roomid to fetch the next page. The filter listener, onSearch and onRefresh reset the cursor
 * and reload, while onScroll asks for the next page at the list end. Tapping a room not yet joined
 * asks for confirmation and sends a JoinRequest before opening ChatRoomActivity.
 */
package com.eldarix.happypingpang.android.chat;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.eldarix.happypingpang.android.widget.TabFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomsFragment extends TabFragment implements SearchView.OnSearchListener, View.OnClickListener,
		PullListView.OnRefreshListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Read once when the fragment is created; the same id goes into every rooms request and join
	 * request made here.
	 */
	private int myId = SportsApp.mAppInstance.getUserId();
	/**
	 * Room type 0 is always sent as roomtype, because RequestRooms leaves the parameter out only
	 * when it is -1.
	 */
	private SearchValue allGames = new SearchValue("/external/room.json", 0);
	/**
	 * load() and every listener read and write the query state through this reference.
	 */
	private SearchValue now = allGames;
	private RoomSearchView roomSearch;
	private SearchView searchView;
	private PullListView rooms;
	private Load mLoad;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_list, container, false);
		
		view.findViewById(R.id.title_menu_layout).setVisibility(View.GONE);
		
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		view.findViewById(R.id.title_search).setOnClickListener(this);
		((RadioGroup)view.findViewById(R.id.game_owner)).setOnCheckedChangeListener(this);
		
		searchView = (SearchView) view.findViewById(R.id.search_view);
		searchView.setOnSearchListener(this);
		searchView.setSearchHintText("聊天室名称");
		
		rooms = (PullListView) view.findViewById(R.id.rooms);
		rooms.setOnItemClickListener(this);
		// The list has header rows, so onItemClick and onScroll subtract getHeaderViewsCount() to
		// reach real rooms.
		rooms.addHeaderView();
		rooms.setOnRefreshListener(this);
		rooms.setOnScrollListener(this);
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		
		roomSearch = (RoomSearchView) view.findViewById(R.id.room_search);
		// A filter change replaces option and status, resets the cursor and clears the end flag,
		// so the list reloads from its first page.
		roomSearch.setOnSearchListener(new RoomSearchView.OnGameSearchListener() {
			
			@Override
			public void onGameSearch(CitySelectActivity.City city, String type,String status, String tab) {
				now.option = type;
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
	 * Sends one rooms request built from `now` and merges the reply into now.games, either as a
	 * fresh list or as the next page.
	 */
	private void load() {
		 RequestRooms request = new RequestRooms(now.url);
		mLoad.setHttpMethod("GET");
		// A fresh query shows the blocking progress dialog; a next-page load runs without it so
		// scrolling is not interrupted.
		if (now.id == -1) {
			mLoad.setProgressDialogVisiility(true);
			now.mHasShowNoMore = false;
		} else {
			mLoad.setProgressDialogVisiility(false);
		}
		// City and state come from the static selection in CitySelectActivity and are read anew on
		// each load rather than kept in `now`.
		request.citycode = CitySelectActivity.select.region;
		request.stateCode = CitySelectActivity.select.state;
		request.option = now.option;
		request.status = now.status;
		request.roomid = now.id;
		request.roomname = now.key;
		request.roomtype = now.roomtype;
		request.userid = myId;
		// The adapter is made once and wraps the same games list, so later changes only need
		// notifyDataSetChanged.
		if (now.adapter == null) {
			now.adapter = new RoomsAdapter(getActivity(), now.games);
			rooms.setAdapter(now.adapter);
		}
		// While set, onScroll will not start a second page request; both callback branches clear
		// it.
		now.isLoad = true;
		mLoad.load(request, new ICallback() {
			public void callback(boolean ifSuccess, String result) {
				// The fragment may be detached when the reply arrives; without this check
				// getString and Toast would have no context.
				if (getActivity() == null) {
					return;
				}
				if (ifSuccess) {
					try {
						// For a fresh query the id is still -1, so the old rooms are dropped
						// first; for a next page they are kept and the new ones appended.
						if(now.id == -1){
							now.games.clear();
						}
						now.isLoad = false;
						JSONObject json = new JSONObject(result);
						JSONArray a = json.getJSONArray("data");
						for (int i = 0; i < a.length(); i++) {
							now.games.add(ChatRoom.parseJsonJson(a.getJSONObject(i)));
						}
						// the smallest room id becomes the cursor for the next page
						int id = 0;
						// The whole list is scanned, not only the new page, and 0 marks "unset" so
						// the first room always sets it. Example: rooms 57, 42 and 63 give 42,
						// sent as roomid next time.
						for (ChatRoom g : now.games) {
							if (g.roomId < id || id == 0) {
								id = g.roomId;
							}
						}
						// Example: a page of 20 or 40 rooms leaves more pages possible; 13 or 0
						// rooms set the end flag, so onScroll stops asking.
						if (a.length() % 20 != 0 || a.length() == 0) {
							now.mHasShowNoMore = true;
						}
						CharSequence lastUpdated = getString(R.string.last_updated, DateFormat.format("yyyy年MM月dd日 kk:mm",
								new Date()));
						rooms.onRefreshComplete(lastUpdated);
						// The cursor moves only after the whole page parsed, so a failed reply
						// leaves it where it was.
						now.id = id;
						now.adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						rooms.onRefreshComplete(getString(R.string.last_updated,
								DateFormat.format("yyyy年MM月dd日 kk:mm", new Date())));
						Toast.makeText(getActivity(), R.string.result_from_net_error_null, Toast.LENGTH_LONG).show();
					}
				} else {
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
		// The key stays in `now`, so later refreshes and pages keep this filter until another
		// search replaces it.
		now.key = key;
		now.id = -1;
		load();
	}
	
	@Override
	public void onClick(View arg0) {
		searchView.hideKeyboard();
		arg0.getId();
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from the first page with the current filters.
		now.id = -1;
		load();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads only when the last row is visible, the list is scrolled past its first row, there
		// is a row beyond the headers, no request is running and the end is not reached.
		if (firstVisibleItem != 0  && firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount - rooms.getHeaderViewsCount() > 0 && !now.isLoad && !now.mHasShowNoMore) {
			// Example: 40 loaded rooms fetch the next page; 33 rooms do not.
			if (now.adapter != null && now.adapter.getCount() % 20 == 0) {
				Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
				load();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	/**
	 * Holds one query's state: its results and adapter, the filter values, the paging cursor and
	 * the loading and end flags.
	 */
	class SearchValue {
		List<ChatRoom> games;
		RoomsAdapter adapter;
		String url;
		String key;
		String citycode;
		String option;
		String status;
		int useId;
		int idPage;
		double latitude;
		double longitude;
		boolean mHasShowNoMore;
		boolean isLoad = false;
		int roomtype = 0;
		int mActionFlag = 1000;
		/**
		 * -1 means no cursor: load() treats it as a fresh query and RequestRooms leaves roomid
		 * out.
		 */
		int id = -1;
		SearchValue(String url,int type){
			games = new ArrayList<ChatRoom>();
			useId = -1;
			this.url = url;
			this.roomtype = type;
			mHasShowNoMore = false;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	/**
	 * Turns the query fields into a GET URL; the page size is fixed at 40.
	 */
	class RequestRooms extends JSONRequest{
		String option;
		String stateCode;
		private String roomname;
		private int userid = -1;
		String citycode;
		String status;
		private int roomtype = -1;
		private int roomid = -1;
		RequestRooms(String url) {
			setmRequestPath(url);
			mLoad.setHttpMethod("GET");
		}
		
		@Override
		public JSONObject requestData() {
			return super.requestData();
		}
		@Override
		public String requestPath() {
			// "t=1" starts the query so each later parameter can begin with "&", and optional
			// values are added only when not -1 or empty. Example: userid 7, roomtype 0, roomid
			// -1, no name gives "/external/room.json?t=1&userid=7&roomtype=0&limit=40".
			StringBuffer buffer = new StringBuffer(getmRequestPath());
			buffer.append("?t=1");
			if (userid != -1) {
				buffer.append("&userid=").append(userid);
			}
			if (roomtype != -1) {
				buffer.append("&roomtype=").append(roomtype);
			}
			if (roomid != -1) {
				buffer.append("&roomid=").append(roomid);
			}
			buffer.append("&limit=").append(40);
			if(!TextUtils.isEmpty(roomname)){
				try {
					// Free text is URL-encoded as UTF-8; if encoding threw, the parameter would be
					// left out and the request still sent.
					buffer.append("&roomname=").append(URLEncoder.encode(roomname,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			if (!TextUtils.isEmpty(stateCode)) {
				buffer.append("&stateCode=").append(stateCode);
			}
			// Location is added only when the static coordinates in HppActivity are not zero.
			if (HppActivity.latitude != 0 && HppActivity.longitude != 0 
					&& HppActivity.latitude != Double.MIN_VALUE && HppActivity.latitude != Double.MIN_VALUE) {
				buffer.append("&latitude=").append(HppActivity.latitude);
				buffer.append("&longitude=").append(HppActivity.longitude);
			}
			if(!TextUtils.isEmpty(option)){
				try {
					buffer.append("&option=").append(URLEncoder.encode(option,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(status)){
				try {
					buffer.append("&status=").append(URLEncoder.encode(status,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(citycode)) {
				buffer.append("&citycode=").append(citycode);
			}
			return buffer.toString();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions count header rows, so the header count is subtracted to index into
		// games.
		final ChatRoom room = now.games.get(position - rooms.getHeaderViewsCount());
		// A room not yet joined needs the join request to succeed before it opens; a joined room
		// opens at once.
		if(!room.isJoin){
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage("点击确定加入聊天室")
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mLoad.setProgressDialogVisiility(true);
					JoinRequest t = new JoinRequest();
					t.roomid = room.roomId;
					mLoad.load(t, new ICallback() {
						
						@Override
						public void callback(boolean ifSuccess, String result) {
							if(ifSuccess){
								// The room is marked joined before the detach check, so its row
								// shows it as joined even if no activity is started.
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
		}else{
			Intent i = new Intent(getActivity(), ChatRoomActivity.class);
			// The unread count is cleared locally and the row redrawn by the notifyDataSetChanged
			// below.
			room.unreadNO = 0;
			i.putExtra("room", room);
			startActivity(i);
			now.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Joins the current user to one room with a GET carrying userid and roomid.
	 */
	class JoinRequest extends JSONRequest{
		int roomid;
		JoinRequest() {
			setmRequestPath("/external/roompeople/add.json");
			mLoad.setHttpMethod("GET");
		}
		
		@Override
		public String requestPath() {
			StringBuffer buffer = new StringBuffer(getmRequestPath());
			buffer.append("?t=1");
			buffer.append("&userid=").append(myId);
			buffer.append("&roomid=").append(roomid);
			return buffer.toString();
		}
	}
}
