package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable picture inside a pager: while it is zoomed and moved, its OnMovingListener is told,
 * so the pager does not turn the page under the finger.
 */
public class MatrixImageView extends TouchImageView {

	public interface OnMovingListener {
		void startDrag();

		void stopDrag();
	}

	private OnMovingListener movingListener;

	public MatrixImageView(Context context) {
		super(context);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMovingListener(OnMovingListener listener) {
		movingListener = listener;
	}

	@Override
	protected void onMoving(boolean moving) {
		if (movingListener == null) {
			return;
		}
		if (moving) {
			movingListener.startDrag();
		} else {
			movingListener.stopDrag();
		}
	}
}
