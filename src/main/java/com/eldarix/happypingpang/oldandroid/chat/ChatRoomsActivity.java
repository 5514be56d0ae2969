/*
 * Lists chat rooms in two tabs, all rooms and the user's own rooms, and lets the user open or join
 * one. Each tab keeps its own state in a SearchValue: rows, adapter, paging cursor, filters and a
 * request sequence number. The field now picks the active tab. Search, pull-to-refresh, the filter
 * panel, scrolling to the bottom and tab switches all set fields on now and call load(). load()
 * builds a RequestRooms query and sends it through the shared Load, and its callback appends the
 * parsed rooms and stores the next page cursor. Tapping a room that is not yet joined sends a
 * JoinRequest before ChatRoomActivity opens.
 */
package com.eldarix.happypingpang.oldandroid.chat;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomsActivity extends ShortcutActivity implements SearchView.OnSearchListener, View.OnClickListener, PullListView.OnRefreshListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Read once when the activity is constructed; every room and join query made by this instance
     * uses this value.
     */
    private int myId = SportsApp.mAppInstance.getUserId();
    private SearchView searchView;
    private PullListView rooms;
    private RoomSearchView roomSearch;
    private Load mLoad;
    /**
     * Both tabs query the same path and differ only in the roomtype value sent (0 or 2); the
     * activity starts on myGames.
     */
    private SearchValue allGames = new SearchValue("/external/room.json", 0);
    private SearchValue myGames = new SearchValue("/external/room.json", 2);
    /**
     * Every handler reads and writes the tab held here, so reassigning it in onCheckedChanged
     * sends all later loads and taps to the other tab's state.
     */
    private SearchValue now = myGames;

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
        roomSearch.setOnSearchListener(new RoomSearchView.OnGameSearchListener() {
            @Override
            public void onGameSearch(CitySelectActivity.City c, String option, String status, String keys) {
                // Resetting id to -1 and the no-more flag makes the next load a first page that
                // replaces the tab's rows; the city comes from CitySelectActivity.select inside
                // load, not from the callback argument.
                now.option = option;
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

    @Override
    protected void refresh() {
    }

    /**
     * 载入房间列表
     */
    private void load() {
        RequestRooms rr = new RequestRooms(now.url);
        mLoad.setHttpMethod("GET");
        // id == -1 marks a first page, loaded with the progress dialog; later pages append quietly
        // as the list scrolls.
        if (now.id == -1) {
            mLoad.setProgressDialogVisiility(true);
            now.mHasShowNoMore = false;
        } else {
            mLoad.setProgressDialogVisiility(false);
        }
        // Reads the static city selection at send time, so a changed selection applies to the next
        // request of either tab.
        rr.citycode = CitySelectActivity.select.region;
        rr.stateCode = CitySelectActivity.select.state;
        rr.option = now.option;
        rr.status = now.status;
        rr.roomid = now.id;
        rr.roomname = now.key;
        rr.roomtype = now.roomtype;
        rr.userid = myId;
        // The adapter is created lazily and wraps the tab's own games list, so
        // notifyDataSetChanged in the callback shows rows added to that list.
        if (now.adapter == null) {
            now.adapter = new RoomsAdapter(this, now.games);
            this.rooms.setAdapter(now.adapter);
        }
        // isLoad stops onScroll from starting another page while this one is in flight; the
        // success path clears it.
        now.isLoad = true;
        // The tab, first-page flag and sequence number are captured now, so a reply still lands in
        // the tab that asked even if the user has since switched tabs.
        final SearchValue target = now;
        final boolean first = now.id == -1;
        final int seq = ++now.seq;
        mLoad.load(rr, new ICallback() {
            @Override
            public void callback(boolean success, String result) {
                // A reply to a request that a later one of the same tab replaced is dropped.
                if (seq != target.seq) {
                    return;
                }
                if (success) {
                    try {
                        // The old rows are cleared only when the reply arrives, so they stay
                        // visible during a refresh.
                        if (first) {
                            target.games.clear();
                        }
                        target.isLoad = false;
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            target.games.add(ChatRoom.parseJsonJson(array.getJSONObject(i)));
                        }
                        // 取最小的房间ID作为下一页的起点
                        int id = 0;
                        for (ChatRoom game : target.games) {
                            if (game.roomId < id || id == 0) {
                                id = game.roomId;
                            }
                        }
                        // Pages are treated as complete in multiples of 20, and the query asks for
                        // 40: a reply of 40 rows keeps paging, while 35 or 0 rows marks the end.
                        if (array.length() % 20 != 0 || array.length() == 0)
                            target.mHasShowNoMore = true;
                        String text = getString(
                                R.string.last_updated,
                                DateFormat.format("yyyy年MM月dd日 kk:mm",
                                        new Date()));
                        rooms.onRefreshComplete(text);
                        // 为下一次载入数据赋值
                        target.id = id;
                        target.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChatRoomsActivity.this,
                                R.string.result_from_net_error_null,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(ChatRoomsActivity.this,
                            R.string.result_from_net_error_null,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onSearch(String key) {
        // The keyword is kept per tab, and id -1 restarts paging so the filtered results replace
        // the old rows.
        now.key = key;
        now.id = -1;
        load();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either title action, whichever was tapped.
        searchView.hideKeyboard();
        int id = v.getId();
        if (id == R.id.title_menu) {
            finish();
        } else if (id == R.id.title_search) {
            searchView.toggle();
        }
    }

    /**
     * Per-tab state that outlives tab switches, so returning to a tab shows its rows without
     * reloading.
     */
    class SearchValue {
        boolean isLoad = false;
        /**
         * Incremented by each load of this tab; a reply whose captured value no longer matches is
         * ignored.
         */
        int seq;
        boolean mHasShowNoMore = false;
        int roomtype = 0;
        /**
         * -1 requests the first page; otherwise it holds the smallest room id loaded, used as the
         * paging cursor.
         */
        int id = -1;
        int useId = -1;
        /**
         * 活动类型
         */
        String option;
        /**
         * 状态类型
         */
        String status;
        /**
         * 搜索关键字
         */
        String key;
        /**
         * 经纬度
         */
        double latitude, longitude;
        /**
         * 城市代码
         */
        String citycode;
        int idPage;
        int mActionFlag = 1000;
        RoomsAdapter adapter;
        List<ChatRoom> games = new ArrayList<ChatRoom>();
        String url;

        SearchValue(String url, int type) {
            this.url = url;
            this.roomtype = type;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page of the current tab only.
        now.id = -1;
        load();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The scroll check needs the last row visible, at least one row beyond the headers, no
        // load running and no end reached. It also needs the row count to be a multiple of 20, so
        // 40 rows load the next page and 37 do not.
        if (firstVisibleItem == 0)
            return;
        if (firstVisibleItem != 0
                && visibleItemCount + firstVisibleItem == totalItemCount
                && totalItemCount - rooms.getHeaderViewsCount() > 0
                && !now.isLoad && !now.mHasShowNoMore) {
            if (now.adapter != null
                    && (now.adapter.getCount() % 20) == 0) {
                Toast.makeText(this, R.string.load_next_page, Toast.LENGTH_SHORT)
                        .show();
                load();
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing all rooms shows the filter panel and choosing my rooms hides it; the title
        // background follows the tab.
        if (group.getId() == R.id.game_owner) {
            if (checkedId == R.id.all_games) {
                now = allGames;
                group.setBackgroundResource(R.drawable.chat_title_all);
                roomSearch.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.my_games) {
                MobclickAgent.onEvent(this, "2008");
                group.setBackgroundResource(R.drawable.chat_title_my);
                now = myGames;
                roomSearch.setVisibility(View.GONE);
            }
            // Restores this tab's own search text in the search box.
            searchView.setText(now.key);
            // An empty tab gets a fresh adapter and a first-page load; a filled tab just
            // reattaches its cached adapter, keeping rows and scroll data.
            if (now.games.size() == 0) {
                now.adapter = new RoomsAdapter(this, now.games);
                rooms.setAdapter(now.adapter);
                now.id = -1;
                load();
            } else {
                rooms.setAdapter(now.adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List positions count the header views added by addHeaderView, so they are subtracted to
        // index the tab's rows.
        final ChatRoom room = now.games.get(position - rooms.getHeaderViewsCount());
        // An unjoined room asks for confirmation and sends a join request. Only on success is it
        // marked joined and opened; a failed join does nothing.
        if (!room.isJoin) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("点击确定加入聊天室")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mLoad.setProgressDialogVisiility(true);
                                    JoinRequest jr = new JoinRequest();
                                    jr.roomid = room.roomId;
                                    mLoad.load(jr, new ICallback() {
                                        @Override
                                        public void callback(boolean success,
                                                String result) {
                                            if (success) {
                                                room.isJoin = true;
                                                Intent intent = new Intent(
                                                        ChatRoomsActivity.this,
                                                        ChatRoomActivity.class);
                                                intent.putExtra("room", room);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                }
                            }).show();
        } else {
            Intent intent = new Intent(this, ChatRoomActivity.class);
            // The unread count is cleared locally before the room is passed on, and the adapter is
            // refreshed so the row redraws.
            room.unreadNO = 0;
            intent.putExtra("room", room);
            startActivity(intent);
            now.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Join request whose path carries the user and room ids, for example
     * "/external/roompeople/add.json?t=1&userid=5&roomid=43".
     */
    class JoinRequest extends JSONRequest {
        int roomid;

        JoinRequest() {
            setmRequestPath("/external/roompeople/add.json");
            // The GET method is set on the shared Load, not on the request, so it applies to
            // whatever that Load sends next.
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath() {
            StringBuffer sb = new StringBuffer(getmRequestPath());
            sb.append("?t=1");
            sb.append("&userid=").append(myId);
            sb.append("&roomid=").append(roomid);
            return sb.toString();
        }
    }

    class RequestRooms extends JSONRequest {
        /**
         * 城市代码
         */
        String citycode;
        /**
         * 省或直辖市代码
         */
        String stateCode;
        /**
         * 活动类型
         */
        String option;
        /**
         * 状态类型
         */
        String status;
        /**
         * 房间ID，用于分页
         */
        private int roomid = -1;

        /**
         * 房间名
         */
        private String roomname;
        /**
         * 用户ID
         */
        private int userid = -1;
        /**
         * 房间类型
         */
        private int roomtype = -1;

        RequestRooms(String action) {
            setmRequestPath(action);
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath() {
            // The query always starts with t=1, so every later parameter can begin with &. Fields
            // at -1 and empty strings are left out, and limit is always 40. Free-text values are
            // URL-encoded as UTF-8, while codes go in as given. With userid 5, roomtype 2 and no
            // cursor, it begins "/external/room.json?t=1&userid=5&roomtype=2&limit=40".
            StringBuffer sb = new StringBuffer(getmRequestPath());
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
                    sb.append("&roomname=").append(
                            URLEncoder.encode(roomname, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(stateCode)) {
                sb.append("&stateCode=").append(stateCode);
            }
            // Coordinates are sent only when neither is -1 or Double.MIN_VALUE, which this check
            // treats as no position.
            if ((HppActivity.latitude != -1 && HppActivity.longitude != -1) && HppActivity.latitude != Double.MIN_VALUE
                    && HppActivity.longitude != Double.MIN_VALUE) {
                sb.append("&latitude=").append(HppActivity.latitude);
                sb.append("&longitude=").append(HppActivity.longitude);
            }
            if (!TextUtils.isEmpty(option)) {
                try {
                    sb.append("&option=").append(
                            URLEncoder.encode(option, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(status)) {
                try {
                    sb.append("&status=").append(
                            URLEncoder.encode(status, "utf-8"));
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
            // Returns the base request body unchanged; the filters travel in the query string
            // built above.
            return super.requestData();
        }
    }
}
