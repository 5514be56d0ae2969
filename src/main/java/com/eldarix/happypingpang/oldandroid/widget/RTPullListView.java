package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with a pull-down-to-refresh header, added as its first header row when the list is
 * built. The listener's onRefresh runs when a pull is let go; onRefreshComplete hides the header.
 */
public class RTPullListView extends ListView {

	private PullHeader header;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = new PullHeader(context);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		header.setState(PullHeader.DONE);
	}

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(this, ev, refresh)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
