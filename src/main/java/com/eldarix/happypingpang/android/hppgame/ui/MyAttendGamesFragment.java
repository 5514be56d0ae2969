/*
 * Shows the matches the local user has entered as a pull-to-refresh list that loads more pages on
 * its own, and handles the per-contest actions its adapter reports back. A refresh, including the
 * automatic first one, clears mMatchList and calls loadData. loadData works out the next page from
 * the current list size, fetches the enrolled games and appends them. Reaching the end of the list
 * calls loadData again for the following page. The adapter holds the same mMatchList, so every
 * change to it is followed by notifyDataSetChanged. Cancelling a single entry is confirmed in a
 * dialog and sent by cancelEnroll, and on success the list reloads from page one.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.MyAttendedGamesAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.MyAttendedMatchBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollCancelParams;
import com.eldarix.happypingpang.android.hppgame.net.request.MyGamesParams;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreListViewContainer;
import com.eldarix.happypingpang.android.libcom.net.BaseOldResponse;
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

/**
 * Serves as the adapter's click listener; the callbacks below use the position they receive as an
 * index into mMatchList.
 */
public class MyAttendGamesFragment extends Fragment implements MyAttendedGamesAdapter.OnSaixiangClickListener {

    private MyAttendedGamesAdapter mAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Shared by reference with mAdapter. It grows one page at a time and is cleared only right
     * before a reload from page one.
     */
    private ArrayList<MyAttendedMatchBean> mMatchList = new ArrayList<>();
    private ImageView mNodataHint;
    /**
     * Kept in a field so that the dialog's own listener callbacks can dismiss it.
     */
    private ApplyHintDialogFragment mCancelHintDialog;
    /**
     * Request codes compared in onActivityResult; REQUEST_CODE_TEAMLIST is also passed, as a
     * string, when the team enrolled list screen is opened.
     */
    private int REQUEST_CODE_SHUANGDA = 10001;
    private int REQUEST_CODE_TEAMLIST = 10002;
    private int REQUEST_CODE_TEAMAPPLY = 10003;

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
        // The refresh header stays visible for at least 1000 ms. With pull-to-refresh off, the
        // refresh starts when the finger is released, not as soon as the pull passes the
        // threshold.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when mListView itself can be pulled down, that is when
                // it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After 200 ms the list is cleared, so loadData computes page 1 and the reload
                // replaces the old items instead of adding to them.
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

