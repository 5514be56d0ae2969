/*
 * Adds a pinned section header and a load-more callback to the pull-to-refresh list. The header is
 * drawn by hand rather than as a list row. onMeasure sizes it, while onLayout and every scroll
 * place it and call configureHeaderView, and dispatchDraw paints it while mHeaderViewVisible is
 * set. configureHeaderView asks the NewSectionListAdapter for the pinned state of the first data
 * position, moves the header to match, then decides whether it shows and fills in its text.
 * setAdapter must receive a NewSectionListAdapter before a header view triggers layout.
 */
package com.eldarix.happypingpang.oldandroid.widget.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;

import java.util.Map;

public class NewPinnedHeaderListView extends PullToRefreshListView {

	private static final String TAG = "PinnedHeaderListView";

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private boolean mHeaderViewVisible;
	private NewSectionListAdapter mAdapter;

    // 要顯示在HeaderView上的Title
    private TextView mTextView_HeaderTitle;

    private OnLoadMoreListener onLoadMoreListener;

	public NewPinnedHeaderListView(Context context) {
		super(context);
	}

	public NewPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Caches the title TextView and turns off fading edges. requestLayout then gets the new header
	 * measured.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		if (mHeaderView != null) {
            mTextView_HeaderTitle = (TextView) mHeaderView.findViewById(R.id.tv_section_title);
            setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setVisibility(int visibility) {
		// Hides or shows the inner list as well as the pull-to-refresh wrapper.
		this.getRefreshableView().setVisibility(visibility);
	    super.setVisibility(visibility);
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Casting here means any other adapter type throws ClassCastException.
		mAdapter = (NewSectionListAdapter) adapter;

		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mHeaderView != null) {
					// The header is reset to the top before configureHeaderView, which may shift
					// it for the pushed-up state. invalidate then lets dispatchDraw paint the new
					// position.
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
					configureHeaderView(getFistPosition());
					invalidate();
				}

                /* 判斷滑到最後一行了，就開始讀取下一頁 */
                if (firstVisibleItem != 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // This is reached when the last item is visible and the list is not at its
                    // top, so a list that fits on one screen does not trigger it. onScroll can
                    // fire repeatedly in that state, calling the listener each time.
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs. The sizes stored here are reused
			// by each later layout call.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFistPosition());
		}
	}

	/**
	 * position is a data position, as returned by getFistPosition. The switch mainly places the
	 * header, and visibility is decided afterwards from the first row.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}

        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getRefreshableView().getChildAt(0);
                if (null != firstView) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    // The header slides up with the first row's bottom edge. With header height 40
                    // and row bottom 25, y is -15 and the header spans -15 to 25. Once the bottom
                    // reaches 40 or more, the header sits at 0.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderViewVisible = true;
                }
                break;
            }
        }

		View view = getRefreshableView().getChildAt(0);

		if (view != null) {
			// 第一个View被卷上去之后，再显示HeaderView
			if (view.getTop() < 0) {
				mHeaderViewVisible = true;
			} else {
				mHeaderViewVisible = false;
			}

            // 顯示當前的Section title
            // 如果getFirstPosition - 1和position所表示的section不同，也要顯示上方的Section Title

            /* SectionSame:以下情況為section相同
              ||------------|
              ||   head     |
              ||------------|
              || content 1  |
              ||------------|
              || content 2  |
              ||------------|

              以下情況需要顯示標題
              ||------------|
              ||   head     |
              ||------------|
              || content 1  |
              ||------------|
              ||   head     |
              ||------------|
              || content 2  |
              ||------------|
            */
            // 如果當前位置是beforeFirstPosition開始的Section第一個，就不用再次顯示HeaderView了
            if (!mAdapter.isFirstPositoinInSection(position)) {
                mHeaderViewVisible = true;
            }

            if (mHeaderViewVisible) {
                // 取得當前要顯示的文字
                // 如果有Param就用Param的
                Map<Integer, String> mapParams = ((SectionListItem) mAdapter.getSourceAdapter().getItem(getFistPosition())).params;
                if (null == mapParams) { // 如果沒有Param，就直接顯示Title
                    String strTitle = mAdapter.getSectionName(getFistPosition());
                    mTextView_HeaderTitle.setText(strTitle);

                } else { // 如果有Param，就顯示Params
                    for (Map.Entry<Integer, String> entry : mapParams.entrySet()) {
                        TextView txt_Section = (TextView) mHeaderView.findViewById(entry.getKey());
                        txt_Section.setText(entry.getValue());
                    }
                }
            }
		} else {
			mHeaderViewVisible = false;
		}

		Rect rect = new Rect();
		mHeaderView.getGlobalVisibleRect(rect);
	}

	public int getFistPosition() {
		// Converts the inner list's first visible position into a data position by subtracting its
		// header views, clamped at 0. For example, first visible 1 with 2 headers gives -1, which
		// is returned as 0.
		int first = getRefreshableView().getFirstVisiblePosition()
				- getRefreshableView().getHeaderViewsCount();
		if (first < 0) {
			first = 0;
		}

		return first;
	}

	/**
	 * 这个是用来判断Sticky的状态，譬如有些状态下，我们需要隐藏，有些状态下需要显示 也有可能有些项目，下拉到底的时候也需要卷上去，就可以自己在这里设定
	 */
	public interface PinnedHeaderAdapter {

		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		public void configurePinnedHeader(View header, int position, int alpha);

		public int getPinnedHeaderState(int position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (mHeaderViewVisible && mHeaderView != null) {
			// The header is drawn after the rows so that it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
