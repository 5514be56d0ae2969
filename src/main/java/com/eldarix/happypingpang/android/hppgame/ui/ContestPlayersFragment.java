/*
 * Lists a contest's enrolled players, decoding the same response into team, double or single beans
 * depending on the contest mode. Nothing loads on its own: onStart(mode), called through the
 * OnStartLoader interface, records the mode and fetches the full list. The search header then
 * reloads with keywords, or without them on cancel. The view must be created before onStart runs,
 * because the response handler sets the adapter on the list view. Each load replaces the adapter
 * and dismisses the host's progress dialog when the host is a BaseActivity.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.ContestPlayerAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerDoubleBean;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerSingleBean;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerTeamBean;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.EnrollMemberslParams;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.SearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestPlayersFragment extends Fragment implements ContestActivity.OnStartLoader, SearchView.OnSearchListener, SearchView.OnCancelListener {

    /**
     * A load fills only the list that matches mMode; the other lists keep their earlier contents
     * until onSearch clears them.
     */
    private ArrayList<PlayerTeamBean> teamList;
    private ArrayList<PlayerDoubleBean> doubleList;
    private ArrayList<PlayerSingleBean> singleList;

    /**
     * Defaults to single until onStart supplies the mode. Any value other than team or double is
     * decoded as singles.
     */
    private String mMode = "single";
    private ContestPlayerAdapter mAdapter;
    private ListView mListVIew;
    private SearchView mSearchView;

    @Override
    public void onStart(String mode) {
        this.mMode = mode;
        // Passing null leaves out the keywords param, so every member is fetched.
        loadMembers(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.libgame_fragment_contest_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListVIew = (ListView) view.findViewById(R.id.load_more_small_image_list_view);
        initListHeadView();
    }

    private void initListHeadView() {
        // The search view sits in a list header, so it scrolls with the rows.
        View head = View.inflate(getActivity(), R.layout.libgame_listheader_main_header, null);
        mListVIew.addHeaderView(head);
        mSearchView = (SearchView) head.findViewById(R.id.search_view);
        mSearchView.setBackgroundColor(getResources().getColor(R.color.libcom_background_gray_e9eef2_color));
        mSearchView.setOnSearchListener(this);
        mSearchView.setOnCancelListener(this);
        mSearchView.setSearchHintText("人员/队伍名称");
        mSearchView.setVisibility(View.VISIBLE);

        //隐藏searchInput
        mListVIew.scrollTo(0, ScreenUtil.dip2px(getActivity(), 44));
    }

    /**
     * Shared by onStart, onSearch and onCancel. When offline, it only dismisses any progress
     * dialog onSearch may have shown, then returns.
     */
    private void loadMembers(String keywords) {
        if (getActivity() == null) {
            return;
        }
        if (!NetUtil.isNetConnected(getActivity().getApplicationContext())) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity)getActivity()).dismissProgressDialog();
            }
            return;
        }
        EnrollMemberslParams params = new EnrollMemberslParams();
        params.game_id = getActivity().getIntent().getStringExtra("game_id");
        params.contest_id = getActivity().getIntent().getStringExtra("contest_id");
        // Same token scheme as the contest request: the MD5 of a fixed prefix plus the user id,
        // with the fields left unset if either step throws.
        try {
            params.user_id = String.valueOf(((AppHelper)getActivity().getApplicationContext()).getLocalUserId());
            params.token = FileUtils.md5("TOKEN_SALT" + params.user_id);
        } catch (Exception e) {

        }
        // Empty or null keywords leave the field unset, so a cleared search behaves like a full
        // load.
        if (!TextUtils.isEmpty(keywords)) {
            params.keywords = keywords;
        }
        Call<CommonResponse> call = GameAPIFactory.getGameAPISingleton().getEnrollMembers(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, final Response<CommonResponse> response) {
                try {
                    // Call<CommonResponse> is raw, so Gson leaves data as generic maps and lists.
                    // The body is turned back into JSON and parsed again with a TypeToken for the
                    // mode's bean type; in team mode, for example, data becomes
                    // ArrayList<PlayerTeamBean>.
                    Gson gson = new Gson();
                    String asJson = gson.toJson(response.body());
                    Type listType;
                    CommonResponse commonResponse;
                    if (mMode.equals("team")) {
                        listType = new TypeToken<CommonResponse<ArrayList<PlayerTeamBean>>>() {}.getType();
                        commonResponse = new Gson().fromJson(asJson, listType);
                        teamList = (ArrayList<PlayerTeamBean>)commonResponse.data;
                        // Null data still gets an empty adapter, so old rows disappear, and a
                        // not-found toast is shown.
                        if (commonResponse.data == null) {
                            teamList = new ArrayList<PlayerTeamBean>();
                            Toast.makeText(getActivity(), "没有找到参赛人员", Toast.LENGTH_SHORT).show();
                        }
                        mAdapter = new ContestPlayerAdapter(getActivity(), teamList, mMode);
                        mListVIew.setAdapter(mAdapter);
                    } else if (mMode.equals("double")) {
                        listType = new TypeToken<CommonResponse<ArrayList<PlayerDoubleBean>>>() {}.getType();
                        commonResponse = new Gson().fromJson(asJson, listType);
                        doubleList = (ArrayList<PlayerDoubleBean>)commonResponse.data;
                        if (commonResponse.data == null) {
                            doubleList = new ArrayList<PlayerDoubleBean>();
                            Toast.makeText(getActivity(), "没有找到参赛人员", Toast.LENGTH_SHORT).show();
                        }
                        mAdapter = new ContestPlayerAdapter(getActivity(), doubleList, mMode);
                        mListVIew.setAdapter(mAdapter);
                    } else {
                        listType = new TypeToken<CommonResponse<ArrayList<PlayerSingleBean>>>() {}.getType();
                        commonResponse = new Gson().fromJson(asJson, listType);
                        singleList = (ArrayList<PlayerSingleBean>)commonResponse.data;
                        if (commonResponse.data == null) {
                            singleList = new ArrayList<PlayerSingleBean>();
                            Toast.makeText(getActivity(), "没有找到参赛人员", Toast.LENGTH_SHORT).show();
                        }
                        mAdapter = new ContestPlayerAdapter(getActivity(), singleList, mMode);
                        mListVIew.setAdapter(mAdapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The dialog is dismissed whether decoding succeeded or threw.
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                t.getMessage();
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Clears every cached list and notifies the old adapter, so the list empties at once while the
     * filtered request runs.
     */
    @Override
    public void onSearch(String keywords) {
        if (teamList != null) {
            teamList.clear();
        }
        if (doubleList != null) {
            doubleList.clear();
        }
        if (singleList != null) {
            singleList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        ((BaseActivity)getActivity()).showProgressDialog();
        loadMembers(keywords);
    }

    @Override
    public void onCancel() {
        // Cancelling reloads the unfiltered list for the current mode.
        loadMembers(null);
    }


}
