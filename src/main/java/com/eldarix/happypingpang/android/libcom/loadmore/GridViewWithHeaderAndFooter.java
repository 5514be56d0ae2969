package com.eldarix.happypingpang.android.libcom.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above the items and footer views below them, each spanning a whole
 * row. The grid sees one adapter in which every header or footer takes a full row: its first cell
 * holds the view stretched to the grid width and the other cells are empty. The last row of items
 * is filled up with empty cells. Positions given to listeners count these cells too.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final ArrayList<View> mHeaders = new ArrayList<View>();
    private final ArrayList<View> mFooters = new ArrayList<View>();
    private WrapAdapter mWrapAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeaders.add(wrap(view));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    void addFooterView(View view) {
        mFooters.add(wrap(view));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    private View wrap(View view) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Measures itself to the full inner width of the grid, whatever the column width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the cell before it in the row, so that every cell of a row has one
     * height (the grid places the next row under the last cell of a row).
     */
    private static class EmptyCell extends View {
        EmptyCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                int index = group.indexOfChild(this);
                if (index > 0) {
                    height = group.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class WrapAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        WrapAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        /** Items plus the empty cells that fill up their last row. */
        private int itemCells() {
            int count = mAdapter.getCount();
            int cols = columns();
            return (count + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + mFooters.size() * columns();
        }

        /** Index into the wrapped adapter, or -1 for a header, footer or empty cell. */
        private int itemIndex(int position) {
            int index = position - headerCells();
            return index >= 0 && index < mAdapter.getCount() ? index : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && mAdapter.isEnabled(index);
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        /** Headers, footers and empty cells are never recycled. */
        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItemViewType(index) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            if (index >= 0) {
                return mAdapter.getView(index, convertView, parent);
            }
            int cols = columns();
            int header = position / cols;
            int footer = (position - headerCells() - itemCells()) / cols;
            if (position % cols == 0) {
                if (header < mHeaders.size()) {
                    return mHeaders.get(header);
                }
                if (position >= headerCells() + itemCells() && footer < mFooters.size()) {
                    return mFooters.get(footer);
                }
            }
            return new EmptyCell(parent.getContext());
        }
    }
}
