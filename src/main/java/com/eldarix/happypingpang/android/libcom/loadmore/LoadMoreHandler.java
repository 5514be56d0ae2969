package com.eldarix.happypingpang.android.libcom.loadmore;

/**
 * handler for load more
 *
 */
public interface LoadMoreHandler {
	/**
	 * called when more data should be loaded; report the result through
	 * {@link LoadMoreContainer#loadMoreFinish(boolean, boolean)} or
	 * {@link LoadMoreContainer#loadMoreError(int, String)}
	 *
	 * @param frame
	 */
	public void onLoadMore(LoadMoreContainer frame);
}
