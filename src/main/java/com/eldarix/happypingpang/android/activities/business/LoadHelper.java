package com.eldarix.happypingpang.android.activities.business;

/**
 * Holds paging state fields, action constants and a page size of 20, and has no methods.
 */
public class LoadHelper {

    private int mPageNumber;
    private int mLoadState;
    private boolean mHasShowNoMore;

    private static final int ACTION_LOAD = 1000;
    private static final int ACTION_REFRESH = 1001;
    private static final int ACTION_SEARCH = 1002;

    private int mCountPerPage = 20;

}
