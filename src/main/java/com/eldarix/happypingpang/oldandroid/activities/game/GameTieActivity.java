/*
 * Shows one event's discussion thread: a head row with the original post, rendered in a WebView,
 * followed by paged floor replies and up to two quoted child replies per floor. mList is shared by
 * the adapter, the load callbacks and the popup and click handlers; its slot 0 always holds an
 * empty placeholder that stands for the head row. loadData fetches either the full topic or only
 * the post author's replies, merges the results into mList and refreshes the adapter. InputWrapper
 * sends new replies and triggers refresh. Child-reply screens are opened with
 * startActivityForResult, and their result rewrites the tapped floor's children.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.RequestDeleteReply;
import com.eldarix.happypingpang.oldandroid.business.RequestGetOwnerReply;
import com.eldarix.happypingpang.oldandroid.business.RequestReplyTopic;
import com.eldarix.happypingpang.oldandroid.business.RequestTopicByGameId;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChildReply;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOPost;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOReply;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTopic;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetOwnerReply;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetTopicByGameId;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.EmotionInputView;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.ListViewFootView;
import com.eldarix.happypingpang.oldandroid.widget.PostImageView;
import com.eldarix.happypingpang.oldandroid.widget.ReplyTextView;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameTieActivity extends Activity {

    private static final String TAG = GameTieActivity.class.getSimpleName();

    /**
     * Request code for the child-reply screen; onActivityResult only merges results that carry
     * this code.
     */
    private static final int REQUEST_REPLY = 1;

    /**
     * Shared loader created in onCreate and handed to InputWrapper, so reply sending and list
     * loading use the same POST and progress-dialog settings.
     */
    protected Load mLoad;

    /**
     * Event id sent as gameId in the list request; if it is still null after onCreate reads the
     * "id" extra, the activity finishes.
     */
    protected String tieId;

    private MyAdapter adapter;
    private PullToRefreshListView mListView;
    private ImageTitleBarView titleBarView;

    /**
     * Floor whose child-reply screen was opened last; onActivityResult writes the returned child
     * replies into this object, so it must be set whenever jump2Reply is called.
     */
    private DTOReply currentReply;

    private ImageLoader cacheManager;

    /**
     * Highest floor number reported by the server; paging continues only while pageIndex *
     * PAGESIZE is below it.
     */
    private int floorCount;

    private ListViewFootView footView;

    /**
     * Owns the bottom emoticon input box and sends replies to the current post; the post stays
     * null until the first successful list load, and until then sending does nothing.
     */
    private static class InputWrapper {

        public EmotionInputView emoticonView;

        /**
         * Set while a reply request is in flight so repeated taps on send do not post the same
         * text twice; the callback clears it whether or not the request succeeded.
         */
        private boolean isSending = false;

        private GameTieActivity parentActivity;

        private DTOPost post;

        private Load mLoad;

        public InputWrapper(GameTieActivity parentActivity, Load mLoad) {
            this.parentActivity = parentActivity;
            this.mLoad = mLoad;
            this.emoticonView = (EmotionInputView) parentActivity.findViewById(R.id.game_tie_input);
            this.emoticonView.setCommentVisiable(false);
            this.emoticonView.setTakePictureVisiable(true);
            // The input view is bound to the activity before listeners are attached, so later
            // onActivityResult and back-key forwarding reach a ready view.
            this.emoticonView.onCreate(parentActivity);
            bindListener();
        }

        public void setPost(DTOPost post) {
            this.post = post;
        }

        /**
         * Saves the post as JSON under "post" so replies can still be sent after the activity is
         * recreated, before any reload completes.
         */
        public void onSaveInstanceState(Bundle outState) {
            if (this.post != null) {
                outState.putString("post", new Gson().toJson(this.post));
            }
            this.emoticonView.onSaveInstanceState(outState);
        }

        /**
         * Only a non-empty "post" string is parsed, so a bundle saved before the post loaded
         * leaves the field null rather than failing.
         */
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                String pstringJson = savedInstanceState.getString("post");
                if (pstringJson != null && !pstringJson.isEmpty()) {
                    this.post = new Gson().fromJson(pstringJson, new TypeToken<DTOPost>() {
                    }.getType());
                }
                this.emoticonView.onRestoreInstanceState(savedInstanceState);
            }
        }

        private void bindListener() {
            this.emoticonView.setEmotionInputListener(new EmotionInputView.EmotionInputListener() {

                @Override
                public void onCommentClick() {

                }

                @Override
                public void doSend() {
                    // A true result means the user is not logged in and a login dialog is handled
                    // by LoginHelper, so the send stops here.
                    if (LoginHelper.checkLoginDialog(parentActivity)) {
                        return;
                    }
                    if (isSending) {
                        return;
                    }
                    MobclickAgent.onEvent(parentActivity, "2055");
                    if (post != null) {
                        RequestReplyTopic reply = new RequestReplyTopic();
                        reply.content = emoticonView.getText();
                        reply.liaobaId = "" + post.getLiaoba_id();
                        reply.topicId = post.getId();
                        reply.userId = "" + SportsApp.mAppInstance.getUserId();
                        reply.images = emoticonView.getBitmapList();
                        // Set just before the request so the guard above blocks duplicates until
                        // the callback runs.
                        isSending = true;
                        mLoad.load(reply, new ICallback() {
                            @Override
                            public void callback(boolean success, String json) {
                                // Only the common DTOBase envelope is checked; on success the list
                                // is reloaded through refresh() so the new reply appears, and only
                                // then is the input cleared, so failed sends keep the typed text.
                                DTOBase result = new Gson().fromJson(json, new TypeToken<DTOBase>() {
                                }.getType());
                                if (result != null && result.isOk()) {
                                    Toast.makeText(parentActivity, result.getMsg(), Toast.LENGTH_LONG).show();
                                    parentActivity.refresh();
                                    emoticonView.clear();
                                }
                                isSending = false;
                            }
                        });
                    }
                }
            });
        }
    }

    private InputWrapper inputWrapper;

    /**
     * Small menu shown beside a floor's reply button with reply and delete actions; it captures
     * the post and the list position it was opened for.
     */
    private class ReplyPopupWindow extends PopupWindow {

        private TextView replyMsg;
        private TextView report;
        private TextView delete;
        private LinearLayout replyLinear;
        private Context context;

        private DTOPost post = null;
        private View view;
        private int position;

        public ReplyPopupWindow(Context context, DTOPost post, int position) {
            this.post = post;
            this.context = context;
            this.position = position;
            // A non-null transparent background lets outside touches dismiss the window along with
            // setOutsideTouchable.
            setBackgroundDrawable(new ColorDrawable(0));
            view = LayoutInflater.from(context).inflate(R.layout.game_tie_list_item_pop_view, null);
            setContentView(view);
            setOutsideTouchable(true);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            initViews(view);
            bindListeners();
        }

        private void initViews(View view) {
            replyLinear = (LinearLayout) view
                    .findViewById(R.id.game_tie_list_item_reply_linear);
            report = (TextView) view
                    .findViewById(R.id.game_tie_list_item_reply_report_btn);
            report.setVisibility(View.GONE);
            replyMsg = (TextView) view
                    .findViewById(R.id.game_tie_list_item_reply_msg_btn);
            delete = (TextView) view
                    .findViewById(R.id.game_tie_list_item_reply_delete_btn);
        }

        /**
         * The report action is hidden in both cases; only the delete button depends on isShow.
         */
        public void showDelete(boolean isShow) {
            if (isShow) {
                report.setVisibility(View.GONE);
                replyMsg.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
            } else {
                report.setVisibility(View.GONE);
                replyMsg.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
            }
        }

        /**
         * The content view is measured with unspecified specs (0, 0) so the size is known before
         * the window is shown; getView uses these values to place the popup.
         */
        @Override
        public int getWidth() {
            view.measure(0, 0);
            return view.getMeasuredWidth();
        }

        @Override
        public int getHeight() {
            view.measure(0, 0);
            return view.getMeasuredHeight();
        }

        private void bindListeners() {
            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
            replyMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // Opens the child-reply screen in floor mode with the tapped floor and the
                    // post as JSON; currentReply is assigned right after, which still precedes the
                    // asynchronous result.
                    jump2Reply(true,
                            (new Gson()).toJson(mList.get(position)),
                            (new Gson()).toJson(post), null);
                    currentReply = mList.get(position);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogHelper.showAlertPositiveNegative(GameTieActivity.this,
                            "删除回复",
                            "是否删除回复？",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The captured position indexes mList directly; index 0 is the
                                    // head placeholder, so reply rows start at 1.
                                    final DTOReply reply = mList
                                            .get(position);
                                    if (post != null) {
                                        RequestDeleteReply deleteReply = new RequestDeleteReply();
                                        deleteReply.liaobaId = ""
                                                + post.getLiaoba_id();
                                        deleteReply.topicId = post.getId();
                                        deleteReply.replyId = "" + reply.getId();
                                        // "0" selects the floor-level reply itself rather than one
                                        // of its child replies.
                                        deleteReply.childReplyId = "0";
                                        mLoad.load(deleteReply, new ICallback() {

                                            @Override
                                            public void callback(
                                                    boolean success,
                                                    String json) {
                                                DTOBase result = new Gson()
                                                        .fromJson(
                                                                json,
                                                                new TypeToken<DTOBase>() {
                                                                }.getType());
                                                if (result != null && result.isOk()) {
                                                    // The row is removed locally only after the server
                                                    // confirms, so a failed delete leaves the list
                                                    // unchanged.
                                                    mList.remove(position);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }
                            }, null);
                    // The popup closes as soon as the confirmation dialog is shown, independent of
                    // the user's choice.
                    dismiss();
                }
            });
        }
    }

    /**
     * Backing list for the adapter; element 0 is always a placeholder DTOReply rendered as the
     * head row, and real replies follow from index 1.
     */
    private List<DTOReply> mList = new ArrayList<DTOReply>();

    /**
     * Renders mList with two row types: position 0 is the post head and every other position is a
     * reply floor.
     */
    private class MyAdapter extends BaseAdapter {

        private DTOPost post = null;

        private List<DTOReply> list = null;

        private LayoutInflater inflater;

        private static final int TYPE_HEAD = 0;
        private static final int TYPE_NORMAL = 1;

        /**
         * Kept so onPause can reach the head row's WebView.
         */
        private WebView postContentWebView;

        public void setPost(DTOPost post) {
            this.post = post;

        }

        public DTOPost getPost() {
            return post;
        }

        public MyAdapter(List<DTOReply> list) {
            this.list = list;
            inflater = LayoutInflater.from(GameTieActivity.this);
        }

        public void onPause() {
            try {
                if (postContentWebView != null) {
                    postContentWebView.reload();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Declaring two view types makes ListView recycle head and floor layouts separately, so
         * convertView always matches the type being bound.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position of the row whose popup was shown last; with popupWindow it lets a second tap on
         * the same reply button close the popup instead of reopening it.
         */
        private int selectPosition;

        private ReplyPopupWindow popupWindow;

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            int type = getItemViewType(position);
            View view = null;
            if (convertView == null) {
                if (type == TYPE_HEAD) {
                    view = inflater.inflate(R.layout.game_tie_list_head_item,
                            parent, false);
                } else if (type == TYPE_NORMAL) {
                    view = inflater.inflate(R.layout.game_tie_list_item,
                            parent, false);
                }
            } else {
                view = convertView;
            }
            if (type == TYPE_HEAD) {
                ImageView portraitImageView = (ImageView) view
                        .findViewById(R.id.game_tie_list_head_portrait);
                TextView nickNameTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_head_nickName);
                ImageView sexImageView = (ImageView) view
                        .findViewById(R.id.game_tie_list_head_sex);
                TextView orgTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_head_org);
                // The head row takes its organizer label from getLouZhuString, the same text used
                // in floor badges and child-reply lines.
                orgTextView.setText(getLouZhuString());
                TextView timeTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_head_time);
                postContentWebView = (WebView) view.findViewById(R.id.game_tie_list_head_webview);
                postContentWebView.setBackgroundColor(Color.WHITE);
                // Every link tapped inside the post body is consumed: BaseWebViewActivity may
                // handle it, otherwise it opens in WebViewActivity, so the inline view never
                // navigates away from the post.
                postContentWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (BaseWebViewActivity.overrideUrlLoading(GameTieActivity.this, url)) {
                            return true;
                        }
                        WebViewActivity.launchWebViewActivityUrl(false, url, GameTieActivity.this, null);
                        return true;
                    }
                });
                WebSettings settings = postContentWebView.getSettings();
                settings.setJavaScriptEnabled(true);// 设置支持js脚本
                // 缓存
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                settings.setAppCacheEnabled(true);// 设置webView使用缓存(Application)
                settings.setDatabaseEnabled(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setDisplayZoomControls(false);
                settings.setBuiltInZoomControls(false);
                settings.setSupportZoom(false);
                // 设置缓存路径
                settings.setAppCachePath(getApplicationContext()
                        .getDir("cache", Context.MODE_PRIVATE).getPath());
                settings.setDomStorageEnabled(true);// 设置本地自动保存
                settings.setDatabasePath(getApplicationContext()
                        .getDir("database", Context.MODE_PRIVATE).getPath());
                settings.setAllowFileAccess(true);// 设置可以访问文件
                // Until the topic loads, post is null and the head row stays invisible but keeps
                // its slot, so floor positions do not shift when the post arrives.
                if (post != null) {
                    view.setVisibility(View.VISIBLE);
                    // The post body is loaded by URL from the server path plus the post id rather
                    // than from the list response.
                    postContentWebView.loadUrl(JSONInterface.mServer + "/external/talk/topicContent" + "/" + post.getId());
                    // A null avatar URL becomes an empty string before being passed to the image
                    // loader.
                    cacheManager.displayImage((post.getAuthor().getImg() == null ? ""
                            : post.getAuthor().getImg()) + "", portraitImageView, options);
                    portraitImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Utils.jump2UserInfo(GameTieActivity.this, post
                                    .getAuthor().getUser_id());

                        }
                    });
                    nickNameTextView.setText(post.getAuthor().getNickname());
                    // Sex code "1" sets the icon's enabled state to true, and any other value,
                    // including null, sets it to false.
                    if ("1".equals(post.getAuthor().getSex())) {
                        sexImageView.setEnabled(true);
                    } else {
                        sexImageView.setEnabled(false);
                    }
                    // created is in seconds; multiplying by 1000L gives milliseconds in long
                    // arithmetic for Date.
                    timeTextView.setText(Utils.getDateStringNoYear(new Date(post.getCreated() * 1000L)));
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else if (type == TYPE_NORMAL) {
                final DTOReply item = (DTOReply) getItem(position);
                ImageView portraitImageView = (ImageView) view
                        .findViewById(R.id.game_tie_list_item_portrait);
                TextView nickNameTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_item_nickName);
                ImageView sexImageView = (ImageView) view
                        .findViewById(R.id.game_tie_list_item_sex);
                TextView contentTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_item_floor);
                TextView timeTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_item_time);
                final TextView reply = (TextView) view
                        .findViewById(R.id.game_tie_list_item_reply);

                PostImageView postImageView = (PostImageView) view
                        .findViewById(R.id.game_tie_list_item_postImageView);
                GifTextView content = (GifTextView) view
                        .findViewById(R.id.game_tie_list_item_content);

                ReplyTextView content1TextView = (ReplyTextView) view
                        .findViewById(R.id.game_tie_list_item_reply_content1);
                ReplyTextView content2TextView = (ReplyTextView) view
                        .findViewById(R.id.game_tie_list_item_reply_content2);
                LinearLayout content1Linear = (LinearLayout) view
                        .findViewById(R.id.game_tie_list_item_reply_content1_linear);
                LinearLayout content2Linear = (LinearLayout) view
                        .findViewById(R.id.game_tie_list_item_reply_content2_linear);
                TextView replyCountTextView = (TextView) view
                        .findViewById(R.id.game_tie_list_item_reply_count);
                LinearLayout replyCountLayout = (LinearLayout) view
                        .findViewById(R.id.game_tie_list_item_reply_count_linear);

                // The organizer badge on a floor is visible only when the floor author's user id
                // equals the post author's id, and hidden when either id is missing.
                final TextView louzhu = (TextView) view.findViewById(R.id.game_tie_list_item_louzhu);
                louzhu.setText(getLouZhuString());
                String louzhuId = null;
                if (post != null) {
                    louzhuId = post.getAuthor().getUser_id();
                }
                String replyDeleteId = item.getAuthor().getUser_id();
                if (louzhuId != null && replyDeleteId != null && louzhuId.equals(replyDeleteId)) {
                    louzhu.setVisibility(View.VISIBLE);
                } else {
                    louzhu.setVisibility(View.GONE);
                }
                // The "more replies" link opens the floor in floor mode with no specific child
                // reply.
                replyCountTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentReply = mList.get(position);
                        jump2Reply(true,
                                (new Gson()).toJson(mList.get(position)),
                                (new Gson()).toJson(getPost()), null);
                    }
                });
                // Tapping a quoted child reply opens the child-reply screen in non-floor mode,
                // passing that child (index 0 here, index 1 below) as the reply target.
                content1Linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentReply = mList.get(position);
                        jump2Reply(false,
                                (new Gson()).toJson(mList.get(position)),
                                (new Gson()).toJson(getPost()),
                                (new Gson()).toJson(mList.get(position)
                                        .getChildReplies().get(0)));
                    }
                });
                content2Linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentReply = mList.get(position);
                        jump2Reply(false,
                                (new Gson()).toJson(mList.get(position)),
                                (new Gson()).toJson(getPost()),
                                (new Gson()).toJson(mList.get(position)
                                        .getChildReplies().get(1)));
                    }
                });

                cacheManager.displayImage(item.getAuthor().getImg(), portraitImageView, options);
                portraitImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.jump2UserInfo(GameTieActivity.this, item
                                .getAuthor().getUser_id());

                    }
                });
                nickNameTextView.setText(item.getAuthor().getNickname());

                if (item.getAuthor().getSex() != null
                        && item.getAuthor().getSex().equals("1")) {
                    sexImageView.setEnabled(true);
                } else {
                    sexImageView.setEnabled(false);
                }
                // Shows the floor label built from the reply id.
                contentTextView.setText("第" + item.getId() + "楼");
                timeTextView.setText(item.getCreated());

                // Toggles the action popup: a second tap on the same row while it is showing only
                // dismisses it, and any other tap dismisses the old popup and builds a new one for
                // this row.
                reply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        int[] location = new int[2];
                        reply.getLocationOnScreen(location);
                        if (popupWindow != null) {
                            if (selectPosition == position) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();

                                    return;
                                }
                            }
                            popupWindow.dismiss();

                        }

                        popupWindow = new ReplyPopupWindow(GameTieActivity.this,
                                post, position);

                        // 回复作者或楼主可以删除回复
                        int userId = SportsApp.mAppInstance.getUserId();
                        String id = "" + userId;
                        if (item.getAuthor().getUser_id() != null && item.getAuthor().getUser_id().equals(id)) {
                            popupWindow.showDelete(true);
                        } else if (post != null && id.equals(post.getAuthor().getUser_id())) {
                            popupWindow.showDelete(true);
                        } else {
                            popupWindow.showDelete(false);
                        }
                        // Places the popup left of the reply button with a 5dp gap and centres it
                        // vertically on the button; for example, with a button at y=800 that is 40
                        // px tall and a popup 100 px tall, y = 800 - 50 + 20 = 770.
                        int width = popupWindow.getWidth();
                        popupWindow.showAtLocation(mListView,
                                Gravity.NO_GRAVITY, location[0] - width
                                - Utils.dip2px(GameTieActivity.this, 5),
                                location[1] - popupWindow.getHeight() / 2
                                + reply.getMeasuredHeight() / 2);
                        selectPosition = position;
                    }
                });

                // The text body and its click-to-open handler are set only for non-empty content;
                // otherwise the view is hidden so recycled rows do not keep old text.
                if (item.getContent() != null && !item.getContent().isEmpty()) {
                    content.setVisibility(View.VISIBLE);
                    content.setExpress(true);
                    content.setSpanText(item.getContent());
                    content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currentReply = mList.get(position);
                            jump2Reply(true,
                                    (new Gson()).toJson(mList.get(position)),
                                    (new Gson()).toJson(post), null);

                        }
                    });
                } else {
                    content.setVisibility(View.GONE);
                }
                postImageView
                        .setUrls(item.getImages(), item.getThumbnail());
                // A missing count, an empty count or the literal "null" becomes "0", so the
                // parseInt calls below see a number.
                String replyCountString = item.getRepliesCount();
                if (replyCountString == null || replyCountString.isEmpty()
                        || replyCountString.equals("null")) {
                    replyCountString = "0";
                }

                // Up to two children are shown inline, so the link shows the remainder; for
                // example, a count of "5" gives 5 - 2 = 3 more replies, and counts of 2 or less
                // hide it.
                if (replyCountString == null || replyCountString.isEmpty()
                        || Integer.parseInt(replyCountString) <= 2) {
                    replyCountLayout.setVisibility(View.GONE);
                } else {
                    replyCountTextView.setText("还有"
                            + (Integer.parseInt(replyCountString) - 2) + "条回复...");
                    replyCountLayout.setVisibility(View.VISIBLE);
                }

                List<DTOChildReply> replyChilds = item.getChildReplies();
                // Both quote rows start hidden each bind, since recycled views may carry
                // visibility from another floor.
                content1Linear.setVisibility(View.GONE);
                content2Linear.setVisibility(View.GONE);

                // When more than two children are present, only the first two are shown.
                if (replyChilds != null && replyChilds.size() > 2) {
                    DTOChildReply replyChild = replyChilds.get(0);
                    content1TextView.setText(replyChild, post == null ? "" : post.getAuthor()
                            .getUser_id(), getLouZhuString());
                    replyChild = replyChilds.get(1);
                    content2TextView.setText(replyChild, post == null ? "" : post.getAuthor()
                            .getUser_id(), getLouZhuString());
                    content1Linear.setVisibility(View.VISIBLE);
                    content2Linear.setVisibility(View.VISIBLE);
                } else if (replyChilds != null && replyChilds.size() == 2
                        || Integer.parseInt(replyCountString) == 2) {
                    if (replyChilds != null && replyChilds.size() >= 2) {
                        DTOChildReply replyChild = replyChilds.get(0);
                        content1TextView.setText(replyChild, post == null ? ""
                                : post.getAuthor()
                                .getUser_id(), getLouZhuString());
                        replyChild = replyChilds.get(1);
                        content2TextView.setText(replyChild, post == null ? ""
                                : post.getAuthor()
                                .getUser_id(), getLouZhuString());
                        content1Linear.setVisibility(View.VISIBLE);
                        content2Linear.setVisibility(View.VISIBLE);
                    }
                } else if (replyChilds != null && replyChilds.size() == 1
                        || Integer.parseInt(replyCountString) == 1) {
                    if (replyChilds != null && replyChilds.size() >= 1) {
                        DTOChildReply replyChild = replyChilds.get(0);
                        content1TextView.setText(replyChild, post == null ? ""
                                : post.getAuthor()
                                .getUser_id(), getLouZhuString());
                        content1Linear.setVisibility(View.VISIBLE);
                        content2Linear.setVisibility(View.GONE);
                    }
                } else {
                    content1Linear.setVisibility(View.GONE);
                    content2Linear.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Avatar display options shared by every row, cached in memory and on disk so scrolling does
     * not refetch images.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * 1-based index of the last page requested; reloadList resets it and the last-item listener
     * increments it.
     */
    private int pageIndex = 1;

    private static final int PAGESIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode flags are restored before the first loadData so that load uses them; isOwnReply is
        // still cleared there while the post has not loaded.
        if (savedInstanceState != null) {
            isOwnReply = savedInstanceState.getBoolean("isOwnReply", false);
            isReverse = savedInstanceState.getBoolean("isReverse", false);
        }
        setContentView(R.layout.activity_game_tie);
        // A value already set on tieId takes precedence over the "id" extra.
        if (tieId == null) {
            tieId = getIntent().getStringExtra("id");
        }

        if (tieId == null) {
            finish();
        }

        // Configures the shared loader for POST requests with a cancelable progress dialog; this
        // must happen before InputWrapper takes the same instance.
        mLoad = new Load(this);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(true);
        mLoad.ifNoCheck(true);
        mLoad.setCancelable(true);
        cacheManager = ImageLoader.getInstance();
        // Created after setContentView because it looks up the input view in the layout.
        inputWrapper = new InputWrapper(this, mLoad);
        initViews();
        bindListeners();
        loadData(pageIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The input box and both mode flags are saved; the list itself is not, so it is fetched
        // again on recreation.
        inputWrapper.onSaveInstanceState(outState);
        outState.putBoolean("isReverse", isReverse);
        outState.putBoolean("isOwnReply", isOwnReply);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        inputWrapper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Calls the adapter's WebView handling before the superclass pause; it assumes initViews
        // has already created the adapter.
        adapter.onPause();
        super.onPause();
    }

    private void initViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.game_tie_listView);
        // A zero cache colour hint avoids the default tinted background while scrolling.
        mListView.getRefreshableView().setCacheColorHint(0);

        // 添加脚
        footView = new ListViewFootView(GameTieActivity.this);

        mListView.getRefreshableView().addFooterView(footView);

        titleBarView = ((ImageTitleBarView) findViewById(R.id.game_tie_titleBar));

        initTitleBar(titleBarView);
        // Adds the head placeholder before the adapter is attached, so position 0 exists from the
        // first layout and setPost only has to notify.
        mList.add(new DTOReply());
        adapter = new MyAdapter(mList);
        mListView.setAdapter(adapter);
    }

    /**
     * Resets to just the head placeholder, keeping the invariant that index 0 is the post row.
     */
    private void cleanList() {
        if (mList != null) {
            mList.clear();
            mList.add(new DTOReply());
        }
    }

    private void bindListeners() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closing the keyboard when the user starts dragging the list gives the replies
                // the full screen.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    inputWrapper.emoticonView.hideInputMethod();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // isLoading blocks overlapping page requests and is cleared in the load callbacks;
                // when every floor is already loaded it stays true until reloadList resets it.
                if (!isLoading) {
                    isLoading = true;

                    // For example, on page 1 with floorCount 35, 20 < 35 loads page 2; then 40 <
                    // 35 fails and the footer shows the end-of-list state.
                    if (pageIndex * PAGESIZE < floorCount) {
                        footView.setEmpty(false);
                        loadData(++pageIndex);
                    } else {
                        // 数据已经全部加载
                        footView.setEmpty(true);
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadList();
            }
        });
    }

    /**
     * Runs after a reply is sent: in reverse order page 1 is fetched and inserted after the head,
     * otherwise the current page is fetched again and merged.
     */
    private void refresh() {
        if (isReverse) {
            loadData(1, true);
        } else {
            loadData(pageIndex, true);
        }
    }

    /**
     * Builds the topic request; its page size of 20 matches PAGESIZE, which the paging check
     * depends on.
     */
    public JSONRequest getListRequest(int page, String id) {
        RequestTopicByGameId request = new RequestTopicByGameId();
        request.gameId = id;
        request.page = "" + page;
        request.limit = "20";
        request.userId = "" + SportsApp.mAppInstance.getUserId();
        return request;

    }

    public void initTitleBar(final ImageTitleBarView titleBarView) {
        titleBarView.setTitle("赛事帖");
        titleBarView.setLeft(R.drawable.btn_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles between all replies and the post author's replies only; the button stays hidden
        // until a loaded topic says the filter may be shown.
        titleBarView.setRight1(R.drawable.btn_game_tie_lord, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOwnReply = titleBarView.ToggleRight1();
                reloadList();
            }
        });
        titleBarView.setRight1Show(false);
    }

    /**
     * Starts over from page 1 with only the head placeholder, used by pull-to-refresh and by the
     * author filter toggle.
     */
    public void reloadList() {
        pageIndex = 1;
        cleanList();
        loadData(pageIndex);
        isLoading = false;
    }

    private void loadData(int page) {
        loadData(page, false);
    }

    protected boolean isReverse = false;

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    private boolean isLoading = false;

    private boolean isOwnReply = false;

    /**
     * Loads one page in either author-only or full mode and merges it into mList; on refresh in
     * reverse order, new replies go right after the head, otherwise they are appended.
     */
    private void loadData(final int page, final boolean isRefresh) {
        // Author-only mode needs the loaded post for liaoba, topic and owner ids, so it falls back
        // to full mode when none is loaded yet.
        if (isOwnReply && adapter.getPost() == null) {
            isOwnReply = false;
        }
        if (isOwnReply) {
            RequestGetOwnerReply request = new RequestGetOwnerReply();
            request.liaobaId = "" + adapter.getPost().getLiaoba_id();
            request.limit = "" + PAGESIZE;
            request.ownerId = adapter.getPost().getAuthor().getUser_id();
            request.page = "" + page;
            request.topicId = adapter.getPost().getId();
            request.userId = "" + SportsApp.mAppInstance.getUserId();
            request.sort = getGetOwnerReplySort();
            mLoad.load(request, new ICallback() {

                @Override
                public void callback(boolean success, String json) {
                    isLoading = false;
                    try {
                        DTOBase result = new Gson().fromJson(json,
                                new TypeToken<DTOBase>() {
                                }.getType());

                        if (result.isOk()) {
                            // After the first successful author-only load, later loads on the
                            // shared loader run without the progress dialog.
                            mLoad.setProgressDialogVisiility(false);

                            ResultGetOwnerReply myResult = new Gson()
                                    .fromJson(
                                    json,
                                    new TypeToken<ResultGetOwnerReply>() {
                                    }.getType());

                            if (myResult != null) {
                                // Entries equal to the incoming replies are removed before adding,
                                // so fetching a page already shown does not repeat its rows as far
                                // as DTOReply equality matches them.
                                mList.removeAll(myResult.getData());
                                if (isRefresh) {
                                    if (isReverse) {
                                        mList.addAll(1, myResult.getData());
                                    } else {
                                        mList.addAll(myResult.getData());
                                    }
                                } else {
                                    mList.addAll(myResult.getData());
                                }

                            }

                            adapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {

                        Toast.makeText(GameTieActivity.this, "赛事贴数据解析出错出错！",
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                    // Ends the pull-to-refresh animation after success or failure.
                    mListView.onRefreshComplete();
                }
            });
        } else {
            mLoad.load(getListRequest(page, tieId),
                    new ICallback() {

                        @Override
                        public void callback(boolean success, String json) {
                            isLoading = false;
                            try {
                                DTOBase result = new Gson().fromJson(json,
                                        new TypeToken<DTOBase>() {
                                        }.getType());
                                if (result.isOk()) {

                                    ResultGetTopicByGameId myResult = new Gson()
                                            .fromJson(
                                            json,
                                            new TypeToken<ResultGetTopicByGameId>() {
                                            }.getType());

                                    DTOTopic topic = myResult.getData();
                                    // An empty topic on the first page means the event has no
                                    // thread, so the screen closes; on later pages a null topic
                                    // just adds nothing.
                                    if (topic == null && page == 1) {
                                        Toast.makeText(GameTieActivity.this,
                                                "没有赛事贴！", Toast.LENGTH_LONG).show();
                                        finish();
                                    }

                                    if (topic != null) {
                                        titleBarView.setRight1Show(topic
                                                .isShowOwner());
                                    }
                                    // The post is handed to both the adapter and the input box, so
                                    // the head row and reply sending only start working after this
                                    // load; a missing last floor makes floorCount 0, which stops
                                    // further paging.
                                    if (topic != null && topic.getPost() != null) {
                                        adapter.setPost(topic.getPost());
                                        inputWrapper.setPost(topic.getPost());
                                        floorCount = topic.getLastFloor() == null ? 0
                                                : Integer.parseInt(topic
                                                        .getLastFloor());
                                    }
                                    if (topic != null && topic.getReplies() != null) {
                                        mList.removeAll(topic.getReplies());
                                        if (isRefresh) {
                                            if (isReverse) {
                                                mList.addAll(1, topic.getReplies());
                                            } else {
                                                mList.addAll(topic.getReplies());
                                            }
                                        } else {
                                            mList.addAll(topic.getReplies());
                                        }

                                    }

                                    if (topic != null) {
                                        // The topic's role is passed to initRole after each
                                        // successful load.
                                        initRole(topic.getRole());
                                    }

                                    adapter.notifyDataSetChanged();

                                } else {

                                    Toast.makeText(GameTieActivity.this, "赛事贴加载出错！",
                                            Toast.LENGTH_LONG).show();
                                    finish();

                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                                Toast.makeText(GameTieActivity.this, "赛事贴数据解析出错！",
                                        Toast.LENGTH_LONG).show();
                                finish();
                            }
                            mListView.onRefreshComplete();

                        }
                    });
        }

    }

    /**
     * Opens the child-reply screen with the floor, the post and the optional child reply as JSON
     * extras, plus the organizer label and the floor-mode flag; empty or null strings are left
     * out.
     */
    public void jump2Reply(boolean isfoor, String reply, String post,
            String childReply) {
        Intent intent = new Intent(GameTieActivity.this,
                GameTieChildReplyActivity.class);

        if (reply != null && !reply.isEmpty()) {
            intent.putExtra("dtoReply", reply);
        }
        if (post != null && !post.isEmpty()) {
            intent.putExtra("dtoPost", post);
        }
        intent.putExtra("louzhu", getLouZhuString());
        intent.putExtra("isfoor", isfoor);
        if (childReply != null && !childReply.isEmpty()) {
            intent.putExtra("childReply", childReply);
        }

        startActivityForResult(intent, REQUEST_REPLY);

    }

    @Override
    public void onBackPressed() {
        // The input view gets first chance at the back key, for example to close its panel, and
        // the activity finishes only if it does not consume it.
        if (!inputWrapper.emoticonView.onBackKey()) {
            super.onBackPressed();
        }
    }

    /**
     * Reports whether any installed activity resolves the given intent.
     */
    private boolean ifBeHandled(Intent it) {
        List<ResolveInfo> activities = this.getPackageManager()
                .queryIntentActivities(it, 0);
        return activities != null && activities.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned "childReply" extra is a JSON list that replaces the current floor's
        // children, and the reply count becomes that list's size, so the inline preview and the
        // "more replies" link reflect the changes made on the child screen.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REPLY && data != null) {
            String childReplyString = data.getStringExtra("childReply");
            Gson gson = new Gson();
            List<DTOChildReply> childRepliesFromQuote = gson.fromJson(
                    childReplyString,
                    new TypeToken<List<DTOChildReply>>() {
                    }.getType());
            if (currentReply != null) {
                currentReply.setChildReplies(childRepliesFromQuote);
                currentReply.setRepliesCount(""
                        + childRepliesFromQuote.size());
            }
            adapter.notifyDataSetChanged();

        }
        // Every result, including camera or gallery results, is also forwarded to the input view.
        inputWrapper.emoticonView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sort value sent with author-only requests; it is empty here.
     */
    public String getGetOwnerReplySort() {
        return "";
    }

    /**
     * Label used for the post author in the head row, floor badges, child-reply lines and the
     * extra passed to the child-reply screen.
     */
    public String getLouZhuString() {
        return "组织者";
    }

    /**
     * Empty here; called with the topic's role after each successful full-mode load.
     */
    protected void initRole(String role) {

    }
}
