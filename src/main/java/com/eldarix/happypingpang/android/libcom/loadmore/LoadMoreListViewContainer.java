package com.eldarix.happypingpang.android.libcom.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Load-more container around a ListView; the footer is a list footer view.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {
    private boolean mFooterAdded = false;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooter(View view) {
        if (!mFooterAdded) {
            ((ListView) mAbsListView).addFooterView(view);
            mFooterAdded = true;
        }
    }

    /** Takes the footer away from the list; useDefaultFooter puts it back. */
    public void removeFooter() {
        if (mFooterView != null && mFooterAdded) {
            ((ListView) mAbsListView).removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }
}
