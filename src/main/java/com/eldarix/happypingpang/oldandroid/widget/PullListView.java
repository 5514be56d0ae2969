package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down and loads its next page from a footer. addHeaderView()
 * adds both the pull header and the footer, so it must run before setAdapter.
 */
public class PullListView extends ListView {

	private PullHeader header;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean loading;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad(String s);
	}

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView() {
		if (header != null) {
			return;
		}
		Context context = getContext();
		header = new PullHeader(context);
		addHeaderView(header, null, false);

		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout wrap = new LinearLayout(context);
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setPadding(pad, 0, 0, 0);
		footerText.setText("加载更多");
		footer.addView(footerText);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoad();
			}
		});
		wrap.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(wrap, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Starts loading the next page: the footer shows its progress and the load listener is called.
	 * A call while a load is running is ignored.
	 */
	public void onLoad() {
		if (loading || footer == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		if (loadListener != null) {
			loadListener.onLoad(footerText.getText().toString());
		}
	}

	public void onLoadComplete() {
		loading = false;
		if (footer != null) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("加载更多");
		}
	}

	public void setFooterVisibility(int visibility) {
		if (footer != null) {
			footer.setVisibility(visibility);
		}
	}

	public void onRefreshComplete() {
		if (header != null) {
			header.setState(PullHeader.DONE);
		}
	}

	/**
	 * Ends a refresh and shows its time under the header text.
	 */
	public void onRefreshComplete(String time) {
		if (header != null) {
			header.setTime(time);
			header.setState(PullHeader.DONE);
		}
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
		if (header != null && header.onTouch(this, ev, refresh)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
