/*
 * Implements a slide-to-verify control: the user drags a handle from the left edge to the right
 * end. Releasing past the threshold pins the handle at the end, shows a success hint and calls
 * OnSlideSucceedListener. All touches are intercepted from the children and handled in onTouch,
 * which lets a drag start only inside the handle's box and not while the countdown panel is shown.
 * startCountDown shows that panel and ticks its message down once a second through the shared
 * handler and runnable; on the last tick resetView returns the handle to the start and hides the
 * panel.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class SlideVerifyLayout extends RelativeLayout implements
		View.OnTouchListener {
	private RelativeLayout mSliderBG;
	private RelativeLayout mSliderFG;
	private RelativeLayout mSliderView;
	private RelativeLayout mCoundDown;
	private TextView mSucceededHint;
	private TextView mCountDownHint;
	private int mPosition;
	private OnSlideSucceedListener listener;
	Handler handler = new Handler();
	private int countdown;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, runs 1 to 59 each decrement the count, update the text and post
			// again; run 60 finds 1 and resets, about 60 seconds after start, posting nothing
			// further.
			if (countdown == 1) {
				resetView();
			} else {
				countdown--;
				mCountDownHint.setText(countdown + "秒后重新获取验证码");
				handler.postDelayed(this, 1000);
			}

		}
	};

	public SlideVerifyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideVerifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideVerifyLayout(Context context) {
		super(context);
		init();
	}

	public OnSlideSucceedListener getListener() {
		return listener;
	}

	public void setListener(OnSlideSucceedListener listener) {
		this.listener = listener;
	}

	private void init() {
		View.inflate(getContext(), R.layout.slide_verify_layout, this);
		mSliderBG = (RelativeLayout) findViewById(R.id.background);
		mSliderFG = (RelativeLayout) findViewById(R.id.foreground);
		mSliderView = (RelativeLayout) findViewById(R.id.drag_icon);
		mCoundDown = (RelativeLayout) findViewById(R.id.countDown);
		mSucceededHint = (TextView) findViewById(R.id.succeeded_hint);
		mCountDownHint = (TextView) findViewById(R.id.countDown_hint);
		setOnTouchListener(this);
	}

	public void startCountDown() {
		mCoundDown.setVisibility(View.VISIBLE);
		countdown = 60;
		mCountDownHint.setText(countdown + "秒后重新获取验证码");
		handler.postDelayed(runnable, 1000);
	}

	private void refreshView() {
		// Keeps the handle centered under the finger, clamped to between 0 and the view width
		// minus the handle width. With a 300 view and a 60 handle, a finger at 20 gives 0, at 150
		// gives 120 and at 290 gives 240.
		int width = mSliderView.getWidth() / 2;
		int anchor = 0;
		if (mPosition < width) {
			anchor = 0;
		} else {
			if (mPosition > getWidth() - width) {
				anchor = getWidth() - mSliderView.getWidth();
			} else {
				anchor = mPosition - width;
			}
		}
		refreshViewAnchor(anchor);
	}

	public void resetView() {
		refreshViewAnchor(0);
		mCoundDown.setVisibility(View.INVISIBLE);
		mSucceededHint.setTextColor(getContext().getResources().getColor(
				R.color.transparent));
	}

	/**
	 * Positions the children directly with layout(). The background and handle move to the anchor,
	 * and the foreground is placed so its right edge meets the handle's right edge.
	 */
	private void refreshViewAnchor(int anchor) {
		mSliderBG.layout(anchor, mSliderBG.getTop(), anchor + mSliderBG.getWidth(),
				mSliderBG.getBottom());
		mSliderView.layout(anchor, mSliderView.getTop(), anchor + mSliderView.getWidth(),
				mSliderView.getBottom());
		mSliderFG.layout(anchor - mSliderFG.getWidth() + mSliderView.getWidth(),
				mSliderFG.getTop(), anchor + mSliderView.getWidth(),
				mSliderFG.getBottom());
	}

	private void setSuccessed() {
		mSucceededHint.setTextColor(getContext().getResources().getColor(
				R.color.white));
		refreshViewAnchor(getWidth() - mSliderView.getWidth());
		if (listener != null) {
			listener.onSucceed();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event here sends touches aimed at children to this view's own onTouch.
		return true;
	}

	private boolean canMove = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A drag may start only when the press lands inside the handle's box measured from
			// this view's top-left corner, that is, at the start position.
			if (event.getX() > 0 && event.getX() < mSliderView.getWidth()
					&& event.getY() > 0
					&& event.getY() < mSliderView.getHeight()) {
				canMove = true;
			} else {
				canMove = false;
			}
			if (mCoundDown.isShown()) {
				canMove = false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// The position is tracked on every move, but the view is redrawn only while a drag is
			// active.
			mPosition = (int) event.getX();
			if (canMove) {
				refreshView();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (canMove) {
				// Success needs the finger past the last half handle width: with a 300 view and a
				// 60 handle, beyond x 270.
				if (mPosition > getWidth() - mSliderView.getWidth() / 2) {
					setSuccessed();
				} else {
					resetView();
				}
			}
		}
		}
		return true;
	}

	public interface OnSlideSucceedListener {
		public void onSucceed();
	}

}
