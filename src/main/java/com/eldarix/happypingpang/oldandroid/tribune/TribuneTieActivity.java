/*
 * Shows one discussion thread on top of GameTieActivity, taking the board id and thread id from
 * intent extras or, failing that, from the intent's URI path. After the base setup it checks the
 * user's subscription to that board and may offer to subscribe or point to the channel screen.
 * List pages are built by getListRequest, whose sort order follows the inherited reverse flag. The
 * title bar's "more" popup shares the thread link or flips the sort order and reloads the list.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.GameTieActivity;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.RequestAddPush;
import com.eldarix.happypingpang.oldandroid.business.RequestCheckPush;
import com.eldarix.happypingpang.oldandroid.business.RequestGetDetailById;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultCheckPush;
import com.eldarix.happypingpang.oldandroid.message.ReadMessageUtil;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ADViewPage;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 论坛详情
 * <p/>
 * 1、在GameTieActivity 基础上实现titlebar 按钮
 * 2、增加分享功能
 * 3、增加整序和倒序
 * 
 */
public class TribuneTieActivity extends GameTieActivity {

    private ImageTitleBarView titleBar;

    /**
     * Holds the topic id from the most recent getListRequest call; the share link in the popup
     * reads it, so it stays null until a list request has been built.
     */
    private String topicId;
    /**
     * 来自哪个贴吧
     */
    private String liaobaId;
    /**
     * 标题
     */
    private String subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that the inherited tieId and liaobaId are already filled
        // when the base class sets itself up.
        parseIntent();
        super.onCreate(savedInstanceState);
        // finish() does not return, so the lines below still run during this call even when no
        // board id was found.
        if (liaobaId == null || "".equals(liaobaId)) {
            finish();
        }
        // Reads the "subject" extra only when parseIntent has not already taken a title from an
        // ADViewPage bean.
        if (subject == null) {
            subject = getIntent().getStringExtra("subject");
        }
        screen = new Screen(this);
        // Starts in ascending order; the popup and getListRequest both read this flag later.
        setReverse(false);
        autoAddChannel(liaobaId);

    }

    /**
     * Extras come first; the URI path is used only when the "liaoba" extra is null or empty.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                liaobaId = getIntent().getStringExtra("liaoba");
                tieId = getIntent().getStringExtra("id");
            } catch (Exception ex) {
                liaobaId = null;
                tieId = null;
            }
            // In the URI fallback, path segment 0 is the board id and segment 1 the thread id, so
            // a path "/abc/123" gives liaobaId "abc" and tieId "123". A path with fewer than two
            // segments throws inside the try, and both ids are reset to null.
            if (liaobaId == null || "".equals(liaobaId)) {
                Uri uri = intent.getData();
                if (uri != null) { // intent invoked
                    try {
                        List<String> params = uri.getPathSegments();
                        liaobaId = params.get(0);
                        tieId = params.get(1);
                        Serializable s = intent.getSerializableExtra("data");
                        // from ADViewPage
                        if (s instanceof ADViewPage.Bean) {
                            subject = ((ADViewPage.Bean) s).title;
                        }
                    } catch (Exception e) {
                        liaobaId = null;
                        tieId = null;
                    }
                }
                // Called whenever the extras lacked a board id, including when the URI itself is
                // null.
                ReadMessageUtil.readMsg(this, uri);
            }
        }
    }

    /**
     * 自动加频道
     */
    private void autoAddChannel(String liaobaId){
        // The callback ignores its boolean and parses the response text directly. It is read once
        // as DTOBase to check the status, then again as ResultCheckPush for the payload. Nothing
        // is shown when the status is not OK or the board is marked as draft.
        RequestCheckPush req = new RequestCheckPush();
        req.liaobaId = liaobaId;
        req.userId = SportsApp.mAppInstance.getUserId() + "";
        mLoad.load(req,new ICallback() {
            @Override
            public void callback(boolean result,String msg){
                Gson gson = new Gson();
                DTOBase dto = gson.fromJson(msg,new TypeToken<DTOBase>(){}.getType());
                if(dto.isOk()){
                    final ResultCheckPush data = gson.fromJson(msg,new TypeToken<ResultCheckPush>(){}.getType());
                   if(!data.getData().isDraft()){
                       // Eight is the subscription cap checked here: a count of 7 leads to the
                       // subscribe prompt, and a count of 8 or more leads to the "subscription
                       // full" dialog.
                       if(data.getData().getCount() < 8){
                           DialogHelper.showAlertPositiveNegative(TribuneTieActivity.this,
                                   "订阅贴吧",
                                   "此贴归属\"" + data.getData().getInfo().getName() + "\"是否订阅此吧?",
                                   new DialogInterface.OnClickListener() {

                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           // Sends the board info object from the check response
                                           // back as the item to add, so the confirmation dialog
                                           // can name the same board.
                                           RequestAddPush req = new RequestAddPush();
                                           req.item = data.getData().getInfo();
                                           req.userId = SportsApp.mAppInstance.getUserId()+"";
                                           mLoad.load(req,new ICallback(){
                                               @Override
                                               public void callback(boolean result,String msg){
                                                   Gson gson = new Gson();
                                                   DTOBase dto =gson.fromJson(msg,new TypeToken<DTOBase>(){}.getType());
                                                   if(dto.isOk()){
                                                       // Sets the static refresh flag on TribuneFragment
                                                       // after a successful add; a failed add shows
                                                       // nothing.
                                                       TribuneFragment.refresh = true;
                                                       DialogHelper.showAlertPositive(TribuneTieActivity.this,"添加成功","\""+data.getData().getInfo().getName() + "\"添加成功！",null);
                                                   }
                                               }
                                           });
                                       }
                                   }, null);
                       }else{
                           //通知频道已满 请去定制添加
                           AlertDialog.Builder builder = new AlertDialog.Builder(TribuneTieActivity.this);
                           builder.setTitle("订阅已满");
                           builder.setMessage("您关注的频道已满，请到论坛页面定制添加\""+data.getData().getInfo().getName()+"\"");
                           builder.setPositiveButton("去定制", new DialogInterface.OnClickListener() {

                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // Opens ChannelActivity with no extras; the user picks the
                                   // board there by hand.
                                   Intent intent = new Intent(TribuneTieActivity.this,ChannelActivity.class);
                                   startActivity(intent);
                               }
                           });
                           builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){

                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                               }
                           });
                           builder.create().show();
                       }
                   }


                }
            }
        });
    }



    @Override
    public JSONRequest getListRequest(int page, String topicId) {
        // Records the topic id for the share link before building the request.
        this.topicId = topicId;
        RequestGetDetailById req = new RequestGetDetailById();
        req.topicId = topicId;
        req.liaobaId = liaobaId;
        // Each page asks for 20 replies, and sort follows the reverse flag: page 2 while reversed
        // gives page "2" and sort "desc".
        req.limit = "20";
        req.page = page + "";
        req.sort = isReverse() ? "desc" : "asc";
        req.userId = SportsApp.mAppInstance.getUserId() + "";
        return req;
    }

    @Override
    public String getGetOwnerReplySort() {
        // Logs the owner-only view event, then returns the same asc/desc mapping that
        // getListRequest uses.
        MobclickAgent.onEvent(TribuneTieActivity.this, "2053", "只看楼主");
        return isReverse() ? "desc" : "asc";
    }

    @Override
    public void jump2Reply(boolean quote, String extra, String userId, String topicId) {
        // Runs the base reply navigation first and logs the analytics event after it.
        super.jump2Reply(quote, extra, userId, topicId);
        MobclickAgent.onEvent(TribuneTieActivity.this, "2054");
    }


    @Override
    public void initTitleBar(final ImageTitleBarView titleBar) {
        super.initTitleBar(titleBar);
        this.titleBar = titleBar;
        titleBar.setTitle("主题帖");
        // The popup opens at x 0, and its top edge sits 50dp plus the status-bar height down from
        // the top; at a density of 2 that is 100px plus the status bar.
        titleBar.setRight(R.drawable.btn_more, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MorePopupWindow p = new MorePopupWindow(TribuneTieActivity.this);
                p.showAtLocation(titleBar, Gravity.NO_GRAVITY, 0, Utils.dip2px(TribuneTieActivity.this, 50.0f) + screen.getStatusBarHeight(titleBar));
            }
        });
    }

    @Override
    public String getLouZhuString() {
        return "楼主";
    }

    /**
     * Left empty, so the role value passed in has no effect on this screen.
     */
    @Override
    protected void initRole(String role) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the calls in onPause, so each visit to this screen is recorded as a page
        // session.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TribuneTieActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("TribuneTieActivity");
    }

    /**
     * A full-width popup with a share entry and two sort entries, of which only the one that
     * switches to the other order is visible.
     */
    private class MorePopupWindow extends PopupWindow {
        private LinearLayout daoxuLinear;
        private LinearLayout shareLinear;
        private LinearLayout zhenxuLinear;

        public MorePopupWindow(Context context) {
            super();
            setFocusable(true);
            // PopupWindow on older Android versions handles outside touches and back-key dismissal
            // only when it has a background drawable. Together with setOutsideTouchable and
            // setFocusable, this lets a tap outside the popup close it.
            ColorDrawable cd = new ColorDrawable(0xff000000);
            setBackgroundDrawable(cd);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view =
                    inflater.inflate(R.layout.tribune_tie_more_pop_view, null);
            setContentView(view);
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            initViews(view);
            bindListeners();

        }

        private void initViews(View view) {
            shareLinear = (LinearLayout) view.findViewById(R.id.tribune_tie_share_linear);
            zhenxuLinear = (LinearLayout) view.findViewById(R.id.tribune_tie_zhengxu_linear);
            daoxuLinear = (LinearLayout) view.findViewById(R.id.tribune_tie_daoxu_linear);

            // When the view is reversed (descending), only the ascending entry is offered;
            // otherwise only the descending entry is offered.
            if (isReverse()) {
                zhenxuLinear.setVisibility(View.VISIBLE);
                daoxuLinear.setVisibility(View.GONE);
            } else {
                zhenxuLinear.setVisibility(View.GONE);
                daoxuLinear.setVisibility(View.VISIBLE);
            }
        }

        private void bindListeners() {
            shareLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MobclickAgent.onEvent(TribuneTieActivity.this, "2053", "分享");
                    SharePopupWindow popWin = new SharePopupWindow(TribuneTieActivity.this);
                    // The link id joins the board id, topic id and 1 with underscores, so board
                    // "abc" and topic "123" give "?id=abc_123_1". Concatenating with "" turns a
                    // null subject into the text "null".
                    popWin.show2ShareWebPage(
                            JSONInterface.mServer+"/app/talk.html?id=" + liaobaId + "_" + topicId + "_1"
                            ,
                            null, subject + "", null);
                    dismiss();
                }
            });
            zhenxuLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MobclickAgent.onEvent(TribuneTieActivity.this, "2053", "正序查看");
                    // The flag is set before reloadList so that the reload's getListRequest picks
                    // up the new sort order. The popup is then dismissed, and a new one is built
                    // with the current state on the next click.
                    setReverse(false);
                    daoxuLinear.setVisibility(View.VISIBLE);
                    zhenxuLinear.setVisibility(View.GONE);
                    reloadList();
                    dismiss();
                }
            });
            daoxuLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MobclickAgent.onEvent(TribuneTieActivity.this, "2053", "倒序查看");
                    // Same order as the ascending entry: flip the flag to descending, swap which
                    // entry is visible, reload, then dismiss.
                    setReverse(true);
                    zhenxuLinear.setVisibility(View.VISIBLE);
                    daoxuLinear.setVisibility(View.GONE);
                    reloadList();
                    dismiss();
                }
            });
        }

    }

    /**
     * Assigned in onCreate after super.onCreate; the title-bar click listener reads it only when
     * the button is pressed, to add the status-bar height.
     */
    Screen screen;
}
