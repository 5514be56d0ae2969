/*
 * Shows a paged list of chat rooms in two tabs, all rooms and the user's rooms, each backed by its
 * own SearchValue holding its list, adapter, filters, paging cursor and request counter. load
 * builds a RequestRooms from the current tab and the global city selection and sends it through
 * the shared Load. Its callback drops stale replies, appends the parsed rooms and moves the cursor
 * to the smallest room id. Pull-to-refresh, search, filter changes and switching to an empty tab
 * restart from the first page, and scrolling to the end fetches the next one. Tapping a room opens
 * ChatRoomActivity, asking the user to join first if needed.
 */
package com.eldarix.happypingpang.android.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.widget.PullListView;
import com.eldarix.happypingpang.android.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomsActivity extends ShortcutActivity implements SearchView.OnSearchListener, View.OnClickListener,
        PullListView.OnRefreshListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    private RoomSearchView roomSearch;
    private SearchView searchView;
    private PullListView  rooms; // 游戏列表
    private Load          mLoad;                 // 网络加载
    /**
     * Read once when the activity is constructed and sent as userid in both the list and join
     * requests.
     */
    private int           myId         = SportsApp.mAppInstance.getUserId();
    /**
     * Both tabs use the same endpoint and differ only in roomtype, 0 for all rooms and 2 for the
     * user's rooms; now points at the tab being shown and starts with the user's rooms.
     */
    private SearchValue   allGames     = new SearchValue("/external/room.json", 0);
    private SearchValue   myGames      = new SearchValue("/external/room.json", 2);
    private SearchValue   now          = myGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list);
        findViewById(R.id.title_menu).setOnClickListener(this);
        findViewById(R.id.title_search).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.game_owner)).setOnCheckedChangeListener(this);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnSearchListener(this);
        searchView.setSearchHintText("聊天室名称");
        rooms = (PullListView) findViewById(R.id.rooms);
        rooms.setOnItemClickListener(this);

        rooms.addHeaderView();
        rooms.setOnRefreshListener(this);
        rooms.setOnScrollListener(this);
        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        roomSearch = (RoomSearchView) findViewById(R.id.room_search);
        roomSearch.setVisibility(View.GONE);
        // Filter changes from the room search panel restart the current tab from its first page.
        // The city argument is not read here, because load takes city and state from
        // CitySelectActivity.select.
        roomSearch.setOnSearchListener(new RoomSearchView.OnGameSearchListener() {

            @Override
            public void onGameSearch(CitySelectActivity.City city, String game, String status, String owner) {
                now.option = game;
                now.status = status;
                now.id = -1;
                now.mHasShowNoMore = false;
                load();
            }
        });
        findViews();
        setListeners();
        roomSearch.doRefresh();
        checkUnReadMsg(false);
    }

    @Override
    protected void onDestroy() {
        checkUnReadMsg(true);
        super.onDestroy();
    }

    /**
     * Requests /external/roompeople/add.json?t=1&userid=…&roomid=…; roomid must be set before
     * sending. The constructor switches the shared Load to GET.
     */
    class JoinRequest extends JSONRequest {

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

    /***
     * 获取游戏列表
     */
    private void load() {
        // Sends one page request for the current tab. An id of -1 marks a first page, which shows
        // a progress dialog and clears the no-more flag, while later pages load silently. The
        // tab's list is cleared only when the first-page reply arrives, so old rows stay visible
        // until then.
        RequestRooms request = new RequestRooms(now.url);
        mLoad.setHttpMethod("GET");
        if (now.id == -1) {
            mLoad.setProgressDialogVisiility(true);
            now.mHasShowNoMore = false;
        } else {
            mLoad.setProgressDialogVisiility(false);
        }

        request.citycode = CitySelectActivity.select.region;
        request.stateCode = CitySelectActivity.select.state;
        request.option = now.option;
        request.status = now.status;
        request.roomid = now.id;
        request.roomname = now.key;
        request.roomtype = now.roomtype;
        request.userid = myId;
        if (now.adapter == null) {
            now.adapter = new RoomsAdapter(this, now.games);
            rooms.setAdapter(now.adapter);
        }
        // Keeps onScroll from starting another page until the success path clears it.
        now.isLoad = true;
        // target and seq are captured so the reply lands in the tab that asked, even if the user
        // switches tabs meanwhile. Each call bumps seq, so only a tab's newest request is applied:
        // after calls numbered 3 and 4, a late reply to 3 finds seq 4 and is dropped.
        final SearchValue target = now;
        final boolean first = now.id == -1;
        final int seq = ++now.seq;
        mLoad.load(request, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                if (seq != target.seq) {
                    return;
                }
                if (ifSuccess) {
                    try {
                        if (first) {
                            target.games.clear();
                        }
                        target.isLoad = false;
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            target.games.add(ChatRoom.parseJsonJson(array.getJSONObject(i)));
                        }
                        // smallest room id, used as the paging cursor
                        int id = 0;
                        // A value of 0 means unset, so the first room always sets the cursor; with
                        // rooms 57, 42 and 60 loaded it becomes 42, which is sent as roomid in the
                        // next request.
                        for (ChatRoom r : target.games) {
                            if (r.roomId < id || id == 0) {
                                id = r.roomId;
                            }
                        }
                        // A reply that is empty or not a multiple of 20 marks the tab as
                        // exhausted: 20 or 40 rooms leave paging open, while 13 ends it.
                        if (array.length() % 20 != 0 || array.length() == 0) {
                            target.mHasShowNoMore = true;
                        }
                        CharSequence lastUpdate = getString(R.string.last_updated,
                                DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
                        rooms.onRefreshComplete(lastUpdate);
                        target.id = id;
                        target.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A parse error or a failed request shows a toast and closes the whole
                        // activity.
                        e.printStackTrace();
                        Toast.makeText(ChatRoomsActivity.this, R.string.result_from_net_error_null, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                } else {
                    Toast.makeText(ChatRoomsActivity.this, R.string.result_from_net_error_null, Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        });
    }


    /**** 请求游戏列表 ***/
    class RequestRooms extends JSONRequest {

        /**
         * Int fields left at -1 and empty strings are left out of the query.
         */
        String citycode;
        String option;
        private String roomname;
        String stateCode;
        String status;
        private int userid = -1;
        private int roomtype = -1;
        private int roomid = -1;

        RequestRooms(String url) {
            setmRequestPath(url);
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath() {
            // Always sends t=1 and limit=40. roomname, option and status are URL-encoded as UTF-8,
            // while stateCode and citycode are appended as they are. Coordinates are added only
            // when both are non-zero and latitude is not Double.MIN_VALUE.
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
            if (!TextUtils.isEmpty(roomname)) {
                try {
                    buffer.append("&roomname=").append(URLEncoder.encode(roomname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(stateCode)) {
                buffer.append("&stateCode=").append(stateCode);
            }
            if (HppActivity.latitude != 0 && HppActivity.longitude != 0 && HppActivity.latitude != Double.MIN_VALUE
                    && HppActivity.latitude != Double.MIN_VALUE) {
                buffer.append("&latitude=").append(HppActivity.latitude);
                buffer.append("&longitude=").append(HppActivity.longitude);
            }

            if (!TextUtils.isEmpty(option)) {
                try {
                    buffer.append("&option=").append(URLEncoder.encode(option, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(status)) {
                try {
                    buffer.append("&status=").append(URLEncoder.encode(status, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(citycode)) {
                buffer.append("&citycode=").append(citycode);
            }
            return buffer.toString();
        }

        @Override
        public JSONObject requestData() {
            return super.requestData();
        }
    }

    @Override
    public void onSearch(String s) {
        // A new keyword restarts paging, and load clears the no-more flag because id is -1.
        now.key = s;
        now.id = -1;
        load();
    }

    @Override
    protected void refresh() {

    }

    @Override
    public void onClick(View arg0) {
        searchView.hideKeyboard();
        switch (arg0.getId()) {
            case R.id.title_menu:
                finish();
                break;
            case R.id.title_search:
                searchView.toggle();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the current tab from its first page; the old rows are replaced once the reply
        // arrives.
        now.id = -1;
        load();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches the next page only when the list is scrolled past the top, the last row is
        // visible, there are rows beyond the header, no load is running, the tab is not exhausted
        // and its row count is a multiple of 20. For example, 40 rooms fetch more but 35 do not.
        if (firstVisibleItem == 0) {
            return;
        }
        if (firstVisibleItem == 0) {
            return;
        }
        if ((firstVisibleItem + visibleItemCount) != totalItemCount) {
            return;
        }
        if (totalItemCount - rooms.getHeaderViewsCount() <= 0) {
            return;
        }
        if (now.isLoad) {
            return;
        }
        if (now.mHasShowNoMore) {
            return;
        }
        if (now.adapter == null) {
            return;
        }
        if (now.adapter.getCount() % 20 != 0) {
            return;
        }

        Toast.makeText(this, R.string.load_next_page, Toast.LENGTH_SHORT).show();
        load();
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    /**
     * Per-tab state. id is the paging cursor, -1 for a first page and afterwards the smallest
     * loaded room id; seq numbers the tab's requests so load can drop stale replies;
     * mHasShowNoMore stops further paging.
     */
    class SearchValue {

        RoomsAdapter adapter;
        List<ChatRoom> games;
        String url;
        String citycode;
        String key;
        boolean isLoad = false;
        boolean mHasShowNoMore;
        String status;
        String option;
        int roomtype = 0;
        int id = -1;
        int useId = -1;
        int idPage;
        double latitude;
        double longitude;
        int       mActionFlag = 1000;
        int       seq;

        SearchValue(String url, int roomtype) {
            this.url = url;
            this.games = new ArrayList<ChatRoom>();
            this.roomtype = roomtype;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing all rooms shows the filter panel; choosing the user's rooms hides it and
        // records an analytics event.
        switch (group.getId()) {
            case R.id.game_owner:
                switch (checkedId) {
                    case R.id.all_games:
                        now = allGames;
                        group.setBackgroundResource(R.drawable.chat_title_all);
                        roomSearch.setVisibility(View.VISIBLE);
                        break;
                    case R.id.my_games:
                        MobclickAgent.onEvent(this, "Button_My_Game");
                        group.setBackgroundResource(R.drawable.chat_title_my);
                        now = myGames;
                        roomSearch.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

                // The search box shows the chosen tab's keyword. A tab with no rooms gets a fresh
                // adapter and a first-page load, while a filled tab reattaches its cached adapter
                // without a request.
                searchView.setText(now.key);
                if (now.games.size() == 0) {
                    now.adapter = new RoomsAdapter(this, now.games);
                    rooms.setAdapter(now.adapter);
                    now.id = -1;
                    load();
                } else {
                    rooms.setAdapter(now.adapter);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ChatRoom room;
        // List positions include the pull header added in onCreate, so the header count is
        // subtracted to index the tab's list.
        room = now.games.get(position - rooms.getHeaderViewsCount());
        // A room not yet joined asks for confirmation and sends a JoinRequest. Only on success is
        // the room marked joined and opened; a failed join does nothing visible here.
        if (!room.isJoin) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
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
                                    if (ifSuccess) {
                                        room.isJoin = true;
                                        Intent i = new Intent(ChatRoomsActivity.this, ChatRoomActivity.class);
                                        // The room goes across as a Serializable extra under
                                        // "room".
                                        i.putExtra("room", room);
                                        startActivity(i);
                                    }
                                }
                            });
                        }
                    })
                    .show();

        } else {
            // For a joined room the unread count is cleared locally before opening, and the
            // adapter refresh redraws the list with that count.
            Intent i = new Intent(this, ChatRoomActivity.class);
            room.unreadNO=0;
            i.putExtra("room", room);
            startActivity(i);
            now.adapter.notifyDataSetChanged();
        }
    }
}
