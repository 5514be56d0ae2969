package com.eldarix.happypingpang.android.libcom.loadmore;

/**
 * load more ui handler
 *
 */
public interface LoadMoreUIHandler {
	
	/**
	 * when is loading
	 * @param frame
	 */
	public void onLoading(LoadMoreContainer frame);
	
	/**
	 * when is loading was completed
	 * @param frame
	 * @param emptyResult
	 * @param hasMore
	 */
	public void onLoadFinish(LoadMoreContainer frame, boolean emptyResult, boolean hasMore);

	/**
	 * waiting for the user actively trigger the load more
	 * @param frame
	 */
	public void onWaitToLoadMore(LoadMoreContainer frame);
	
	/**
	 * failed when is loading
	 * @param frame
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onLoadError(LoadMoreContainer frame, int errorCode, String errorMessage);
}
