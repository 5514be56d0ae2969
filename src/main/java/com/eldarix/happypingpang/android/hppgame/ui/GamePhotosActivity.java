/*
 * Shows a paged grid of photos for one game, whose id comes from the launching intent.
 * Pull-to-refresh reloads the first page, and scrolling to the end loads the next one. Both paths
 * go through loadPhotos, which appends to or replaces the shared mPhotos list that the adapter
 * reads. One enqueued callback updates the list, the footer state, the count label and the link to
 * the game's post screen. Each request ends by stopping the refresh indicator.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.GamePhotoAdapter;
import com.eldarix.happypingpang.android.hppgame.net.GameAPIFactory;
import com.eldarix.happypingpang.android.hppgame.net.request.GamePhotosParams;
import com.eldarix.happypingpang.android.hppgame.net.response.GamePhotosResp;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.loadmore.GridViewWithHeaderAndFooter;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreGridViewContainer;
import com.eldarix.happypingpang.android.libcom.loadmore.LoadMoreHandler;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GamePhotosActivity extends BaseActivity {

	public static final String INTENT_GAME_ID = "game_id";

	private WidgetTitleBar mTitleBar;

	private GridViewWithHeaderAndFooter mGridView;
	private GamePhotoAdapter mAdapter;
	/**
	 * Backing list owned by this activity and handed to the adapter by reference, so changes show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<String> mPhotos = new ArrayList<>();
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreGridViewContainer mLoadMoreContainer;
	private TextView mGoTie, mImageCount;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libgame_activity_game_photos);

		mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
		mTitleBar.setCancel(this);
		mTitleBar.setTitle("照片集");

		initGridView();
		mGoTie = (TextView) findViewById(R.id.gotie);
		mImageCount = (TextView) findViewById(R.id.image_count);
		loadPhotos(false);
	}

	private void initGridView() {
		mAdapter = new GamePhotoAdapter(this, mPhotos);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
		// Keeps the refresh header visible for at least one second, even when the response is
		// faster.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the grid is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull always reloads from page 1 and replaces the list.
				loadPhotos(false);
			}
		});

		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Blank 15dp header row that spaces the first grid row from the top.
		View headerView = new View(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ScreenUtil.dip2px(this, 15)));
		mGridView.addHeaderView(headerView);

		mLoadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
		mLoadMoreContainer.useDefaultFooter();
		// Shows the loading footer for the first page too, not only for later pages.
		mLoadMoreContainer.setShowLoadingForFirstPage(true);

		mGridView.setAdapter(mAdapter);

		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Stops any pull-to-refresh animation before the next page is requested.
				mPtrFrameLayout.refreshComplete();
				loadPhotos(true);
			}
		});

		// The delay lets the layout finish before autoRefresh fires onRefreshBegin, which loads
		// page 1.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 150);
	}

	private void loadPhotos(final boolean isLoadMore) {
		// When offline, both indicators are stopped and an error is shown without making a
		// request.
		if (!NetUtil.isNetConnected(getApplicationContext())) {
			mPtrFrameLayout.refreshComplete();
			mLoadMoreContainer.loadMoreError(0, null);
			return;
		}
		GamePhotosParams params = new GamePhotosParams();
		params.page = 1;
		// The next page is derived from how many items are loaded. For example, with 40 photos and
		// a limit of 20, page becomes 1 + 40/20 = 3.
		if (isLoadMore) params.page += mPhotos.size() / params.limit;
		params.game_id = getIntent().getStringExtra(INTENT_GAME_ID);
		try {
			// The token is an MD5 of a fixed prefix plus the user id. If either step throws, the
			// fields keep whatever the params object already held.
			params.user_id = String.valueOf(((AppHelper) getApplicationContext()).getLocalUserId());
			params.token = FileUtils.md5("happypingpang" + params.user_id);
		} catch (Exception e) {
		}
		GameAPIFactory.getGameAPISingleton().getGamePhotos(params).enqueue(new Callback<GamePhotosResp>() {
			@Override
			public void onResponse(Call<GamePhotosResp> call, Response<GamePhotosResp> response) {
				try {
					// A refresh replaces the list, while a load-more appends to it.
					if (!isLoadMore) mPhotos.clear();
					if (response.body() != null && response.body().data != null && response.body().data.detail != null) {
						for (String photo : response.body().data.detail) {
							// Copying stops at the first null, empty or "null" entry, so later
							// entries in that page are dropped.
							if (photo == null || TextUtils.isEmpty(photo) || TextUtils.equals(photo.toLowerCase(), "null"))
								break;
							mPhotos.add(ForumImageUtil.getForumFullUrl(photo));
						}
						mAdapter.setTotal(response.body().data.count);
					}
					// A full page means more may follow. A non-empty msg is shown as an error. A
					// short page marks the list as finished. Each outcome other than a full page
					// turns auto-load off.
					if (response.body().data.detail.size() == GamePhotosParams.DEFAULT_LIMIT) {
						mLoadMoreContainer.loadMoreFinish(false, true);
					} else if (
						!TextUtils.isEmpty(response.body().msg)
						) {
						mLoadMoreContainer.setAutoLoadMore(false);
						mLoadMoreContainer.loadMoreError(0, null);
					} else if (response.body().data.detail.size() < GamePhotosParams.DEFAULT_LIMIT) {
						mLoadMoreContainer.setAutoLoadMore(false);
						mLoadMoreContainer.loadMoreFinish(false, false);
					} else {
						mLoadMoreContainer.setAutoLoadMore(false);
						mLoadMoreContainer.loadMoreError(0, null);
					}
					mAdapter.notifyDataSetChanged();
					// The label shows the server's total count, not the number of photos loaded.
					mImageCount.setText("" + response.body().data.count);
					mGoTie.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the post screen for the same game id the photos were loaded
							// for.
							RouterHelper.startGameTieActivity(GamePhotosActivity.this, getIntent().getStringExtra(INTENT_GAME_ID));
						}
					});
				} catch (Exception e) {
					// Any exception while handling the response, such as a missing body, is shown
					// as a load-more error.
					mLoadMoreContainer.loadMoreError(0, null);
				}
				// Runs after both success and the catch, so the refresh header is always released.
				mPtrFrameLayout.refreshComplete();
			}

			@Override
			public void onFailure(Call<GamePhotosResp> call, Throwable t) {
				mPtrFrameLayout.refreshComplete();
				mLoadMoreContainer.loadMoreError(0, null);
			}
		});
	}
}
