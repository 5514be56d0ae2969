/*
 * A ListView that draws an extra copy of a header row pinned at its top once scrolling reaches
 * that header. setHeadViewRes inflates the layout twice: one copy is added as a real header, and
 * the other is kept as headView, which is measured and laid out at (0,0) and drawn over the rows
 * in dispatchDraw. The class installs its own scroll listener, which shows or hides the pinned
 * copy and forwards events to the listener given through setOnScrollListener2. Calling
 * setOnScrollListener would replace it and stop the toggling. A gesture that starts on the visible
 * copy is also delivered to it, and the empty view is shown as a footer.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动时在顶部绘制一份固定的headView的ListView
 */
public class AdjustHeadListView extends ListView {

	private Context context;
	private LayoutInflater inflater;
	private AbsListView.OnScrollListener mScrollListener;
	private View headView = null;
	/**
	 * The pinned copy starts hidden and is drawn only while this is VISIBLE.
	 */
	private int headViewVisable = View.GONE;
	/**
	 * Decided on ACTION_DOWN and kept for the rest of that gesture.
	 */
	private boolean headTouchTarget = false;
	private View mEmptyView;

	public AdjustHeadListView(Context context) {
		super(context);
		init(context);
	}

	public AdjustHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdjustHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void setEmptyView(View emptyView) {
		// Stores the view instead of passing it to ListView. onLayout shows it as a footer.
		this.mEmptyView = emptyView;
	}

	/**
	 * 自动添加两个相同的itemview，一个作为Head，一个作为真实itemview，并且回调修改初始化View
	 */
	public void setHeadViewRes(int layoutRessource, HeadCallback callback) {
		// Works only when a header already exists; otherwise nothing is inflated and the callback
		// is not called. With one existing header, the added copy becomes the second header, at
		// position 1.
		if (getHeaderViewsCount() > 0) {
			headView = inflater.inflate(layoutRessource, this, false);
			View view = inflater.inflate(layoutRessource, this, false);
			this.addHeaderView(view);
			callback.callBack(headView, view);
			invalidateViews();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headView != null) {
			measureChild(headView, widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//add empty view
		if (getAdapter() == null || getAdapter().isEmpty()) {
			// Checked on every layout, and a null adapter counts as empty.
			updateEmptyStatus(true);
		} else {
			updateEmptyStatus(false);
		}
		
		super.onLayout(changed, l, t, r, b);
		if (headView != null) {
			headView.layout(0, 0, headView.getMeasuredWidth(),
					headView.getMeasuredHeight());
		}
	}
	
	private void updateEmptyStatus(boolean empty) {
		if (empty) {
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.VISIBLE);
				// The footer is added only when there are no footers at all, and removal checks
				// only that some footer exists.
				if (getFooterViewsCount() <= 0) {
					addFooterView(mEmptyView);
				}
			}
		} else {
			if (mEmptyView != null && getFooterViewsCount() > 0) {
				mEmptyView.setVisibility(View.GONE);
				removeFooterView(mEmptyView);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headView != null
				&& headViewVisable == View.VISIBLE) {
			// Drawn after the rows, so it covers the top of the list.
			drawChild(canvas, headView, System.currentTimeMillis());
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(headView!=null){
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// The gesture is routed to the copy only when it is visible and the touch lands
				// above its bottom edge.
				headTouchTarget = headViewVisable == View.VISIBLE
						&& ev.getY() < headView.getBottom();
			}
			if (headTouchTarget) {
				// Events of a gesture that starts on the shown head also reach it, and the list still receives them.
				headView.dispatchTouchEvent(ev);
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private void setHeadViewVisable(int visibility) {
		// 如果当前不变，则不需要重绘，避免重复刷新
		if(headViewVisable !=visibility){
			headViewVisable = visibility;
			// Changing visibility redraws; an unchanged value skips the redraw.
			invalidateViews();
		}
	}

	public void setOnScrollListener2(
			AbsListView.OnScrollListener mOnScrollListener) {
		this.mScrollListener = mOnScrollListener;
	}

	private void init(Context con) {
		this.context = con;
		inflater = LayoutInflater.from(con);

		setOnScrollListener(new AbsListView.OnScrollListener() {// 监听listview的滚动事件，滚动时将创建的头部显示、隐藏。

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (mScrollListener != null) {
							mScrollListener.onScrollStateChanged(view,
									scrollState);
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// With one original header plus the copy, the threshold is 1. The pinned
						// copy appears once the original has scrolled off and the real copy is the
						// first row.
						if(firstVisibleItem >= (getHeaderViewsCount() - 1)){
							setHeadViewVisable(VISIBLE);
						}else{
							setHeadViewVisable(GONE);
						}
						
						if (mScrollListener != null) {
							mScrollListener.onScroll(view, firstVisibleItem,
									visibleItemCount, totalItemCount);
						}

					}
				});
	}
	
	public interface HeadCallback{
		public void callBack(View headView, View realView);
	}

}
