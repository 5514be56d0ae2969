/*
 * Holds paging state: a load state, three action codes, a page size of 20, a page number and a
 * no-more flag.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

public class LoadHelper {
	
	private int mLoadState;
	private static final int ACTION_LOAD = 1000;
	private static final int ACTION_REFRESH = 1001;
	private static final int ACTION_SEARCH = 1002;
	
	private int mCountPerPage = 20;
	private int mPageNumber;
	
	private boolean mHasShowNoMore;
}
