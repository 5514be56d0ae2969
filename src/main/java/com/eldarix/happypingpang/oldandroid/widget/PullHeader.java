package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-down header shared by PullListView and RTPullListView. It is hidden above the list by
 * a negative top padding; pulling the list's first row down reveals it, and letting go once it is
 * fully out starts a refresh.
 */
class PullHeader extends LinearLayout {

	static final int DONE = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int REFRESHING = 3;

	// A finger move of 2px shows 1px of header.
	private static final int RATIO = 2;

	private ProgressBar progress;
	private TextView tip;
	private TextView time;
	private int headerHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;

	PullHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		row.addView(progress);
		tip = new TextView(context);
		tip.setPadding(pad, 0, 0, 0);
		row.addView(tip);
		addView(row);
		time = new TextView(context);
		time.setTextSize(12);
		time.setVisibility(View.GONE);
		addView(time);
		setState(DONE);
		// The header is measured once so its height is known before the first layout.
		setPadding(0, pad, 0, pad);
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = getMeasuredHeight();
		setPadding(0, -headerHeight, 0, pad);
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			tip.setText("松开刷新");
		} else if (state == REFRESHING) {
			tip.setText("正在刷新...");
		} else {
			tip.setText("下拉刷新");
		}
		if (state == REFRESHING) {
			setHeaderTop(0);
		} else if (state == DONE) {
			setHeaderTop(-headerHeight);
		}
	}

	private void setHeaderTop(int top) {
		setPadding(0, top, 0, getPaddingBottom());
	}

	void setTime(String text) {
		time.setText("最近更新: " + text);
		time.setVisibility(View.VISIBLE);
	}

	/**
	 * Follows a touch on the list. Returns true while the header is being pulled, so the list does
	 * not scroll at the same time; reaching RELEASE and letting go calls the refresh runnable.
	 */
	boolean onTouch(ListView list, MotionEvent ev, Runnable refresh) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = list.getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && list.getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				int pulled = (y - startY) / RATIO;
				if (pulled > 0) {
					setHeaderTop(pulled - headerHeight);
					setState(pulled >= headerHeight ? RELEASE : PULL);
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refresh != null) {
					refresh.run();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return false;
	}
}
