/*
 * Shows one sport activity: parseIntent gets a summary from a serialized extra or from the last
 * path segment of the Intent URI, and initMainView fills the header from that summary straight
 * away. loadData then fetches the full ActivityBean through the shared Load, and refreshUI redraws
 * the page and rewires the bottom button. join and cancel flip the local followed flag, send their
 * request and reload the details on success. The creator instead opens SportNewActivity for a
 * result, and a RESULT_OK answer also triggers a reload.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.sports.api.SportDetailResponse;
import com.eldarix.happypingpang.oldandroid.sports.api.SportXCancelRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.SportXDetailRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.SportXJoinRequest;
import com.eldarix.happypingpang.oldandroid.sports.bean.ActivityBean;
import com.eldarix.happypingpang.oldandroid.sports.bean.ActivitySummaryBean;
import com.eldarix.happypingpang.oldandroid.sports.bean.SimpleUserBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.HorizontalListView;
import com.eldarix.happypingpang.oldandroid.widget.RoundedImageView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 运动详情
 */
public class SportDetailActivity extends Activity {

    /**
     * Intent extra key under which callers pass an ActivitySummaryBean.
     */
    public static final String TAG_ACTBEAN = "act_bean";

    /**
     * Full activity from the detail request, null until the first successful load; every click
     * path after that reads it.
     */
    private ActivityBean detailBean;

    private TitleBarView title;
    private View mainView;
    /**
     * Summary from the Intent; its id is sent with the detail, join and cancel requests, and
     * initMainView and loadData read it without a null check.
     */
    private ActivitySummaryBean summaryBean;
    private ViewHolderMain holder;
    private TextView proposerCount;//报名人数
    private TextView stadiumName;
    private TextView join;
    private HorizontalListView listview;
    /**
     * One loader shared by all requests, set up below to show a non-cancelable progress dialog and
     * no toasts.
     */
    private Load mLoad;
    private LinearLayout avatarLL;
    private RelativeLayout rlLocation;

