/*
 * Contract for a list wrapper that drives paging. It calls its LoadMoreHandler when more data is
 * wanted, and the handler reports back through loadMoreFinish or loadMoreError, whose parameters
 * mirror onLoadFinish and onLoadError in LoadMoreUIHandler.
 */
package com.eldarix.happypingpang.android.libcom.loadmore;

import android.view.View;
import android.widget.AbsListView;

/**
 * Container of the load more view; supply api for UI handler and load more task to invoke a loadMore task.
 *
 */
public interface LoadMoreContainer {

	/**
	 * set auto load more
	 * @param enable
	 */
	public void setAutoLoadMore(boolean enable);

	public void setShowLoadingForFirstPage(boolean showLoading);
	
	public void setLoadMoreView(View loadMoreView);

	public void setLoadMoreUIHandler(LoadMoreUIHandler handler);

	public void setLoadMoreHandler(LoadMoreHandler handler);

	public void loadMoreFinish(boolean emptyResult, boolean hasMore);
	
	public void loadMoreError(int errorCode, String errorMessage);
	
	/**
	 * this method is same as {@link android.widget.AbsListView#setOnScrollListener}, with this, you needn't use {@link android.widget.AbsListView#setOnScrollListener} of your list view
	 * @param onScrollListener
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

}
