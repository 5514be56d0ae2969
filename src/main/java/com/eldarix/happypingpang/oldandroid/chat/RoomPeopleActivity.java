/*
 * Shows the members of the chat room passed in the "room" extra as a pull-to-refresh list, with
 * name search, paging on scroll and removal of members. load() sends a PeoRequest through the
 * shared Load helper and appends the parsed users to the list that the adapter displays. lastId is
 * the paging cursor: it holds the highest roomuserid seen, and refresh or search set it back to 0
 * so the next response replaces the list. isLoad and canLoad decide whether scrolling to the
 * bottom may fetch another page. When the viewer created the room, each other member's row offers
 * a remove icon that confirms and then sends a TickRequest.
 */
package com.eldarix.happypingpang.oldandroid.chat;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.SearchView;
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

public class RoomPeopleActivity extends Activity implements PullListView.OnRefreshListener, SearchView.OnSearchListener,
        AdapterView.OnItemClickListener
{
    /**
     * Read once when the activity is built; every request and the "我" and remove-icon checks
     * compare against this id.
     */
    private int myId = SportsApp.mAppInstance.getUserId();
    /**
     * Highest roomuserid seen so far. It is sent as the roomuserid query value, and 0 marks a
     * first-page load that clears the list when its response arrives.
     */
    private int lastId;
    /**
     * Cleared once a page comes back empty or with a row count that is not a multiple of 20, and
     * set again when a first page loads.
     */
    private boolean canLoad = true;
    private ChatRoom room;
    private MyAdapter adapter;
    private Load mLoad;
    private ImageLoader cacheManager;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .build();
    /**
     * True while a member request is in flight, so onScroll does not start a second page load.
     */
    private boolean isLoad;
    private List<User> users = new ArrayList<User>();
    private PullListView all;
    private SearchView search_view;
    /**
     * Current search text; every later PeoRequest sends it, including refreshes and next pages.
     */
    private String key;
    /**
     * True when the viewer created the room; this alone decides whether rows offer the remove
     * icon.
     */
    private boolean isCreated;
    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.left)
            {
                finish();
            }
            else if (id == R.id.right)
            {
                search_view.toggle();
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        room = (ChatRoom) getIntent().getSerializableExtra("room");
        if (room == null)
        {
            finish();
            return;
        }
        // Decided before any row is drawn, because getView reads isCreated for every row.
        isCreated = room.createuserid == myId;

        setContentView(R.layout.contest_person);
        ImageTitleBarView v = (ImageTitleBarView) findViewById(R.id.title_bar);
        v.setTitle("聊天室成员");
        v.setLeft(R.drawable.btn_back, listener);
        v.setRight(R.drawable.new_search_bg, listener);
        search_view = (SearchView) findViewById(R.id.search_view);
        search_view.setOnSearchListener(this);
        mLoad = new Load(this);
        cacheManager = ImageLoader.getInstance();
        mLoad.setProgressDialogVisiility(true);
        all = (PullListView) findViewById(R.id.all);
        // The header is added before setAdapter, and onItemClick subtracts the header count to map
        // positions back to users.
        all.addHeaderView();
        all.setOnItemClickListener(this);
        all.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // When the first row is visible there is nothing further to page to, so no load
                // starts.
                if (firstVisibleItem == 0)
                {
                    return;
                }
                // Loads only when the last row is on screen, the list holds more than its header
                // rows, no request is running, and the last page was full.
                if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount - all.getHeaderViewsCount() > 0 && !isLoad && canLoad)
                {
                    if (adapter == null)
                    {
                        return;
                    }
                    // A count that is a multiple of 20 means the last page was full. For example,
                    // 40 users starts a load, while 35 users does not.
                    if (adapter != null && adapter.getCount() % 20 == 0)
                    {
                        Toast.makeText(RoomPeopleActivity.this, R.string.load_next_page, Toast.LENGTH_SHORT).show();
                        load();
                    }
                }
            }
        });
        adapter = new MyAdapter(this, users);
        all.setAdapter(adapter);
        all.setOnRefreshListener(this);
        // The adapter is attached before the first load, so the callback's notifyDataSetChanged
        // has a list to refresh.
        load();
    }

    private void load()
    {
        // Only a first page (lastId 0) shows the blocking progress dialog; later pages load
        // quietly behind the scroll toast.
        if (lastId == 0)
        {
            mLoad.setProgressDialogVisiility(true);
        }
        else
        {
            mLoad.setProgressDialogVisiility(false);
        }
        isLoad = true;
        mLoad.load(new PeoRequest(), new ICallback()
        {

            @Override
            public void callback(boolean success, String json)
            {
                if (success)
                {
                    try
                    {
                        // lastId is checked when the response arrives, so a refresh or search that
                        // has reset it replaces the old rows instead of appending to them.
                        if (lastId == 0)
                        {
                            users.clear();
                            canLoad = true;
                        }
                        JSONObject jobj = new JSONObject(json);
                        JSONArray array = jobj.getJSONArray("data");
                        int size = array.length();

                        for (int i = 0; i < size; i++)
                        {
                            JSONObject e = array.getJSONObject(i);
                            // Tracks the maximum roomuserid rather than the last one. For rows 5,
                            // 9, 7 lastId ends at 9 and becomes the cursor for the next page.
                            int roomuserid = e.getInt("roomuserid");
                            if (roomuserid > lastId)
                            {
                                lastId = roomuserid;
                            }
                            JSONObject user = e.getJSONObject("user");
                            users.add(User.createFromJson(user));
                        }
                        if (array.length() == 0 || array.length() % 20 != 0)
                        {
                            canLoad = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        // A malformed response is only logged; isLoad is still reset below, so
                        // paging is not left blocked.
                        e.printStackTrace();
                    }
                }
                // Loading ends and the refresh completes whatever the outcome.
                isLoad = false;
                // The current time becomes the "last updated" label that is handed to
                // onRefreshComplete to close the pull header.
                Date d = new Date();
                CharSequence ds = DateFormat.format("yyyy年MM月dd日 kk:mm", d);
                String last = getString(R.string.last_updated, ds);
                all.onRefreshComplete(last);

            }
        });
    }

    /**
     * Builds the GET for one page of room members; the query values are read from the activity's
     * fields when requestPath runs.
     */
    class PeoRequest extends JSONRequest
    {
        PeoRequest()
        {
            setmRequestPath("/external/roompeople.json");
            // Sets the method on the shared Load, not on this request, so it applies to whatever
            // Load sends next.
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath()
        {
            // Example: myId 3, room 12, lastId 0 and no key give
            // "/external/roompeople.json?t=1&userid=3&limit=200&roomid=12&roomuserid=0".
            StringBuffer url = new StringBuffer(getmRequestPath());
            url.append("?t=1");
            url.append("&userid=");
            url.append(myId);
            url.append("&limit=");
            url.append(200);
            url.append("&roomid=");
            url.append(room.roomId);
            url.append("&roomuserid=");
            url.append(lastId);
            if (!TextUtils.isEmpty(key))
            {
                // The "&playername=" part is appended before encoding, so if encoding throws, the
                // parameter stays in the URL with an empty value.
                try
                {
                    url.append("&playername=");
                    url.append(URLEncoder.encode(key, "utf-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            return url.toString();
        }
    }

    private void tick(final User user)
    {
        mLoad.setProgressDialogVisiility(true);
        // Sends the removal for one member, and on success removes that User from the shared list
        // through List.remove and redraws. A failed call changes nothing and shows no message.
        mLoad.load(new TickRequest(user.id), new ICallback()
        {

            @Override
            public void callback(boolean success, String json)
            {
                if (success)
                {
                    users.remove(user);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(RoomPeopleActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    class TickRequest extends JSONRequest
    {
        int userid;

        TickRequest(int userid)
        {
            this.userid = userid;
            // Query carries the viewer as operatorid, the removed member as userid, and the room
            // id.
            setmRequestPath("/external/roompeople/tick.json");
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath()
        {
            StringBuffer url = new StringBuffer(getmRequestPath());
            url.append("?t=1");
            url.append("&operatorid=");
            url.append(myId);
            url.append("&userid=");
            url.append(userid);
            url.append("&roomid=");
            url.append(room.roomId);
            return url.toString();
        }
    }

    @Override
    public void onRefresh()
    {
        // Resetting the cursor makes load() show the dialog and makes its callback clear the list
        // and re-enable paging.
        this.lastId = 0;
        load();
    }

    @Override
    public void onSearch(String key)
    {
        // An empty key drops the playername filter from the following requests.
        this.key = key;
        this.lastId = 0;
        load();
    }

    class MyAdapter extends ArrayAdapter<User> implements View.OnClickListener
    {

        public MyAdapter(Context context, List<User> objects)
        {
            // getView inflates room_people_item itself, so the resource id passed here is not what
            // the rows use.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = View.inflate(getContext(), R.layout.room_people_item, null);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.avater);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView city = (TextView) convertView.findViewById(R.id.city);
            TextView points = (TextView) convertView.findViewById(R.id.points);

            User u = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.sign);
            // Every branch sets the icon's visibility, which resets rows recycled from a different
            // member.
            if (isCreated)
            {
                // The room creator sees the remove icon on every row but their own, and the row's
                // User is stored as the tag for onClick.
                if (u.id != myId)
                {
                    image.setTag(u);
                    image.setOnClickListener(this);
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.chat_tick);
                }
                else
                {
                    image.setVisibility(View.GONE);
                }
            }
            else
            {
                image.setVisibility(View.GONE);
            }
            // Runs after the remove-icon logic, so the creator's row always shows the admin badge
            // with no click handler, whoever is viewing.
            if (u.id == room.createuserid)
            {
                image.setOnClickListener(null);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.chat_admin);
            }
            points.setText(u.credit.amount + "积分");

            // An empty avatar URL falls back to the bundled default image; otherwise ImageLoader
            // fetches it using the memory and disk caching set in options.
            if (!TextUtils.isEmpty(u.profile.avatar))
            {
                cacheManager.displayImage(u.profile.avatar, photo, options);
            }
            else
            {
                photo.setImageResource(R.drawable.user_default_avatar);

            }
            if (u.id == myId)
            {
                name.setText("我");
            }
            else
            {
                name.setText(u.profile.nickname);
            }
            city.setText(u.profile.cityText);
            return convertView;
        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.sign)
            {
                // The User comes from the tag set in getView, and tick runs only after the
                // dialog's OK button.
                final User user = (User) v.getTag();
                new AlertDialog.Builder(RoomPeopleActivity.this).setTitle(R.string.app_name)
                        .setMessage("将" + user.profile.nickname + "踢出聊天室")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                tick(user);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions count the header rows. With one header, tapping position 1 opens
        // users[0].
        final User u = users.get(position - all.getHeaderViewsCount());
        Intent user_info = new Intent(this, UserInfoActivity.class);
        Bundle b = new Bundle();
        if (SportsApp.mAppInstance.isLogined())
        {
            // A logged-in user tapping their own row starts UserInfoActivity without a "user"
            // extra; a logged-out viewer always passes the tapped user.
            if (SportsApp.mAppInstance.mAccount.mUser.id != u.id)
            {
                u.toBundle(b, "user");
                user_info.putExtras(b);
            }
        }
        else
        {
            u.toBundle(b, "user");
            user_info.putExtras(b);
        }
        startActivity(user_info);
    }

}
