package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * An adapter whose rows can be swiped left to show actions. A row's swipe layout (the view with
 * getSwipeLayoutResourceId) is a ViewGroup holding the actions as its first child and the row's
 * face as its last child; dragging the face left past half the actions' width leaves them open.
 * Rows must be registered with mItemManger when created and updated when recycled.
 */
public abstract class BaseSwipeAdapter2 extends BaseAdapter {

	protected ItemManager mItemManger = new ItemManager();

	/**
	 * Id of the swipe layout inside the row at position.
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
			mItemManger.initialize(convertView, position);
		} else {
			mItemManger.updateConvertView(convertView, position);
		}
		fillValues(position, convertView);
		return convertView;
	}

	public void closeAllItems() {
		mItemManger.closeAllItems();
	}

	/**
	 * Keeps the swipe layouts of the rows and slides their faces.
	 */
	public class ItemManager {
		private final Set<ViewGroup> mSwipeLayouts = new HashSet<ViewGroup>();

		public void initialize(View convertView, int position) {
			View view = convertView.findViewById(getSwipeLayoutResourceId(position));
			if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() < 2) {
				return;
			}
			ViewGroup swipe = (ViewGroup) view;
			swipe.setOnTouchListener(new SwipeTouchListener(swipe));
			mSwipeLayouts.add(swipe);
		}

		/**
		 * A recycled row starts closed.
		 */
		public void updateConvertView(View convertView, int position) {
			View view = convertView.findViewById(getSwipeLayoutResourceId(position));
			if (view instanceof ViewGroup && mSwipeLayouts.contains(view)) {
				close((ViewGroup) view);
			}
		}

		public void closeAllItems() {
			for (ViewGroup swipe : mSwipeLayouts) {
				close(swipe);
			}
		}

		private void close(ViewGroup swipe) {
			swipe.getChildAt(swipe.getChildCount() - 1).setTranslationX(0);
		}
	}

	private class SwipeTouchListener implements View.OnTouchListener {
		private final ViewGroup mSwipe;
		private float mDownX;
		private float mStartTranslation;
		private boolean mDragging;

		SwipeTouchListener(ViewGroup swipe) {
			mSwipe = swipe;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View surface = mSwipe.getChildAt(mSwipe.getChildCount() - 1);
			int actionsWidth = mSwipe.getChildAt(0).getWidth();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mStartTranslation = surface.getTranslationX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mDownX;
				if (!mDragging && Math.abs(dx) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
					mDragging = true;
					mSwipe.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mDragging) {
					surface.setTranslationX(Math.max(-actionsWidth, Math.min(0, mStartTranslation + dx)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					boolean open = -surface.getTranslationX() > actionsWidth / 2f;
					if (open) {
						closeAllItems();
					}
					surface.setTranslationX(open ? -actionsWidth : 0);
				} else if (surface.getTranslationX() != 0) {
					surface.setTranslationX(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return true;
			}
			return false;
		}
	}
}