    /**
     * Matched in onActivityResult to reload after the creator edits the activity.
     */
    private static final int REQUEST_CODE_EDIT_ACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"2071");
        setContentView(R.layout.sport_detail_activity);

        // Must run before initMainView and loadData, which both read summaryBean.
        parseIntent();

        title = (TitleBarView)findViewById(R.id.sport_detail_titleBar);
        title.setTitle("活动详情");
        title.setCancel(R.drawable.btn_back,titltListener);

        mainView = findViewById(R.id.act_detail_main);

        proposerCount = (TextView) findViewById(R.id.act_detail_proposer_count);
        stadiumName = (TextView) findViewById(R.id.act_detail_location_name);
        join = (TextView) findViewById(R.id.join_sport);
        avatarLL = (LinearLayout)findViewById(R.id.avatar_list);
        // Depends on mainView being found first, because the holder's views are looked up inside
        // it.
        initMainView();

        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);

        // mLoad has to be configured above before this first request.
        loadData();

         // This first listener calls join() once the details have loaded. refreshUI later replaces
         // it with one that chooses between edit, cancel and join.
         join.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                 if (detailBean != null) {
                     join();
                 }
             }
         });
    }

    /**
     * 解析截面跳转的Intent
     */
    private void parseIntent() {
        // The serialized extra wins; the URI path is parsed only when no usable extra is present.
        Intent in = getIntent();
        if(in != null){
            try{
                summaryBean = (ActivitySummaryBean)getIntent().getSerializableExtra(TAG_ACTBEAN);
            }catch(Exception e){
                summaryBean = null;
            }
            if(summaryBean == null){
                Uri uri = in.getData();
                if(uri != null){
                    try{
                        // For a path like "/a/b/42", split gives ["", "a", "b", "42"], and the
                        // last element "42" becomes the activity id.
                        String[] strArray = uri.getPath().split("/");
                        summaryBean = new ActivitySummaryBean();
                        summaryBean.id = String.valueOf(strArray[strArray.length-1]);
                    }catch(Exception e){
                        summaryBean = null;
                    }
                }
                // Runs whenever no summary came as an extra, passing the URI even when it is null.
                ReadMessageUtil.readMsg(this, uri);
            }
        }
    }

    /**
     * Caches the header views of mainView so they are looked up only once.
     */
    static class ViewHolderMain{
        RoundedImageView avatar;
        TextView nickname;
        TextView act_posttime;
        RelativeLayout recommand;

        ImageView status;
        ImageView sport;
        TextView title;

        TextView act_description;
        TextView act_starttime;
        TextView act_distance;
        ImageView ivDistance;

        TextView participate_count;
        TextView comments_count;

    }

    /**
     * Fills the header from the summary before the details arrive, then computes the distance
     * shown next to it.
     */
    private void initMainView(){
        if(holder == null){
            holder = new ViewHolderMain();

            holder.avatar = (RoundedImageView)mainView.findViewById(R.id.avatar);
            holder.nickname = (TextView)mainView.findViewById(R.id.nickname);
            holder.act_posttime = (TextView)mainView.findViewById(R.id.createtime);
            holder.recommand = (RelativeLayout)mainView.findViewById(R.id.rl_recommand);
            holder.status = (ImageView)mainView.findViewById(R.id.iv_finished);
            holder.sport = (ImageView)mainView.findViewById(R.id.iv_sports);

            holder.title = (TextView)mainView.findViewById(R.id.act_title);
            holder.act_description = (TextView)mainView.findViewById(R.id.tv_description);
            holder.act_starttime = (TextView)mainView.findViewById(R.id.tv_act_time);
            holder.act_distance = (TextView)mainView.findViewById(R.id.tv_distance);
            holder.ivDistance = (ImageView)mainView.findViewById(R.id.iv_act_dist);
            holder.participate_count = (TextView)mainView.findViewById(R.id.tv_proposer);
            holder.comments_count = (TextView)mainView.findViewById(R.id.tv_comment);
        }

        // Without a creator, the avatar and nickname keep whatever the layout shows.
        if(summaryBean.creator != null){
            ImageLoader.getInstance().displayImage(SportUtil.filterUserAvatar(summaryBean.creator.avatar)
                    , holder.avatar, SportUtil.options);
            holder.nickname.setText(summaryBean.creator.nickname);
        }

        holder.act_posttime.setText(SportUtil.nicePostTime(summaryBean.created));
        holder.title.setText(""+summaryBean.title);

        if(TextUtils.isEmpty(summaryBean.description)){
            holder.act_description.setVisibility(View.GONE);
        }else{
            holder.act_description.setText(""+summaryBean.description);
            holder.act_description.setVisibility(View.VISIBLE);
        }


        // start_time is in seconds; multiplying by 1000.0 gives milliseconds, e.g. 90 becomes
        // 90000.0.
        holder.act_starttime.setText(SportUtil.toYYYYMMDDHHMM(summaryBean.start_time * 1000.0));

        holder.participate_count.setText(summaryBean.follow_num+" 人参加");

        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //show distance
        holder.act_distance.setText("");
        // Distance text is cleared first, so it stays empty whenever any condition below fails.
        holder.ivDistance.setVisibility(View.INVISIBLE);
        SharedPreferences pref = getSharedPreferences("location",MODE_PRIVATE);
        // The stored longitude only gates the calculation; the device position itself comes from
        // Utils.getLatLng.
        String lon = pref.getString("lon", "");
        LatLng myLatlng = Utils.getLatLng(this);
        if(!TextUtils.isEmpty(lon) && summaryBean.location != null){
            // Location is "lon,lat": for "116.4,39.9" the LatLng is built as (39.9, 116.4),
            // latitude first.
            String[] arrLatlng = summaryBean.location.split(",");
            if(arrLatlng.length == 2){
                LatLng eventLatlng = new LatLng(Double.valueOf(arrLatlng[1]),Double.valueOf(arrLatlng[0]));
                try{
                    // The cast truncates the metres; only exceptions from this calculation are
                    // swallowed, not those from parsing the coordinates above.
                    int distance = (int) DistanceUtil.getDistance(eventLatlng, myLatlng);
                    String niceDistance = niceDistance(distance);
                    holder.act_distance.setText(niceDistance);
                }catch(Exception e){

                }
            }

        }
    }

    /**
     * Formats metres: 999 gives "999m", while integer division turns 1999 into "1km".
     */
    private String niceDistance(int m){
        if(m < 1000){
            return String.valueOf(m)+"m";
        }else{
            return String.valueOf(m/1000)+"km";
        }
    }


    /**
     * Runs after each successful detail load and overwrites the header with server data; the
     * button section below requires detailBean.creator to be non-null.
     */
    private void refreshUI(){
        if(detailBean.creator != null){
            ImageLoader.getInstance().displayImage(SportUtil.filterUserAvatar(detailBean.creator.avatar)
                    , holder.avatar, SportUtil.options);
            holder.nickname.setText(detailBean.creator.nickname);
        }

        holder.act_posttime.setText(SportUtil.nicePostTime(detailBean.created));
        holder.title.setText(detailBean.title);
        holder.act_starttime.setText(SportUtil.toYYYYMMDDHHMM(detailBean.start_time * 1000.0));

        holder.participate_count.setText(detailBean.follow_num + " 人参加");

        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if(TextUtils.isEmpty(detailBean.description)){
            holder.act_description.setVisibility(View.GONE);
        }else{
            holder.act_description.setText(""+detailBean.description);
            holder.act_description.setVisibility(View.VISIBLE);
        }
        // The address is preferred over the stadium name; if neither exists, stadiumName keeps its
        // text and only the distance is cleared.
        if(!TextUtils.isEmpty(detailBean.address)){
            stadiumName.setText("" + detailBean.address);
        }else if(detailBean != null && detailBean.stadium != null && !TextUtils.isEmpty(detailBean.stadium.name)){
            stadiumName.setText("" + detailBean.stadium.name);
        }else{
            holder.act_distance.setText("");
        }
        proposerCount.setText(detailBean.follow_num+"人");

        // The navigation click is attached only when a location exists; it uses the same "lon,lat"
        // order and posts the jump to the main looper.
        if(!TextUtils.isEmpty(detailBean.location)){
            findViewById(R.id.rl_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String location = detailBean.location;
                    final String address = TextUtils.isEmpty(detailBean.address)?"":detailBean.address;
                    String[] s = null;
                    if(location != null){
                        s = location.split(",");
                    }
                    if(s!=null && s.length == 2) {
                        final LatLng point = new LatLng(Double.parseDouble(s[1]), Double.parseDouble(s[0]));
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.jump2NaviMap(SportDetailActivity.this, null, point, "百度导航", address);
                                    }
                                });
                    }

                }
            });
        }

        // The creator gets an edit button; everyone else sees cancel or join depending on
        // followed.
        if (detailBean.creator.user_id==SportsApp.mAppInstance.getUserId()){
            join.setText("编辑活动");
        }else{
            if(detailBean.followed){
                join.setText("取消报名");
            }
            else{
                join.setText("报名参加");

            }
        }
        // Replaces the listener set in onCreate, and it checks creator and followed again at click
        // time, so it follows later reloads.
        join.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(detailBean.creator.user_id==SportsApp.mAppInstance.getUserId()) {
                    Intent i = new Intent(SportDetailActivity.this, SportNewActivity.class);
                    i.putExtra(SportNewActivity.EXTRA_ACTIVITY_BEAN, detailBean);
                    startActivityForResult(i, REQUEST_CODE_EDIT_ACTIVITY);
                }
                else{
                    if (detailBean.followed) {
                        cancel();
                    } else {
                        join();
                    }
                }
            }
        });

        // Avatars are rebuilt only for a non-empty list, so an empty list leaves any earlier
        // avatars in place.
        if(detailBean.followers != null && detailBean.followers.size()>0){
            avatarLL.removeAllViews();
            for(SimpleUserBean user :detailBean.followers){
                RoundedImageView avatarIV = new RoundedImageView(this);
                avatarIV.setCornerRadius(12);
                avatarIV.setScaleType(ScaleType.CENTER_CROP);
                // LinearLayout.LayoutParams sizes are in pixels, so each avatar is 80×80 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80,80);
                params.setMargins(20,8,0, 20);
                avatarIV.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(SportUtil.filterUserAvatar(user.avatar)
                        , avatarIV, SportUtil.options);
                avatarLL.addView(avatarIV);
                avatarLL.invalidate();

            }

            avatarLL.invalidate();
        }

    }

    /*
    数据加载
     */
    public void loadData() {

        // The id comes from summaryBean, so reloads work before detailBean exists.
        SportXDetailRequest request = new SportXDetailRequest();
        request.activity_id = summaryBean.id;

        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isSuccessful, String result) {
                // Failed requests and JSON errors are ignored, leaving the previous UI unchanged.
                if (isSuccessful) {
                    try {
                        SportDetailResponse response = new Gson().fromJson(result.toString(), SportDetailResponse.class);
                        detailBean = response.data;
                        refreshUI();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 加入活动
     */
    public void join() {
        // Marks the user as joined and changes the label before the request; only a successful
        // response calls loadData, which replaces detailBean and the button state.
        detailBean.followed = true;
        join.setText("取消參加");
        SportXJoinRequest request = new SportXJoinRequest();
        request.activity_id = summaryBean.id;
        MobclickAgent.onEvent(this,"2069");

        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isSuccessful, String result) {
                if (isSuccessful) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes after SportNewActivity saves an edit and returns RESULT_OK.
        if(requestCode == REQUEST_CODE_EDIT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    /**
     * 取消报名
     */
    public void cancel() {
        // Mirrors join: clears followed locally, sends the cancel request and reloads only on
        // success.
        detailBean.followed = false;
        join.setText("取消參加");
        SportXCancelRequest request = new SportXCancelRequest();
        request.activity_id = summaryBean.id;
        MobclickAgent.onEvent(this,"2070");

        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isSuccessful, String result) {
                if (isSuccessful) {
                    loadData();
                }
            }
        });
    }
    /**
     * Closes the screen only for the title bar's cancel view.
     */
    private View.OnClickListener titltListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cancel) {
                finish();
            }
        }
    };
}
