/*
 * Shows one contest's comments as a paged list and lets the user post a new comment. onCreate
 * reads the contest id from the intent, builds the views and listeners, then asks for page 1. Each
 * GetCommentsRequest response is appended to the list that the inner adapter renders, and pulling
 * up from the bottom asks for the next 20-item page. A post is sent as an AddCommentRequest when
 * the keyboard's done action fires. On success it resets to page 1, empties the list and reloads,
 * and briefly fades in a coin button when the response's coin field is "true".
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.android.guess2.dto.DTOCommentsItem;
import com.eldarix.happypingpang.android.guess2.dto.ResultAddComment;
import com.eldarix.happypingpang.android.guess2.dto.ResultComments;
import com.eldarix.happypingpang.android.guess2.net.AddCommentRequest;
import com.eldarix.happypingpang.android.guess2.net.GetCommentsRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuessReviewsActivity extends Activity {

    private ImageTitleBarView titleBarView;
    private List<DTOCommentsItem> list = new ArrayList<DTOCommentsItem>();
    private PullToRefreshListView mList;
    /**
     * Shared by every avatar row, so each portrait is cached both in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    private EditText mEditText;
    private String contestId;
    private Load mLoad;
    private ReviewsAdapter mAdapter;
    private ImageLoader cacheManager;
    private Button currencyBtn;
    private Animation anim;
    /**
     * The last page requested, starting at 1. It is sent as the request's page field, raised by
     * each pull-up and reset to 1 after a successful post.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_reviews);
        // One Load instance serves both the comment fetch and the post, so the settings below (not
        // cancelable, POST, progress dialog shown) apply to both.
        mLoad = new Load(this);
        mLoad.setCancelable(false);
        mLoad.ifNoCheck(true);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(true);
        cacheManager = ImageLoader.getInstance();

        // Precondition: the starting intent must carry extras, because getExtras() returns null
        // otherwise and this line throws a NullPointerException.
        contestId = getIntent().getExtras().getString("key_contestId");

        initViews();
        initListeners();
        loadData();
    }

    private void initViews() {
        titleBarView = (ImageTitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("点评有惊喜！");
        titleBarView.setLeft(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mList = (PullToRefreshListView) findViewById(R.id.guess_reviews_listView);
        // Only the pull-up at the bottom is enabled, and it acts as "load more" rather than as a
        // refresh from the top.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter = new ReviewsAdapter(this, list);
        mList.setAdapter(mAdapter);
        currencyBtn = (Button) findViewById(R.id.guess_reviews_currency_btn);
        // Stays hidden until a post earns a coin; the animation's end listener hides it again
        // afterwards.
        currencyBtn.setVisibility(View.GONE);
        anim = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mEditText = (EditText) findViewById(R.id.guess_reviews_edit);
    }

    private void initListeners() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Only the done action posts; other editor actions fall through to the return
                // false below, which leaves the event unconsumed so the default handling still
                // runs.
                if (arg1 == EditorInfo.IME_ACTION_DONE) {
                    String content = mEditText.getText().toString().trim();
                    if (content.isEmpty()) {
                        Toast.makeText(GuessReviewsActivity.this, "评论内容不能为空！",
                                Toast.LENGTH_LONG).show();
                    } else {
                        AddCommentRequest request = new AddCommentRequest();
                        request.content = content;
                        request.contestId = contestId;
                        request.userId = SportsApp.mAppInstance
                                .getUserId() + "";
                        mLoad.load(request, new ICallback() {

                            @Override
                            public void callback(boolean ifSuccess, String result) {
                                // The body is first parsed as DTOBase only to check its status,
                                // and is re-parsed as ResultAddComment only when that status is
                                // ok.
                                DTOBase base = new Gson().fromJson(result,
                                        new TypeToken<DTOBase>() {
                                        }.getType());
                                if (base.isOk()) {
                                    ResultAddComment resultAddComment = new Gson()
                                            .fromJson(
                                                    result,
                                                    new TypeToken<ResultAddComment>() {
                                                    }.getType());
                                    // The coin flag arrives as a string, and only the exact value
                                    // "true" shows the button.
                                    if (resultAddComment.getData().getCoin().equals("true")) {
                                        currencyBtn.setVisibility(View.VISIBLE);
                                        currencyBtn.startAnimation(anim);
                                    }
                                    Utils.hideSystemKeyBoard(
                                            GuessReviewsActivity.this,
                                            mEditText);
                                    // The order matters here. The page resets to 1 and the list is
                                    // emptied and notified before the reload, so old rows never
                                    // stay above the fresh page 1. The mode is restored because
                                    // paging may have set it to DISABLED.
                                    mEditText.setText("");
                                    currentPage = 1;
                                    list.clear();
                                    mAdapter.notifyDataSetChanged();
                                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    loadDataIml(contestId, currentPage);
                                }
                            }
                        });
                    }

                }
                return false;
            }
        });
        // Once the fade-in ends the button is hidden again, so each earned coin shows up as a
        // single brief flash.
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                currencyBtn.setVisibility(View.GONE);
            }
        });
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> arg0) {
                // Utils.ifCanLoad decides from the adapter, the page size 20 and the current page
                // whether another page may exist. If so, the page number is advanced and that page
                // is fetched. If not, the spinner stops and pulling is disabled, and it stays off
                // until a successful post sets the mode back.
                if (Utils.ifCanLoad(mAdapter, 20, currentPage)) {
                    currentPage++;
                    loadDataIml(contestId, currentPage);
                } else {
                    mList.onRefreshComplete();
                    mList.setMode(PullToRefreshBase.Mode.DISABLED);
                }

            }
        });
    }

    private void loadData() {
        loadDataIml(contestId, currentPage);
    }
    
    /**
     * Fetches one page and appends it. A failed status or an empty or null item list leaves the
     * rows untouched, but onRefreshComplete still runs at the end so the pull spinner always
     * stops.
     */
    private void loadDataIml(String contestId, int page) {
        GetCommentsRequest request = new GetCommentsRequest();
        request.contestId = contestId;
        request.limit = 20 + "";
        request.page = page + "";
        mLoad.load(request, new ICallback() {
            
            @Override
            public void callback(boolean ifSuccess, String result) {
                DTOBase base = new Gson().fromJson(result,
                        new TypeToken<DTOBase>() {
                        }.getType());
                if (base != null && base.isOk()) {
                    ResultComments comments = new Gson().fromJson(result,
                            new TypeToken<ResultComments>() {
                            }.getType());
                    List<DTOCommentsItem> items = comments.getData().getList();
                    if (items != null && !items.isEmpty()) {
                        list.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * Renders the activity's shared comment list, reusing row views through a ViewHolder stored in
     * each view's tag.
     */
    private class ReviewsAdapter extends BaseAdapter {

        private Context mContext;
        private List<DTOCommentsItem> list;
        private LayoutInflater inflater;
        /**
         * This field is reassigned on every getView call, so it only refers to the current row
         * during that call.
         */
        private ViewHolder holder;

        public ReviewsAdapter(Context context, List<DTOCommentsItem> list) {
            mContext = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows carry no stable id of their own.
            return position;
        }

        public class ViewHolder {
            ImageView head;
            TextView content;
            TextView name;
            TextView time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // its holder back from the tag instead.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.guess_reviews_list_item, parent, false);
                holder = new ViewHolder();
                holder.content = (TextView) convertView
                        .findViewById(R.id.guess_reviews_list_item_content);
                holder.head = (ImageView) convertView
                        .findViewById(R.id.guess_reviews_list_item_head_img);
                holder.name = (TextView) convertView
                        .findViewById(R.id.guess_reviews_list_item_name);
                holder.time = (TextView) convertView
                        .findViewById(R.id.guess_reviews_list_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            cacheManager.displayImage(list.get(position).getPortrait(),
                    holder.head, options);
            // create_time is a string of whole seconds, and multiplying by 1000 gives the
            // milliseconds that Date expects. For example, "60" becomes 60000 ms.
            long time = Long.parseLong(list.get(position).getCreate_time()) * 1000;
            holder.time.setText(Utils.getDateStringNoYear(new Date(time)));
            holder.name.setText(list.get(position).getNickname());
            holder.content.setText(list.get(position).getContent());
            return convertView;
        }

    }
}