        // The adapter gets this fragment as its listener, so taps on contest buttons inside a row
        // come back to the callbacks below.
        mAdapter = new MyAttendedGamesAdapter(getActivity(), mMatchList, this);
        mListView.setAdapter(mAdapter);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.useDefaultFooter();
        // Auto load-more starts on. loadData turns it off once a page comes back shorter than
        // DEFAULT_LIMIT, or with an error.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.setShowLoadingForFirstPage(true);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Any refresh still running is closed before the next page is requested, so the
                // header and the footer are not both loading at once.
                mPtrFrameLayout.refreshComplete();
                loadData();
            }
        });

        // The empty-data image stays hidden until a response shows the list is empty.
        mNodataHint.setVisibility(View.GONE);
        // 150 ms after setup the header refreshes on its own, animated in, which runs
        // onRefreshBegin and so triggers the first load.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Requests the page after those already in mMatchList and appends the result. Callers clear
     * the list first to start again from page one. Without an attached activity or a network
     * connection, no request is sent.
     */
    private void loadData() {
        if (getActivity() != null && NetUtil.isNetConnected(getActivity().getApplicationContext())) {
            // Notifying before the request lets the list show a just-cleared mMatchList as empty
            // while the call runs.
            mAdapter.notifyDataSetChanged();
            MyGamesParams params = new MyGamesParams();
            // next page index follows from the number of items already loaded
            params.page = 1;
            // Integer division. For example, if limit were 10 and 25 items were loaded, page = 1 +
            // 25 / 10 = 3; with nothing loaded it stays 1.
            params.page += mMatchList.size() / params.limit;

            try {
                // The user id is read from the application object cast to AppHelper, and the token
                // is the MD5 of a fixed prefix followed by that id. If either step throws, both
                // fields keep what MyGamesParams gave them and the request is still sent.
                params.user_id = String.valueOf(((AppHelper) getActivity().getApplicationContext())
                        .getLocalUserId());
                params.token = FileUtils.md5("<TOKEN_SALT>" + params.user_id);
            } catch (Exception e) {
            }
            GameAPIFactory.getGameAPISingleton().getEnrolledGames(params.user_id, params)
                    .enqueue(new Callback<CommonResponse<ArrayList<MyAttendedMatchBean>>>() {
                        @Override
                        public void onResponse(Call<CommonResponse<ArrayList<MyAttendedMatchBean>>> call,
                                               Response<CommonResponse<ArrayList<MyAttendedMatchBean>>>
                                                       response) {
                            try {
                                // Items are appended before their contests are tagged. mMatchList
                                // holds these same objects, so the tagging below still reaches
                                // them.
                                mMatchList.addAll(response.body().data);
                                for(MyAttendedMatchBean matchbean : response.body().data){
                                    for(MyAttendedMatchBean.Contest contest : matchbean.contests){
                                        // Each contest copies its match's category;
                                        // onVsListClicked later passes it on as
                                        // contest.gameCategory.
                                        contest.gameCategory = matchbean.category;
                                    }
                                }
                                // A page of exactly DEFAULT_LIMIT items means more may follow, so
                                // load-more stays on. Otherwise a non-empty msg is reported as an
                                // error, a shorter page ends paging, and a longer page is also
                                // reported as an error. Every branch but the first turns auto
                                // load-more off. For example, with a limit of 10, a page of 10
                                // keeps paging and a page of 4 ends it.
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

                            // This runs after every response, parsed or not, so the header always
                            // closes and the empty image matches the list.
                            mPtrFrameLayout.refreshComplete();
                            mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<ArrayList<MyAttendedMatchBean>>> call, Throwable t) {
                            // A transport failure leaves mMatchList as it was, so the image
                            // appears only if nothing had been loaded before.
                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreError(0, null);
                            mNodataHint.setVisibility(mMatchList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // Offline, the list is redrawn and the refresh is closed, but the load-more footer is
            // left as it was.
            mAdapter.notifyDataSetChanged();
            mPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onCancelClicked(int position, final MyAttendedMatchBean.Contest contest) {
        if("team".equals(contest.mode)){
            RouterHelper.startTeamEnrolledListActivity(getActivity(),
                    String.valueOf(contest.id), contest.name, contest.gender,String.valueOf
                            (REQUEST_CODE_TEAMLIST));
        }else{
            mCancelHintDialog = new ApplyHintDialogFragment();
            // The hint asks whether the user is sure they want to cancel the registration,
            // followed by the contest name.
            mCancelHintDialog.setHint("您确定要取消报名：" + contest.name+"?");
            mCancelHintDialog.setDialogListener(new ApplyHintDialogFragment
                    .ApplyHintListener() {
                @Override
                public void onSubmit() {
                    mCancelHintDialog.dismiss();
                    // A team id of 0 tells cancelEnroll that there is no team, so params.teamId is
                    // left unset.
                    cancelEnroll(contest.id,0);
                }

                @Override
                public void onCancel() {
                    mCancelHintDialog.dismiss();
                }
            });
            // The host activity is cast to BaseActivity to reach its support fragment manager, so
            // it must be a BaseActivity.
            mCancelHintDialog.show(((BaseActivity) getActivity())
                    .getSupportFragmentManager(), "cancelHintDialog");
        }

    }

    @Override
    public void onVsListClicked(int position, MyAttendedMatchBean.Contest contest) {
        // The contest's id, name, mode, scheme and copied gameCategory are passed to the VS list
        // screen.
        RouterHelper.startContestVSListActivity(getActivity(),String.valueOf(contest.id), contest.name, contest
                .mode,contest.scheme, contest.gameCategory);
    }

    @Override
    public void onMyVsListClicked(int position, MyAttendedMatchBean.Contest contest) {
        // The match name is looked up by position in mMatchList, while the id, name and mode come
        // from the tapped contest.
        RouterHelper.startMyContestVSListActivity(getActivity(),
                mMatchList.get(position).name,String.valueOf(contest.id),
                contest.name, contest.mode);

    }

    @Override
    public void onShowResult(int position, MyAttendedMatchBean.Contest contest) {
        // Opens ContestActivity in result mode with the contest id as a string and the id of the
        // match at position.
        Intent intent = new Intent(getActivity(), ContestActivity.class);
        intent.putExtra("contest_id", String.valueOf(contest.id));
        intent.putExtra("game_id", mMatchList.get(position).id);
        intent.putExtra("show_result",true);
        startActivity(intent);
    }


    /**
     * Sends a cancellation for contestId, adding teamId only when it is not 0. If the fragment has
     * no activity or the device is offline, nothing is sent and no progress dialog appears.
     */
    private void cancelEnroll(int contestId, int teamId) {
        if (getActivity() != null && NetUtil.isNetConnected(getContext().getApplicationContext())) {
            ((BaseActivity) getActivity()).showProgressDialog();
            EnrollCancelParams params = new EnrollCancelParams();
            params.contestId = contestId;
            try {
                // If reading the user id throws, userId keeps its default value and the request is
                // still sent.
                params.userId = ((AppHelper) getContext().getApplicationContext()).getLocalUserId();
            } catch (Exception e) {
            }
            if (teamId != 0) {
                params.teamId = teamId;
            }

            GameAPIFactory.getGameAPISingleton().cancellApply(params).enqueue(new Callback<BaseOldResponse>() {
                @Override
                public void onResponse(Call<BaseOldResponse> call, Response<BaseOldResponse> response) {
                    // The fragment may have been detached while the call ran; in that case no
                    // toast or dialog is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    // On success it shows a "cancelled" toast, clears mMatchList and reloads from
                    // page one, so the cancelled entry disappears. Otherwise it shows the server's
                    // message, or a "cancel failed" toast if there is no message.
                    if (response != null && response.body() != null && response.body().result) {
                        Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
                        mMatchList.clear();
                        loadData();
                    } else if (response != null && response.body() != null && !TextUtils.isEmpty(response.body()
                            .message)) {
                        Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
                    }
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<BaseOldResponse> call, Throwable t) {
                    t.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    // Any transport failure is shown as a prompt to check the network, and the
                    // progress dialog is dismissed.
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }
            });
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the team list and team apply codes are only logged with both codes; nothing
        // here reloads the list.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHUANGDA) {

        } else if (requestCode == REQUEST_CODE_TEAMAPPLY || requestCode ==
                REQUEST_CODE_TEAMLIST) {
            Log.i("------", "resultcode:" + resultCode + "requestCode:" + requestCode);
        }
    }

}
