/*
 * Shows a pull-to-refresh, auto-paging list of table-tennis matches for the selected city, with a
 * search box and an ad pager in the list header and a three-part filter bar. Every refresh path
 * posts autoRefresh, and its handler calls loadMatches(false); these paths are first display, city
 * change by result or local broadcast, search, cancel and filter change. Scrolling to the end
 * calls loadMatches(true) instead. loadMatches builds request parameters from the shared state
 * mSearchValue, mFilters and the stored city. Its Retrofit callback fills mMatchList, which
 * GameListAdapter reads, then updates the paging state and the no-data image. The location
 * receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.GameListAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.MatchItemBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.MatchesParams;
import com.eldarix.happypingpang.android.hppgame.net.response.MatchesData;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreListViewContainer;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.DisableViewUtil;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.ADViewPage;
import com.eldarix.happypingpang.android.libcom.widget.SearchView;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 乒乓赛事主界面
 */
public class MainGameFragment extends Fragment implements View.OnClickListener, ADViewPage.onCacheLoaderListener,
        SearchView.OnSearchListener, SearchView.OnCancelListener {
    /**
     * Local broadcast action this fragment listens for; when it arrives, the title is redrawn and
     * the list reloaded.
     */
    public static final String ACTION_LOCAITON_CHANGED = "com.eldarix.happypingpang.android.locationchange";
    private View mRootView;
    private WidgetTitleBar mTitleBar;
    private SearchView mSearchView;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private ListView mListView;
    private GameListAdapter mAdapter;

    /**
     * City read from LocationHelper and re-read on every title update; loadMatches reads the
     * stored city itself rather than this field.
     */
    private City mSelectedCity;
    /**
     * Backing list shared with GameListAdapter and mutated in place, so notifyDataSetChanged shows
     * changes; its size drives both the next page number and the no-data image.
     */
    private ArrayList<MatchItemBean> mMatchList = new ArrayList<>();
    private ADViewPage mAdView;

    /**
     * Search keywords sent with each request; null when no search is active.
     */
    private String mSearchValue;
    /**
     * Each slot holds a menu choice index, with 0 meaning all: slot 0 maps 1 and 2 to recent and
     * over, slot 1 maps 1 to 4 to credit, sand, gaoxiao and regular, and slot 2 maps 1 to focus.
     */
    private int[] mFilters = new int[]{0, 0, 0};// 状态 -类型 -人气
    private View mMainFilter;
    private TextView mZhuangtai;
    private TextView mLeixing;
    private TextView mRenqi;
    /**
     * 防止弹出城市选择多次
     */
    private static boolean hasPopUp = false;
    private ImageView mNodataHint;

    /**
     * Ties CitySelectionActivity results back to onActivityResult.
     */
    private final int REQUEST_CODE_SELECT_CITY = 1001;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView, so a later onCreateView on the same instance
        // returns it without wiring listeners again or starting another load.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.libgame_fragment_main_game, container, false);
            mTitleBar = (WidgetTitleBar) mRootView.findViewById(R.id.title);
            mMainFilter = mRootView.findViewById(R.id.main_filter);
            mZhuangtai = (TextView) mMainFilter.findViewById(R.id.tv_menu_zhuangtai);
            mLeixing = (TextView) mMainFilter.findViewById(R.id.tv_menu_leixing);
            mRenqi = (TextView) mMainFilter.findViewById(R.id.tv_menu_renqi);
            mMainFilter.setOnClickListener(this);
            mNodataHint = (ImageView) mRootView.findViewById(R.id.no_data);
            mSelectedCity = LocationHelper.getSelectCity(getActivity());
            // City selection opens only when no named city is stored; hasPopUp is static, so this
            // happens at most once per process, even across new fragment instances.
            if ((mSelectedCity == null || TextUtils.isEmpty(mSelectedCity.name)) && !hasPopUp) {
                startActivityForResult(new Intent(getActivity(), CitySelectionActivity.class), REQUEST_CODE_SELECT_CITY);
                hasPopUp = true;
            }
            updateTitleBar();
            initListView(mRootView);
        }
        return mRootView;
    }

    /**
     * 初始化下拉刷新列表
     */
    private void initListView(View rootView) {
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when mListView is at its top; the check uses the list
                // rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The first-page load starts 200 ms after the header begins refreshing, and
                // loadMatches ends the refresh through refreshComplete.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMatches(false);
                    }
                }, 200);
            }
        });

        mListView = (ListView) rootView.findViewById(R.id.load_more_small_image_list_view);
        // Added before setAdapter because older ListView versions reject headers added after an
        // adapter is set; the header shifts item positions by one, which GameItemClick accounts
        // for.
        initListHeadView();//advertisement

        mAdapter = new GameListAdapter(getActivity(), mMatchList);
        mListView.setAdapter(mAdapter);

        mLoadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.useDefaultFooter();
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setShowLoadingForFirstPage(true);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mPtrFrameLayout.refreshComplete();//去掉下拉刷新
                // Appends the next page to mMatchList instead of clearing it.
                loadMatches(true);
            }
        });
        mListView.setOnItemClickListener(new GameItemClick());
        mNodataHint.setVisibility(View.GONE);
        // First load: autoRefresh triggers onRefreshBegin above, so the list starts loading about
        // 150 plus 200 ms after setup.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * 初始化首页头部， 添加搜索
     */
    private void initListHeadView() {
        View listHeader = View.inflate(getActivity(), R.layout.libgame_listheader_main_header, null);
        mListView.addHeaderView(listHeader);
        mSearchView = (SearchView) listHeader.findViewById(R.id.search_view);
        mSearchView.setBackgroundColor(getResources().getColor(R.color.libcom_background_gray_e9eef2_color));
        mSearchView.setOnSearchListener(this);
        mSearchView.setOnCancelListener(this);
        mSearchView.setSearchHintText("赛事名称");
        mSearchView.setVisibility(View.VISIBLE);
        mAdView = (ADViewPage) listHeader.findViewById(R.id.adview);
        mAdView.cacheLoaderListener = this;
        mAdView.setOnAdClickListener(new ADViewPage.OnAdClickListener() {
            @Override
            public void onAdClick(View v, int position) {
            }
        });
        mAdView.setVisibility(View.GONE);
        // Replaces the listener assigned above; the ad pager stays hidden until a cache load finds
        // that it has ads.
        mAdView.cacheLoaderListener = new ADViewPage.onCacheLoaderListener() {
            @Override
            public void onCacheLoader(int numToLoad) {
                if (mAdView.hasAD()) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Starts loading ads; the pager stays GONE until the listener sees hasAD.
        mAdView.onLoad();
        mListView.scrollTo(0, ScreenUtil.dip2px(getActivity(), 44));
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBar() {
        // Re-reads the stored city so changes from the selection screen or the broadcast show in
        // the title.
        mSelectedCity = LocationHelper.getSelectCity(getActivity());
        Drawable right = getResources().getDrawable(R.drawable.libcom_widget_arrow_down);
        // Sizes the down-arrow drawable from dp values converted to pixels; any exception is
        // ignored and the title is still set below.
        try {
            right.setBounds(0, ScreenUtil.dip2px(getActivity(), 2), ScreenUtil.dip2px
                    (getActivity(), 18), ScreenUtil.dip2px(getActivity(), 16));
        } catch (Exception e) {
        }
        // Falls back to the nationwide label when there is no named city.
        if (mSelectedCity != null && !TextUtils.isEmpty(mSelectedCity.name)) {
            mTitleBar.setTitle(mSelectedCity.name, null, null, right, null, this);
        } else {
            mTitleBar.setTitle("全国", null, null, right, null, this);
        }
        // Both buttons use this fragment as their listener, and onClick tells them apart by view
        // id.
        mTitleBar.setSubmit("发布比赛", this);
        mTitleBar.setCancel(R.drawable.libgame_btn_icon_wdss_, this);
    }

    @Override
    public void onClick(View view) {
        // The tapped view is disabled for a time through DisableViewUtil before its id is
        // dispatched.
        DisableViewUtil.disableViewForSeconds(view, 1000);
        if (view.getId() == R.id.titlebar_title_content) {
            // Opens city selection; the result arrives in onActivityResult.
            startActivityForResult(new Intent(getActivity(),CitySelectionActivity.class), REQUEST_CODE_SELECT_CITY);
            MobclickAgent.onEvent(getActivity(), "3005");
        } else if (view.getId() == R.id.titlebar_menu_text) {
            // Logged-out users go to login and return early, so the analytics event below is sent
            // only when the create screen opens.
            boolean logined = ((AppHelper) getActivity().getApplicationContext()).isLogined();
            if (logined) {
                RouterHelper.startCreateFastActivity(getActivity());

            } else {
                RouterHelper.startLogin(getActivity());
                return;
            }
            MobclickAgent.onEvent(getActivity(), "3004");
        } else if (view.getId() == R.id.main_filter) {
            MainGameFilterPopWindow pop = new MainGameFilterPopWindow(getActivity());
            // Dims the window to 60% opacity while the popup is open; PoponDismissListener
            // restores full opacity.
            backgroundAlpha(0.6f);
            // The popup starts from the current filter choices, and FilterSelected receives the
            // new ones.
            pop.initSelectState(mFilters);
            pop.setOnSelectedChangedListener(new FilterSelected());
            pop.setOnDismissListener(new PoponDismissListener());
            pop.showPopupWindow(mMainFilter);
            MobclickAgent.onEvent(getActivity(), "3006");
        } else if (view.getId() == R.id.titlebar_back) {
            // Same login gate as above: MyGamesActivity and its event need a logged-in user.
            boolean logined = ((AppHelper) getActivity().getApplicationContext()).isLogined();
            if (logined) {
                startActivity(new Intent(getActivity(), MyGamesActivity.class));
            } else {
                RouterHelper.startLogin(getActivity());
                return;
            }
            MobclickAgent.onEvent(getActivity(), "3003");
        }
    }

    /**
     * Changes the alpha of the whole host window, so it needs the fragment to be attached to an
     * activity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful city selection reloads; a cancelled pick leaves the title and the list
        // unchanged.
        if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            updateTitleBar();
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNodataHint.setVisibility(View.GONE);
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 150);
        }
    }

    @Override
    public void onSearch(String query) {
        MobclickAgent.onEvent(getActivity(), "3008");
        // Stored for loadMatches, which reads it when the posted refresh runs.
        mSearchValue = query;
        mNodataHint.setVisibility(View.GONE);
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    public void onCancel() {
        // Clearing the keywords stops the next request from filtering by name.
        mSearchValue = null;
        mNodataHint.setVisibility(View.GONE);
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Empty callback for the ad pager interface.
     */
    @Override
    public void onCacheLoader(int numLeave) {

    }

    private void loadMatches(final boolean isLoadMore) {
        // Delayed callbacks can run after detach, and then nothing is loaded; nothing is requested
        // offline either.
        if (getActivity() == null) return;
        if (NetUtil.isNetConnected(getActivity())) {
            if (!isLoadMore) {
                // A refresh clears the list before the request, so old matches disappear at once.
                mMatchList.clear();
                mLoadMoreListViewContainer.loadMoreFinish(true, false); // the emptied list asks for no next page meanwhile
            }
            mAdapter.notifyDataSetChanged();
            MatchesParams params = new MatchesParams();
            params.page = 1;
            if (isLoadMore) {
                // Page number comes from the items already loaded: with a limit of 20 and 40
                // items, page is 1 + 40/20 = 3.
                params.page = params.page + mMatchList.size() / params.limit; // 加载更多，请求下一页
            }
            params.keywords = mSearchValue;
            if (mFilters[0] == 1)//近期
                params.status = "recent";
            else if (mFilters[0] == 2)//已结束
                params.status = "over";
            else//全部
                params.status = "all";

            if (mFilters[1] == 1)//积分赛
                params.category = "credit";
            else if (mFilters[1] == 2)//砂板赛
                params.category = "sand";
            else if (mFilters[1] == 3)//高校赛
                params.category = "gaoxiao";
            else if (mFilters[1] == 4)//普通赛
                params.category = "regular";
            else
                params.category = "all";

            if (mFilters[2] == 1)//热门
                params.popularity = "focus";
            else
                params.popularity = "all";

            // Default city code, kept if the block below throws.
            params.city_code = "0";
            // The token is the MD5 of a fixed prefix plus the user id. If no city is stored,
            // reading its code throws after user_id and token are set, leaving city_code at "0".
            try {
                params.user_id = String.valueOf(((AppHelper) getActivity().getApplicationContext()).getLocalUserId());
                params.token = FileUtils.md5("happypingpang" + params.user_id);
                params.city_code = LocationHelper.getSelectCity(getActivity()).code;
            } catch (Exception e) {

            }

            GameAPIFactory.getGameAPISingleton().getMatches(params).enqueue(new Callback<CommonResponse<MatchesData>>() {
                @Override
                public void onResponse(Call<CommonResponse<MatchesData>> call, Response<CommonResponse<MatchesData>> response) {
                    try {
                        // Clears again for a refresh, so a reply always replaces the list rather
                        // than adding to it.
                        if (!isLoadMore) {
                            mMatchList.clear();
                        }
                        mMatchList.addAll(response.body().data.list);

                        // A full ok page keeps paging on, a shorter ok page ends it, and a not-ok
                        // response reports a load error; for example, if DEFAULT_LIMIT were 20, 20
                        // items keep paging and 7 stop it.
                        if (response.body().isOk(getContext()) && response.body().data.list.size() == MatchesParams.DEFAULT_LIMIT) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else if (response.body().isOk(getContext()) && response.body().data.list.size() < MatchesParams.DEFAULT_LIMIT) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreError(0, null);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    // Runs even after a caught exception, such as one from a missing body, so the
                    // refresh header always closes and the no-data image matches the list.
                    mPtrFrameLayout.refreshComplete();
                    mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onFailure(Call<CommonResponse<MatchesData>> call, Throwable t) {
                    // A failed request keeps whatever is already loaded, and the image shows only
                    // when the list is empty.
                    mPtrFrameLayout.refreshComplete();
                    mLoadMoreListViewContainer.loadMoreError(0, null);
                    mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Restores full window opacity when the filter popup closes.
     */
    class PoponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    class FilterSelected implements MainGameFilterPopWindow.OnSelectedChanged {
        @Override
        public void onSelectedChanged(int[] status) {
            // Adopts the popup's array as the filter state before the delayed refresh reads it.
            mFilters = status;
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNodataHint.setVisibility(View.GONE);
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 150);
            // All three labels turn blue after any selection, then show the chosen names using the
            // same index mapping as loadMatches.
            mZhuangtai.setTextColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
            mLeixing.setTextColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
            mRenqi.setTextColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
            if (mFilters[0] == 1)
                mZhuangtai.setText("近期");
            else if (mFilters[0] == 2)
                mZhuangtai.setText("已结束");
            else
                mZhuangtai.setText("全部");

            if (mFilters[1] == 1)
                mLeixing.setText("积分赛");
            else if (mFilters[1] == 2)
                mLeixing.setText("砂板赛");
            else if (mFilters[1] == 3)
                mLeixing.setText("高校赛");
            else if (mFilters[1] == 4)
                mLeixing.setText("普通赛");
            else
                mLeixing.setText("全部");

            if (mFilters[2] == 1)
                mRenqi.setText("热门");
            else
                mRenqi.setText("全部");
        }
    }

    class GameItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
            MobclickAgent.onEvent(getActivity(), "3007");
            // position 0 is the list header
            if (i - 1 >= 0 && i - 1 < mMatchList.size() && mMatchList.get(i - 1) != null) {
                MatchItemBean item = mMatchList.get(i - 1);
                // Items with prefix "mobile" open the fast-game screen through RouterHelper with
                // the id as text; others open GameDetailActivity with id and category extras.
                if (TextUtils.equals("mobile", item.prefix))
                    RouterHelper.startShowFastGameActivity(getActivity(), item.id + "", item.category);
                else {
                    Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                    intent.putExtra("game_id", item.id);
                    intent.putExtra("game_category", item.category);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Same reload path as a successful city selection, triggered by ACTION_LOCAITON_CHANGED.
     */
    private BroadcastReceiver mLoactionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleBar();
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNodataHint.setVisibility(View.GONE);
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 150);
        }
    };
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOCAITON_CHANGED);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach it.
        bManager.registerReceiver(mLoactionChangedReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        // Pairs with the registration in onActivityCreated, so the receiver stops refreshing views
        // once the fragment is destroyed.
        bManager.unregisterReceiver(mLoactionChangedReceiver);
        super.onDestroy();
    }
}
