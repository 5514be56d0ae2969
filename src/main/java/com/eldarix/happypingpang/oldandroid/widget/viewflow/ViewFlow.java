package com.eldarix.happypingpang.oldandroid.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the adapter's views one screen at a time, side by side: a sideways swipe or fling moves
 * to the next or previous view, and each switch is reported to the OnItemSelectedListener. Only
 * the current view and sideBuffer views on each side of it are kept.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	private int sideBuffer = 2;
	private int currentIndex = 0;
	private int firstIndex = 0;
	private int nextIndex = -1;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX;
	private float downX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * How many views are kept made on each side of the current one.
	 */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		fill();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		currentIndex = 0;
		fill();
	}

	@Override
	public View getSelectedView() {
		int index = currentIndex - firstIndex;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		nextIndex = -1;
		currentIndex = Math.max(0, Math.min(position, adapter.getCount() - 1));
		fill();
		scrollTo(currentIndex * getWidth(), 0);
		reportSwitch();
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Makes the views from sideBuffer before the current one to sideBuffer after it.
	 */
	private void fill() {
		removeAllViewsInLayout();
		int count = itemCount();
		if (currentIndex >= count) {
			currentIndex = Math.max(0, count - 1);
		}
		firstIndex = Math.max(0, currentIndex - sideBuffer);
		int last = Math.min(count - 1, currentIndex + sideBuffer);
		for (int i = firstIndex; i <= last; i++) {
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	private void reportSwitch() {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null && adapter != null) {
			listener.onItemSelected(this, getSelectedView(), currentIndex, adapter.getItemId(currentIndex));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (firstIndex + i) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
		if (scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = downX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (itemCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, (itemCount() - 1) * getWidth())), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int page;
			if (velocity > SNAP_VELOCITY && currentIndex > 0) {
				page = currentIndex - 1;
			} else if (velocity < -SNAP_VELOCITY && currentIndex < itemCount() - 1) {
				page = currentIndex + 1;
			} else {
				page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			}
			snapTo(page);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				snapTo(currentIndex);
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapTo(int page) {
		page = Math.max(0, Math.min(page, itemCount() - 1));
		nextIndex = page;
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (nextIndex != -1) {
			int page = nextIndex;
			nextIndex = -1;
			if (page != currentIndex) {
				currentIndex = page;
				fill();
				reportSwitch();
			}
		}
	}
}
