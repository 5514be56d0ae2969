/*
 * Shows one news item's comment thread in a pull-to-refresh list with a header of title, creation
 * time, views and up/down vote counts, and lets the user post replies, vote on the news and like
 * single comments. The news bean arrives as a serializable intent extra. onCreate wires the views,
 * then calls loadReply, whose callback fills the shared comments field that the header, adapter,
 * share button and vote handlers all read. Page 1 replaces comments and builds a new adapter over
 * its list, and later pages append to that same list. Every request goes through the one Load
 * helper, and vote and like successes update local counts and redraw, while a reply reloads from
 * page 1.
 */
package com.eldarix.happypingpang.oldandroid.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.EmotionInputView;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.RoundedBitmapDisplayer;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NewsCommentsActivity extends Activity implements View.OnClickListener, RTPullListView.OnRefreshListener,
        AbsListView.OnScrollListener, EmotionInputView.EmotionInputListener {

    private RTPullListView all;
    /**
     * Read from the intent extra in onCreate; its id goes into every request, and its discuss
     * string holds the comment count shown on the input bar.
     */
    private NewsFragment.NewsBean news;
    private Load mLoad;
    private View header;
    private EmotionInputView emotionInput;
    private TitleBarView title;
    /**
     * Null until the first page parses; each page-1 load replaces it, and the share, header and
     * vote handlers return early while it is null.
     */
    private Comments comments;
    private CommentAdapter commentAdapter;
    /**
     * Page number sent with the next list request, starting at 1; onScroll increments it and
     * onRefresh resets it.
     */
    private int page = 1;
    /**
     * True while a reply-list request is outstanding, so onScroll does not start a second one.
     */
    private boolean isLoad;
    /**
     * Cleared once the loaded list size reaches the server's total; onRefresh sets it again.
     */
    private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment);
        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);

        emotionInput = (EmotionInputView) findViewById(R.id.emoticon_input);

        title = (TitleBarView) findViewById(R.id.game_tie_titleBar);
        title.setTitle("评论详情");

        header = View.inflate(this, R.layout.news_comment_header, null);
        title.setCancel("关闭", R.drawable.btn_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setSubmit(R.drawable.oldhpp_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared title comes from the loaded detail, so sharing waits for the first
                // page.
                if (comments == null) {
                    return;
                }
                String url = JSONInterface.mServer + "/app/news.html?id=" + news.getId() + "&share=1";
                SharePopupWindow sharePop = new SharePopupWindow(NewsCommentsActivity.this);
                sharePop.show2ShareWebPage(url, null, comments.getData().getDetail().getTitle(), null);
                MobclickAgent.onEvent(NewsCommentsActivity.this, "2045");
            }
        });
        // The listeners above read news only when clicked, so it is enough to fill it here, before
        // the first use below.
        news = (NewsFragment.NewsBean) getIntent().getSerializableExtra("news");
        all = (RTPullListView) findViewById(R.id.all);
        // The header is added here, before loadReply's callback calls setAdapter.
        all.addHeaderView(header);
        all.setonRefreshListener(this);
        all.setOnScrollListener(this);
        header.findViewById(R.id.thumb_up).setOnClickListener(this);
        header.findViewById(R.id.thumb_down).setOnClickListener(this);
        emotionInput.setTakePictureVisiable(false);
        emotionInput.setCommentVisiable(true);
        // A null discuss count shows an empty label; otherwise the count gets a suffix, e.g. "12"
        // plus the suffix.
        emotionInput.setCommentsNum(news.getDiscuss() == null ? "" : news.getDiscuss() + "评");
        emotionInput.setEmotionInputListener(this);
        loadReply();
    }

    private void refreshHeaderView() {
        if (comments == null) {
            return;
        }
        TextView creatTime = (TextView) header.findViewById(R.id.create_time);
        creatTime.setText(comments.getData().getDetail().getCreated());
        TextView views = (TextView) header.findViewById(R.id.views);
        views.setText(comments.getData().getDetail().getViews());
        TextView newsTitle = (TextView) header.findViewById(R.id.new_title);
        newsTitle.setText(comments.getData().getDetail().getTitle());

        TextView thumbDown = (TextView) header.findViewById(R.id.thumb_down);
        TextView thumbUp = (TextView) header.findViewById(R.id.thumb_up);
        thumbUp.setText(comments.getData().getViewpoint().getGood() + "超赞");
        thumbDown.setText(comments.getData().getViewpoint().getNonsense() + "水贴");
        View tou_up = header.findViewById(R.id.tou_up);
        View tou_down = header.findViewById(R.id.tou_down);
        // touType 1 shows only the up marker, 2 only the down marker, and any other value, such as
        // -1 before voting, hides both.
        tou_up.setVisibility(comments.getData().getViewpoint().getTouType() == 1 ? View.VISIBLE : View.GONE);
        tou_down.setVisibility(comments.getData().getViewpoint().getTouType() == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The default back action, which finishes the activity, runs only when the input view
        // reports it did not handle the key.
        if (!emotionInput.onBackKey()) {
            super.onBackPressed();
        }
    }

    private void loadReply() {
        GetReplyListRequest replyReq = new GetReplyListRequest();
        replyReq.id = news.getId();
        replyReq.page = page;
        // Set before the request and cleared first thing in the callback on any outcome, together
        // with ending the pull-refresh indicator.
        isLoad = true;
        mLoad.load(replyReq, new ICallback() {
            @Override
            public void callback(boolean success, String result) {
                all.onRefreshComplete();
                isLoad = false;
                try {
                    Gson gson = new Gson();
                    int total;
                    // A first page replaces comments and installs a new adapter backed by
                    // comments' own list, so later appends show after notifyDataSetChanged.
                    if (page == 1) {
                        comments = gson.fromJson(result, Comments.class);
                        total = comments.getData().getTotal();
                        refreshHeaderView();
                        commentAdapter = new CommentAdapter(NewsCommentsActivity.this);
                        all.setAdapter(commentAdapter);
                    } else {
                        Comments temp = gson.fromJson(result, Comments.class);
                        comments.getData().getList().addAll(temp.getData().getList());
                        // Total is taken from the newest page's response.
                        total = temp.getData().getTotal();
                        commentAdapter.notifyDataSetChanged();
                    }
                    // Example: total 25; pages 1 and 2 bring 10 each, so size 20 keeps loading;
                    // page 3 brings 5, size 25 reaches the total and paging stops.
                    if (comments.getData().getList().size() >= total) {
                        canLoad = false;
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the list, header and paging flags keep
                    // their previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    private void doReplay() {
        // A true result stops the reply before any text is read.
        if (LoginHelper.checkLoginDialog(this)) {
            return;
        }
        String content = emotionInput.getText();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Length must be 4 to 140 characters inclusive: 3 characters shows the toast, and 140 is
        // sent.
        if (content.length() < 4 || content.length() > 140) {
            Toast.makeText(this, "请输入4~140个字", Toast.LENGTH_LONG).show();
            return;
        }
        ReplayRequest replayReq = new ReplayRequest();
        replayReq.id = news.getId();
        replayReq.content = content;

        MobclickAgent.onEvent(this, "2045");
        mLoad.load(replayReq, new ICallback() {
            @Override
            public void callback(boolean success, String result) {
                boolean isReplaySuccess = false;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Here success is the string code "00001", unlike the vote and like
                        // handlers, which expect integer code 1.
                        if (TextUtils.equals(json.optString("code"), "00001")) {
                            isReplaySuccess = true;
                            emotionInput.clear();
                            {
                                // An empty or null count counts as 0, so "7" becomes "8". A
                                // non-numeric count throws into the empty catch, which skips both
                                // the toast and the refresh.
                                Integer num = Integer.parseInt(TextUtils.isEmpty(news.getDiscuss()) ? "0" : news.getDiscuss());
                                news.setDiscuss((num + 1) + "");
                                emotionInput.setCommentsNum(news.getDiscuss() + "评");
                            }
                        }
                    }
                    Toast.makeText(NewsCommentsActivity.this, isReplaySuccess ? "回复成功" : "回复失败", Toast.LENGTH_LONG).show();
                    // The list reloads from page 1 on success and on failure, so a new reply shows
                    // up.
                    onRefresh();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Does nothing until comments have loaded. touType is 1 after an up vote and 2 after a down
     * vote, matching the header markers.
     */
    private void doThumb(final boolean isUp) {
        // Only one vote per user: -1 means not voted yet
        if (comments == null || comments.getData().getViewpoint().getTouType() != -1) {
            // A vote already made (touType 1 or 2) returns here without a request.
            return;
        }
        AddPointRequest request = new AddPointRequest();
        request.id = news.getId();
        // The server receives "good" for an up vote and "nonsense" for a down vote.
        request.opinion = isUp ? "good" : "nonsense";
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean success, String result) {
                String msg = null;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code") == 1) {
                        Comments.Viewpoint viewpoint = comments.getData().getViewpoint();
                        int num = 0;
                        // Example: an up vote with good at 5 stores 6; then touType becomes 1, so
                        // the guard blocks later taps.
                        num = ((isUp ? viewpoint.getGood() : viewpoint.getNonsense()) + 1);
                        if (isUp) {
                            viewpoint.setGood(num);
                        } else {
                            viewpoint.setNonsense(num);
                        }
                        comments.getData().getViewpoint().setTouType(isUp ? 1 : 2);
                        refreshHeaderView();
                        return;
                    } else {
                        msg = json.optString("msg");
                    }
                } catch (Exception e) {
                }
                // optString gives an empty string, not null, when "msg" is missing, so this
                // fallback applies only when parsing threw.
                if (msg == null) {
                    msg = "操作失败";
                }
                Toast.makeText(NewsCommentsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        // Each header vote button logs its own analytics event before voting.
        switch (arg0.getId()) {
            case R.id.thumb_down: {
                MobclickAgent.onEvent(NewsCommentsActivity.this, "2047");
                doThumb(false);
                break;
            }
            case R.id.thumb_up: {
                MobclickAgent.onEvent(NewsCommentsActivity.this, "2046");
                doThumb(true);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs on the pull gesture and after each reply attempt; it restarts paging so the next
        // load replaces comments.
        page = 1;
        canLoad = true;
        loadReply();
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // When the user starts dragging or a fling begins, the input view gets the same handling
        // as a back press.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            emotionInput.onBackKey();
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // With the top row still visible nothing loads, so a list that fits on one screen never
        // pages by itself.
        if (firstVisibleItem == 0) {
            return;
        }

        if (!isLoad && canLoad) {
            // Example: one header plus 10 comments gives total 11; with first 3 and 8 visible, 3 +
            // 8 = 11 reaches the end and page 2 loads.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // Leaving out header rows means a list holding only headers never asks for more
                // pages.
                if (totalItemCount - all.getHeaderViewsCount() > 0) {
                    page++;
                    loadReply();
                }
            }
        }
    }

    private void doSuppose(final Comments.ListItem item) {
        // A comment the user already liked returns without a request.
        if (item == null || item.isSupp()) {
            return;
        }
        SupposeRequest request = new SupposeRequest();
        request.id = item.getId();
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean success, String result) {
                String msg = null;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code") == 1) {
                        // The two overloads of setSupp raise the like count, e.g. 3 to 4, and mark
                        // the comment as liked so the guard blocks a repeat.
                        item.setSupp(item.getSupp() + 1);
                        item.setSupp(true);
                        commentAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        msg = json.optString("msg");
                    }
                } catch (Exception e) {
                }
                if (msg == null) {
                    msg = "操作失败";
                }
                Toast.makeText(NewsCommentsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Backed directly by comments' list, so it must be built after comments is set. One click
     * handler serves every row, using the item stored in the view's tag.
     */
    class CommentAdapter extends ArrayAdapter<Comments.ListItem> implements View.OnClickListener {

        private DisplayImageOptions options;
        private ImageLoader mImageCacheManager;
        private int pixels;

        {
            // 5dp in pixels, used as the avatar corner radius. The initializer runs after the
            // super constructor, so getContext() is already set.
            pixels = Utils.dip2px(getContext(), 5);
        }

        @Override
        public int getCount() {
            // With no data or list the adapter reports zero rows; otherwise it counts the backing
            // list.
            if (comments.getData() == null || comments.getData().getList() == null) {
                return 0;
            }
            return super.getCount();
        }

        public CommentAdapter(Context context) {
            // The resource id -1 is never used for inflating, because getView inflates its own row
            // layout.
            super(context, -1, comments.getData().getList());
            pixels = Utils.dip2px(context, 5);
            mImageCacheManager = ImageLoader.getInstance();
            // Avatars are cached in memory and on disk, drawn with rounded corners, and replaced
            // by a default drawable when loading fails.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .showImageOnFail(R.drawable.avater_male)
                    .displayer(new RoundedBitmapDisplayer(pixels))
                    .cacheOnDisc(true).build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field below is rewritten each time, so a reused row
            // never shows a previous item.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.new_comment_item, null);
            }
            Comments.ListItem item = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(item.getUsername());

            TextView city = (TextView) convertView.findViewById(R.id.city);
            city.setText(item.getCity());

            TextView createTime = (TextView) convertView.findViewById(R.id.create_time);
            createTime.setText(item.getTime());

            GifTextView commen = (GifTextView) convertView.findViewById(R.id.commen);
            commen.setExpress(true);
            commen.setSpanText(item.getContent());

            ImageView avater = (ImageView) convertView.findViewById(R.id.avater);
            // The item goes into the tag so the shared onClick knows which row was tapped.
            avater.setTag(item);
            avater.setOnClickListener(this);

            TextView suppose = (TextView) convertView.findViewById(R.id.suppose);
            // The selected state marks comments the user has already liked.
            suppose.setSelected(item.isSupp());
            suppose.setText(item.getSupp() + "");
            suppose.setOnClickListener(this);
            suppose.setTag(item);

            mImageCacheManager.displayImage(item.getAvatar(), avater,
                    options);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.suppose: {
                    doSuppose((Comments.ListItem) v.getTag());
                    MobclickAgent.onEvent(NewsCommentsActivity.this, "NEWS_SUPPORT");
                    break;
                }
                case R.id.avater: {
                    Comments.ListItem item = (Comments.ListItem) v.getTag();
                    User user = new User();
                    // The user id must be numeric text, since it is parsed to an int for the
                    // comparison below.
                    user.id = Integer.parseInt(item.getUserId());
                    Intent intent;
                    intent = new Intent(getContext(), UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the logged-in user's own avatar opens UserInfoActivity with a user
                    // bundle; other users, or any user when logged out, open the user card.
                    if (SportsApp.mAppInstance.isLogined()) {
                        if (SportsApp.mAppInstance.mAccount.mUser.id == user.id) {
                            user.toBundle(bundle, "user");
                            intent.putExtras(bundle);
                            getContext().startActivity(intent);
                        } else {
                            RouterHelper.startUserCardActivity(getContext(),item.getUserId());
                        }
                    } else {
                        RouterHelper.startUserCardActivity(getContext(),item.getUserId());
                    }
                    break;
                }
            }

        }
    }

    @Override
    public void doSend() {
        // The input view's send action posts the typed text as a reply.
        doReplay();
    }

    @Override
    public void onCommentClick() {

    }
}
