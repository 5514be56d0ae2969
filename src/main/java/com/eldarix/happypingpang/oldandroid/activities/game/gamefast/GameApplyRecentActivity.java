/*
 * Lists friends returned for one contest and lets the current user enroll any of them in it with
 * one tap per row. launch packs the contest id under id and the game id under game_id; onCreate
 * reads them, sets up the title bar and pull-to-refresh list, and starts the first load through
 * one Load instance. loadData sends a GetFriendRequest, parses the reply with Gson first as
 * DTOBase and then as GetFriendsResponse, and refills mlist in place, so ApplyRecentAdapter, which
 * holds the same list object, sees the change. Each row's add button sends a FastGameApplyRequest
 * through the same Load and, on an OK reply, marks that friend enrolled and redraws the rows.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.FastGameApplyRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.GetFriendRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.FriendBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.GetFriendsResponse;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近添加的球友列表，可将其报名到比赛
 */
public class GameApplyRecentActivity extends Activity {

    private PullToRefreshListView listView;
    private TitleBarView titleBarView;
    private ApplyRecentAdapter mAdapter;
    /**
     * Shared by reference with mAdapter; it is only cleared and refilled, never reassigned, so the
     * adapter keeps showing this list.
     */
    private List<FriendBean> mlist = new ArrayList<FriendBean>();
    private Load mLoad;
    /**
     * Set as a side effect of parseIntent, while contest_id takes its return value.
     */
    private String gameid;
    private String contest_id;

    public static void launch(Context context,String contestId,String gameId){
        Intent intent = new Intent(context,GameApplyRecentActivity.class);
        intent.putExtra("id",contestId);
        intent.putExtra("game_id",gameId);
        context.startActivity(intent);
    }

    /**
     * Returns the contest id and stores the game id; with a null intent both stay null.
     */
    private String parseIntent(Intent intent){
        if(intent != null){
            gameid = intent.getStringExtra("game_id");
            return  intent.getStringExtra("id");
        }
        return  null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contest_id = parseIntent(getIntent());
        setContentView(R.layout.activity_game_apply_recent);
        titleBarView = (TitleBarView) findViewById(R.id.game_apply_recent_titeBar);
        titleBarView.setTitle("最新添加的球友");
        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.game_apply_recent_listView);
        mAdapter = new ApplyRecentAdapter(this, mlist);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down empties the list on screen at once, then reloads; pull-up does
                // nothing.
                mlist.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Created before the first loadData, which needs it; the settings made here apply to both
        // the friend request and every enroll request.
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        mLoad.setProgressDialogVisiility(true);
        loadData();
    }


    private void loadData() {
        GetFriendRequest request = new GetFriendRequest();
        // The user id is turned into a string by concatenation, e.g. 42 becomes "42".
        request.user_id = "" + SportsApp.mAppInstance.getUserId();
        request.contest_id = contest_id;
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean ifSuccess, String object) {
                // The reply is parsed twice: as DTOBase to check isOk, then as GetFriendsResponse
                // for the friend list; a reply that is not OK leaves mlist as it was.
                DTOBase dtoBase = new Gson().fromJson(object, DTOBase.class);
                if (dtoBase != null && dtoBase.isOk()) {
                    GetFriendsResponse resonse = new Gson().fromJson(object, new TypeToken<GetFriendsResponse>() {
                    }.getType());
                    mlist.clear();
                    mlist.addAll(resonse.getData());
                    mAdapter.notifyDataSetChanged();
                }
                // Called for every reply so the refresh indicator stops even when the list did not
                // change.
                listView.onRefreshComplete();
            }
        });
    }


    private class ApplyRecentAdapter extends BaseAdapter {
        private List<FriendBean> mList;
        private LayoutInflater inflater;

        public ApplyRecentAdapter(Context context, List<FriendBean> list) {
            mList = list;
            inflater = LayoutInflater.from(context);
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
            // Rows may be recycled, so every view below, including the button's listener, is set
            // again for each position to drop the previous row's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_apply_recent_list_item, parent, false);
            }
            final ImageView sex = (ImageView) convertView.findViewById(R.id.game_apply_recent_item_sex);
            CicleImage head = (CicleImage) convertView.findViewById(R.id.game_apply_recent_item_head);
            TextView name = (TextView) convertView.findViewById(R.id.game_apply_recent_item_name);
            TextView address = (TextView) convertView.findViewById(R.id.game_apply_recent_item_address);
            Button btn = (Button) convertView.findViewById(R.id.game_apply_recent_addBtn);
            final FriendBean item = (FriendBean) getItem(position);
            String gender = item.getGender();
            // Gender "1" or no gender shows the male placeholder with the sex icon enabled; any
            // other value, e.g. "2", shows the female placeholder with the icon disabled, until
            // ImageLoader replaces the image.
            if (gender != null && !gender.equals("1")) {
                sex.setEnabled(false);
                head.setImageResource(R.drawable.avater_female);
            } else {
                sex.setEnabled(true);
                head.setImageResource(R.drawable.avater_male);
            }
            // The avatar URL is the server base, a slash and the friend's avatar path.
            ImageLoader.getInstance().
                    displayImage((JSONInterface.mServer + "/" + item.getAvatar()),head);
            name.setText(item.getUsername());
            address.setText(item.getCity());
            // Enrolled friends get a disabled button with the already-added label, so the add
            // request cannot be sent twice from this row.
            if (item.isEnrolled()) {
                btn.setEnabled(false);
                btn.setText("已添加");
            } else {
                btn.setEnabled(true);
                btn.setText("添加");
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries the current user as requester with type creater, the
                    // friend's name, mobile and user id, and the contest and game ids read from
                    // the intent.
                    FastGameApplyRequest request = new FastGameApplyRequest();
                    request.user_id = "" + SportsApp.mAppInstance.getUserId();
                    request.type = "creater";
                    request.fullname = item.getUsername();
                    request.mobile = item.getMobile();
                    request.contest_id = contest_id;
                    request.game_id = gameid;
                    request.enroll_user_id = item.getUser_id();
                    mLoad.load(request, new ICallback() {
                        @Override
                        public void callback(boolean ifSuccess, String object) {
                            DTOBase dtoBase = new Gson().fromJson(object, new TypeToken<DTOBase>() {
                            }.getType());
                            // Only the local item is flipped to enrolled; the list is not
                            // reloaded, and the redraw disables that row's button.
                            if (dtoBase != null && dtoBase.isOk()){
                                item.setEnrolled(true);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            return convertView;
        }
    }
}
