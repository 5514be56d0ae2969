/*
 * Shows the signed-in user's contest results as a paged list, grouped under pinned section headers
 * named after each game. init sets up Load and fetches the first page from cache, and each reply
 * turns the "contests" array into section items. setAdapter either creates the section adapter
 * with its header and load listener, or appends to the existing list, and then recomputes
 * mPageNumber from the adapter. The adapter's load listener asks for the next page, while
 * mIsLoading and mHasShowNoMore stop repeated or pointless requests. refresh resets the page count
 * and reloads without the cache.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.MyContestAdapter;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestMyXX;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.game.ContestResultActivity;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResultListActivity extends ShortcutActivity implements View.OnClickListener {
    private static final String TAG = "MyResultListActivity";
    /**
     * Used both as the request limit and to work out how many pages the adapter holds.
     */
    private static final int COUNT_PER_PAGE = 20;

    private Activity mActivity;

    private ImageView mImageView_Shortcut, mImageView_Search, mImageView_Back;
    private TextView mTextView_Title;
    private RelativeLayout mRelativeLayout;

    private PinnedHeaderListView mListView_Record;
    /**
     * Attached to the section adapter only when it is first created in setAdapter.
     */
    private SectionListAdapter.LoadListener mLoadListener;

    // Business
    private View mNoneView;// 没有记录
    private Load mLoad;
    // 是否正在加载下一页数据
    private boolean mIsLoading = false;
    // 是否已经显示最后一页数据
    private boolean mHasShowNoMore = false;
    /**
     * Recomputed from the adapter after each successful page; 0 means nothing is shown yet, which
     * also controls the progress dialog and the empty view.
     */
    private int mPageNumber = 0;// 当前已经加载过的页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vs_list);
        mActivity = this;
        init();
    }

    private void init() {
        findViews();
        setListeners();
        mLoad = new Load(mActivity);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);
        // The first page may come from the cache; only refresh forces a network request.
        onLoad(1000);
    }

    @Override
    protected void findViews() {
        mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
        mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
        // Search and back are hidden, so the shortcut is the only title-bar button the user sees.
        mImageView_Search.setVisibility(View.GONE);
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.menu6);
        mTextView_Title.setSelected(true);

        mImageView_Back.setVisibility(View.GONE);

        mRelativeLayout = (RelativeLayout) findViewById(R.id.relative_whole);
        mListView_Record = (PinnedHeaderListView) findViewById(R.id.lv_vs);
        // Inflated once and added to or removed from the layout as needed.
        mNoneView = this.getLayoutInflater().inflate(R.layout.none, null);

        // The base class setup runs after this screen's own views are found.
        super.findViews();
    }

    @Override
    protected void setListeners() {
        mImageView_Shortcut.setOnClickListener(this);
        mImageView_Back.setOnClickListener(this);
        mListView_Record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row is a SectionContestListItem, and its contest is passed to the result
                // screen under the extra "contest".
                SectionContestListItem item = (SectionContestListItem) parent.getAdapter().getItem(position);
                GameContest contest = item.contest;

                Intent intent = new Intent(mActivity, ContestResultActivity.class);
                intent.putExtra("contest", contest);
                startActivity(intent);
            }
        });

        mLoadListener = new SectionListAdapter.LoadListener() {

            @Override
            public void onLoad() {
                // Whether more can load is worked out from the adapter, the page size and the
                // pages loaded so far.
                boolean ifCanLoad = Utils.ifCanLoad(mListView_Record.getAdapter(), COUNT_PER_PAGE, mPageNumber);
                LocalLog.d(TAG, "&&&&&  size = " + mListView_Record.getAdapter().getCount());

                // A next page is requested only when no load is running, more data may exist and
                // the end has not been reached.
                if (!mIsLoading && ifCanLoad && !mHasShowNoMore) {
                    Toast.makeText(mActivity, R.string.load_next_page, Toast.LENGTH_SHORT).show();
                    ((MyResultListActivity) mActivity).onLoad(1000);
                } else {
                    // Once no more pages are possible, the flag stops later scrolls from retrying;
                    // the next onLoad resets it.
                    if (!ifCanLoad && !mHasShowNoMore) {
                        mHasShowNoMore = true;
                    }
                }
            }
        };
        super.setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 加载数据
    // fresh=1000 从缓存加载数据
    // 　　　=1001 发送请求，并将数据缓存
    private void onLoad(int fresh) {
        // Both flags are reset on each load, so a refresh can page again after the end was
        // reached.
        mIsLoading = true;
        mHasShowNoMore = false; // 初始化时全部置为false

        // 请求数据可能已经加载过，先移除
        if (mRelativeLayout.indexOfChild(mNoneView) != -1) {
            mRelativeLayout.removeView(mNoneView);
        }

        RequestMyXX request = new RequestMyXX();
        // 参数
        request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        request.mType = "result";
        // Pages are 1-based: with 2 full pages of 20 loaded, mPageNumber is 2 and page 3 is
        // requested.
        request.mPage = mPageNumber + 1;
        request.mLimit = COUNT_PER_PAGE;

        // 缓存
        if (1001 == fresh) {
            request.setUserCache(false);
        } else {
            request.setUserCache(true);
        }

        // 是否显示进度条
        if (mPageNumber > 0) {
            mLoad.setProgressDialogVisiility(false);
        } else {
            mLoad.setProgressDialogVisiility(true);
        }

        mLoad.load(request, new ICallback() {

            @Override
            public void callback(boolean succ, String message) {
                LocalLog.i(TAG, "********");
                if (succ) {
                    try {
                        JSONObject json = new JSONObject(message);
                        JSONArray contests = json.optJSONArray("contests");

                        List<SectionContestListItem> contestList = new ArrayList<SectionContestListItem>();

                        JSONObject contestJson = null;
                        GameContest contest = null;

                        // A reply without "contests" yields no items and is handled as an empty
                        // page.
                        int len = contests == null ? 0 : contests.length();
                        for (int i = 0; i < len; i++) {
                            // 赛事信息
                            contestJson = contests.optJSONObject(i);
                            contest = GameContest.createFromJson(contestJson);

                            // The nested game object supplies the region fields and the section
                            // name, so contests from the same game share a header.
                            JSONObject gameJson = contestJson.optJSONObject("game");
                            contest.regionText = gameJson.optString("regionText");
                            contest.regionTextShort = gameJson.optString("regionTextShort");
                            contest.region = gameJson.optString("region");
                            // 赛事名称
                            String name = gameJson.optString("name");
                            SectionContestListItem item = new SectionContestListItem();
                            item.contest = contest;
                            item.section = name;// 赛事名称

                            contestList.add(item);
                        }

                        // An empty page after earlier pages marks the end; setting succ to false
                        // sends it through the failure branch.
                        if (contestList.size() > 0) {
                            setAdapter(contestList);
                        } else {
                            if (mPageNumber > 0) {
                                // 已经加载过记录
                                mHasShowNoMore = true;
                            }
                            succ = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!succ) {
                    mIsLoading = false;
                    // The empty view and toast appear only when nothing was loaded at all; index 1
                    // places the view just below the title bar.
                    if (mPageNumber == 0) {
                        // 显示没有记录
                        mRelativeLayout.addView(mNoneView, 1);// 上面是标题栏
                        Toast.makeText(mActivity, R.string.message_no_contest_result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Derived from the adapter's current item count and the page size.
     */
    private int getPageNumber() {
        return Utils.getPageNumber((SectionListAdapter) mListView_Record.getAdapter(), COUNT_PER_PAGE);
    }

    /**
     * Appends a page to an existing adapter, or builds the section adapter on the first load. When
     * mPageNumber is 0, as after refresh, old rows are cleared first.
     */
    private void setAdapter(List<SectionContestListItem> vsList) {
        SectionListAdapter sectionListAdapter = (SectionListAdapter) mListView_Record.getAdapter();
        if (sectionListAdapter != null) {

            // 如果已经加载过数据，则添加新的数据
            MyContestAdapter vsAdapter = (MyContestAdapter) sectionListAdapter.getSourceAdapter();
            if (vsAdapter != null) {
                if (mPageNumber == 0) {
                    vsAdapter.getSrcList().clear();
                }
                vsAdapter.getSrcList().addAll(vsList);
                vsAdapter.notifyDataSetChanged();
            }
        } else {
            // 第一次加载数据
            MyContestAdapter vsAdapter = new MyContestAdapter(mActivity, vsList);
            sectionListAdapter = new SectionListAdapter(mActivity, vsAdapter);

            sectionListAdapter.setLoadListener(mLoadListener);
            mListView_Record.setAdapter(sectionListAdapter);
            // The section adapter also receives scroll events, and its load listener is set above.
            mListView_Record.setOnScrollListener(sectionListAdapter);
            mListView_Record.setPinnedHeaderView(getLayoutInflater().inflate(
                    R.layout.vs_section_list_section, mListView_Record, false));
        }

        // The page count is taken from what the adapter now holds, not incremented, so it stays in
        // step with the rows shown.
        mPageNumber = getPageNumber();
        mIsLoading = false;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageView_Back) {
            onBackPressed();
        } else if (v == mImageView_Shortcut) {
            // The shortcut closes this screen directly.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onDestroy() {
        // Any pending request is canceled so its callback does not touch a destroyed activity.
        mLoad.cancel();
        super.onDestroy();
    }

    @Override
    protected void refresh() {
        // With the page count at 0, the reload requests page 1 without the cache, and setAdapter
        // clears the old rows before adding the new ones.
        mPageNumber = 0;
        onLoad(1001);
    }
}
