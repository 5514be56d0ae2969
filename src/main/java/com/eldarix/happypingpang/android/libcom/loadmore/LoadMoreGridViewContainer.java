package com.eldarix.happypingpang.android.libcom.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Load-more container around a GridViewWithHeaderAndFooter; the footer spans a whole row.
 */
public class LoadMoreGridViewContainer extends LoadMoreContainerBase {
    private boolean mFooterAdded = false;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooter(View view) {
        if (!mFooterAdded) {
            ((GridViewWithHeaderAndFooter) mAbsListView).addFooterView(view);
            mFooterAdded = true;
        }
    }

}
