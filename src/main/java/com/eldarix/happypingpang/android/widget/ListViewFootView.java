/*
 * Footer for a pull-to-refresh list: it inflates its layout into itself and, through setEmpty,
 * shows exactly one of two rows, the empty row or the more row.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.android.R;

/**
 * 下拉刷新列表的底部视图，显示“更多”或“空”状态
 */
public class ListViewFootView extends LinearLayout {

    private LinearLayout moreLinearLayout;
    private LinearLayout emptyLinearLayout;

    public ListViewFootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ListViewFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewFootView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor ends here, so both row references are set before setEmpty can run; if the
     * layout lacked either id, findViewById would leave that field null.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_pulltorefresh_listview_foot_view, this);
        moreLinearLayout = (LinearLayout) findViewById(R.id.widget_pulltorefresh_listview_more_linear);
        emptyLinearLayout = (LinearLayout) findViewById(R.id.widget_pulltorefresh_listview_empty_linear);
    }

    /**
     * After each call exactly one row is visible; until the first call both rows keep the
     * visibility the layout gives them.
     */
    public void setEmpty(boolean empty) {
        if (empty) {
            emptyLinearLayout.setVisibility(VISIBLE);
            moreLinearLayout.setVisibility(GONE);
        } else {
            emptyLinearLayout.setVisibility(GONE);
            moreLinearLayout.setVisibility(VISIBLE);
        }
    }
}
