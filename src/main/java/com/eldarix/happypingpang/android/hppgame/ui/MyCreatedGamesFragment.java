/*
 * Lists the games the local user has created, using the same pull-to-refresh and paging flow as
 * the attended list, and opens a game when its row is tapped. A refresh clears mMatchList and
 * calls loadData for page one. Reaching the end of the list calls loadData again, with the page
 * worked out from how many items are already loaded. GameListAdapter holds the same mMatchList, so
 * each change is followed by notifyDataSetChanged. GameItemClick sends a tapped row to one of two
 * screens, chosen by the game's prefix.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.GameListAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.MatchItemBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.MyGamesParams;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreListViewContainer;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCreatedGamesFragment extends Fragment {
    private GameListAdapter mAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Shared by reference with mAdapter. It grows one page at a time and is cleared only right
     * before a reload from page one.
     */
    private ArrayList<MatchItemBean> mMatchList = new ArrayList<>();
    private ImageView mNodataHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.libgame_fragment_common_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNodataHint = (ImageView) view.findViewById(R.id.no_data);
        initListView(view);
    }

    private void initListView(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The header stays for at least 1000 ms, and a refresh starts on release rather than while
        // the user is still pulling.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling refreshes only when mListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list is cleared after the 200 ms delay, so loadData computes page 1 and the
                // old items are replaced, not added to.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMatchList.clear();
                        loadData();
                    }
                }, 200);
            }
        });

        mListView = (ListView) view.findViewById(R.id.load_more_small_image_list_view);

        mAdapter = new GameListAdapter(getActivity(), mMatchList);
        mListView.setAdapter(mAdapter);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.useDefaultFooter();
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setShowLoadingForFirstPage(true);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Any refresh still running is closed before the next page is requested.
                mPtrFrameLayout.refreshComplete();
                loadData();
            }
        });

        // GameItemClick treats the clicked position as an index into mMatchList.
        mListView.setOnItemClickListener(new GameItemClick());

        // The empty-data image stays hidden until a response shows the list is empty.
        mNodataHint.setVisibility(View.GONE);
        // 150 ms after setup the header refreshes on its own, which runs onRefreshBegin and starts
        // the first load.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Requests the page after those already loaded and appends it. Without an attached activity or
     * a network connection, it only redraws the list and closes the refresh.
     */
    private void loadData() {
        if (getActivity() != null && NetUtil.isNetConnected(getActivity().getApplicationContext())) {
            mAdapter.notifyDataSetChanged();
            MyGamesParams params = new MyGamesParams();
            // next page index follows from the number of items already loaded
            params.page = 1;
            // Integer division. For example, if limit were 20 and 40 items were loaded, page = 1 +
            // 40 / 20 = 3.
            params.page += mMatchList.size() / params.limit;

            try {
                // The token is the MD5 of a fixed prefix followed by the user id. If this block
                // throws, the request is still sent with whatever values MyGamesParams holds.
                params.user_id = String.valueOf(((AppHelper) getActivity().getApplicationContext())
                        .getLocalUserId());
                params.token = FileUtils.md5("<TOKEN_SALT>" + params.user_id);
            } catch (Exception e) {
            }
            GameAPIFactory.getGameAPISingleton().getCreatedGames(params.user_id, params)
                    .enqueue(new Callback<CommonResponse<ArrayList<MatchItemBean>>>() {
                        @Override
                        public void onResponse(Call<CommonResponse<ArrayList<MatchItemBean>>> call,
                                               Response<CommonResponse<ArrayList<MatchItemBean>>>
                                                       response) {
                            try {
                                mMatchList.addAll(response.body().data);
                                // A full page of DEFAULT_LIMIT keeps load-more on. A non-empty
                                // msg, or a page longer than the limit, is shown as an error. A
                                // shorter page ends paging. Every branch except the first turns
                                // auto load-more off.
                                if (response.body().data.size() == MyGamesParams.DEFAULT_LIMIT) {
                                    mLoadMoreListViewContainer.loadMoreFinish(false, true);
                                } else if (!TextUtils.isEmpty(response.body().msg)) {
                                    mLoadMoreListViewContainer.setAutoLoadMore(false);
                                    mLoadMoreListViewContainer.loadMoreError(0, null);
                                } else if (response.body().data.size() < MyGamesParams.DEFAULT_LIMIT) {
                                    mLoadMoreListViewContainer.setAutoLoadMore(false);
                                    mLoadMoreListViewContainer.loadMoreFinish(false, false);
                                } else {
                                    mLoadMoreListViewContainer.setAutoLoadMore(false);
                                    mLoadMoreListViewContainer.loadMoreError(0, null);
                                }
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                mLoadMoreListViewContainer.loadMoreError(0, null);
                            }

                            // This runs after every response, so the header closes and the empty
                            // image always matches the current list size.
                            mPtrFrameLayout.refreshComplete();
                            mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<ArrayList<MatchItemBean>>> call, Throwable t) {
                            // A failure keeps the items already loaded, so the image appears only
                            // if the list is still empty.
                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreError(0, null);
                            mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // Offline, no request is sent and the load-more footer is left unchanged.
            mAdapter.notifyDataSetChanged();
            mPtrFrameLayout.refreshComplete();
        }
    }

    class GameItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position past the end of mMatchList, or a null entry, is ignored.
            if (position < mMatchList.size() && mMatchList.get(position) != null) {
                MatchItemBean bean = mMatchList.get(position);
                // A "mobile" prefix opens the screen that RouterHelper.startShowFastGameActivity
                // starts, with the id as a string. Any other prefix, null included since
                // TextUtils.equals accepts null, opens GameDetailActivity with game_id and
                // game_category.
                if (TextUtils.equals("mobile", bean.prefix)) {
                    RouterHelper.startShowFastGameActivity(getActivity(), "" + bean.id, bean.category);
                } else {
                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                    intent.putExtra("game_id", bean.id);
                    intent.putExtra("game_category", bean.category);
                    startActivity(intent);
                }
            }
        }
    }

}
