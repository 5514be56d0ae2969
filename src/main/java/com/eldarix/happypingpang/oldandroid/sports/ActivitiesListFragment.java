/*
 * Shows a paged list of activities in a pull-to-refresh list. It loads page 1 on creation, on pull
 * or on a condition change, and appends the next page when the user scrolls to the end. Four
 * fields hold the paging state: mPageNumber, isLoadMore (append or replace), isEmpty (no more
 * pages) and isLoading (a request in flight). buildRequest turns that state into a search request.
 * loadData sends the request through Load and merges the parsed reply into actList, which backs
 * the adapter. Item clicks and the create button first pass a login check.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.SportXSearchRequest;
import com.eldarix.happypingpang.oldandroid.sports.api.SportsResponse;
import com.eldarix.happypingpang.oldandroid.sports.bean.ActivitySummaryBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 活动列表页
 */
public class ActivitiesListFragment extends TabFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		RTPullListView.OnRefreshListener, AbsListView.OnScrollListener {

	// check if has been to the end of activity list
	private boolean mHasShowNoMore;
	// 活动列表
	private RTPullListView sportsListView;
	// all returned sports will be stored in this variable
	private ArrayList<ActivitySummaryBean> actList = new ArrayList<ActivitySummaryBean>();
	private ActivitiesListAdapter adapter;
	private int mPageNumber = 1;
	private boolean isLoadMore = false;
	private boolean isEmpty = false;
	// inner load
	private Load mLoad;
	// 选择活动状态的view
	private SportConditionView conditionView;
	private boolean isLoading = false;

	public ActivitiesListFragment() {
		super();
		setLocation(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sport_list_fragment, container,
				false);
		view.findViewById(R.id.create_sport).setOnClickListener(this);
		sportsListView = (RTPullListView) view.findViewById(R.id.sport_list);
		adapter = new ActivitiesListAdapter(getActivity(), actList);
		sportsListView.setAdapter(adapter);
		sportsListView.setonRefreshListener(this);
		sportsListView.setOnScrollListener(this);
		sportsListView.setOnItemClickListener(this);
		// 状态选择Bar
		conditionView = (SportConditionView) view
				.findViewById(R.id.sport_condition_bar);
		conditionView.setConditionVisiable(false);
		conditionView
				.setOnSportConditionListener(new SportConditionView.OnSportConditionListener() {

					@Override
					public void onSportCondition(CitySelectActivity.City city) {
						// A new condition resets paging to a fresh first page and clears the
						// no-more-pages flag.
						mPageNumber = 1;
						isLoadMore = false;
						isEmpty = false;
						loadData();
					}
				});
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		loadData();
		return view;
	}

	/**
	 * Subclasses override this to query something else. The base version asks for sports, using
	 * page mPageNumber when appending and page 1 otherwise.
	 */
	public JSONRequest buildRequest() {
		SportXSearchRequest request = new SportXSearchRequest();
		if (isLoadMore) {
			request.page = mPageNumber;
		} else {
			request.page = 1;
		}
		request.fields.sports = 1;
		request.sorts = null;
		// A city the user selected comes first. Otherwise the region comes from Utils.getCityCode
		// when HppActivity.latitude is not -1. With neither, the region field is left unset.
		if (LocationHelper.getSelectCity(getActivity()) != null) {
			request.fields.region = Long.valueOf(LocationHelper.getSelectCity(
					getActivity()).code);
		} else if (HppActivity.latitude != -1) {
			request.fields.region = Utils.getCityCode(getActivity());
		}
		return request;
	}

	@Override
	public void loadData() {
		isLoading = true;
		mLoad.load(buildRequest(), new ICallback() {

			@Override
			public void callback(boolean success, String arg1) {
				// The loading flag and the refresh indicator are reset on both success and
				// failure, before the reply is inspected.
				isLoading = false;
				sportsListView.onRefreshComplete();
				// A failed append undoes the page increment made in onScroll, so the next scroll
				// retries the same page.
				if (!success && isLoadMore) {
					mPageNumber--;
				}
				if (success) {
					SportsResponse response = null;
					try {
						Gson gson = new Gson();
						response = gson.fromJson(arg1.toString(),
								SportsResponse.class);
					} catch (Exception e) {
					}
					// A fresh load clears the old list even when the reply is empty or cannot be
					// parsed.
					if (!isLoadMore) {
						actList.clear();
						adapter.notifyDataSetChanged();
					}
					// A non-empty page is appended. An empty, missing or unparsable reply sets
					// isEmpty, which blocks further appends until a refresh or condition change
					// resets it.
					if (response != null && response.data != null
							&& response.data.size() > 0) {
						actList.addAll(response.data);
						adapter.notifyDataSetChanged();
					} else if (response != null && response.data != null
							&& response.data.size() < 10) { // 返回None，到达最后一页
						isEmpty = true;
					} else {
						isEmpty = true;
					}
				}
			}
		});
	}

	@Override
	public void onLcationClick() {
		Intent intent = new Intent(getActivity(), CitySelectActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View arg1, int index, long id) {
		// 未登录情况下点击item
		if (LoginHelper.checkLoginDialog(this)) {
			return;
		}
		Intent intent = new Intent(getActivity(), SportDetailActivity.class);
		// List positions are one ahead of actList indices, so position 1 opens actList[0].
		intent.putExtra("act_bean", actList.get(index - 1));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create_sport) {
			// 未登录情况下点击创建活动
			if (LoginHelper.checkLoginDialog(this)) {
				return;
			}
			startActivity(new Intent(getActivity(), SportNewActivity.class));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Skipped while the first row is at the top, so a list shorter than the screen does not
		// page by itself.
		if (firstVisibleItem == 0) {
			return;
		}
		// At the last row the next page is requested unless the end was reached or a load is
		// running. For example, page 2 becomes 3, and isLoadMore makes the reply append.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			if (!isEmpty && !isLoading) {
				isLoadMore = true;
				mPageNumber++;
				loadData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Pull to refresh
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh resets paging the same way a condition change does.
		mPageNumber = 1;
		isLoadMore = false;
		isEmpty = false;
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired in onResume and onPause, so the analytics library
		// times this page only while it is visible.
		MobclickAgent.onPageStart("ActivitiesListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivitiesListFragment");
	}
}
