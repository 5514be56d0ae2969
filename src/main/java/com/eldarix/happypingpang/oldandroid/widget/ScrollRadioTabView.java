/*
 * Shows a horizontally scrolling row of radio-button tabs with an underline bar drawn beneath
 * them, kept in step with a paged view. setTabs fills the inner UnderLineRadioGroup. A tap centers
 * that tab with a smooth scroll and notifies the listener, while onPageDraging moves both the
 * scroll position and the underline by page index plus fractional offset. The group recomputes
 * tabWith on every draw as its measured width divided by the tab count, and the outer view reads
 * that shared field when scrolling, so drag scrolling uses zero until the group has drawn once.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.util.List;

public class ScrollRadioTabView extends HorizontalScrollView {
	private UnderLineRadioGroup group;
	private int tabWith;
	private OnTabClickListener onTabClickListener;

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	public ScrollRadioTabView(Context context) {
		super(context);
		init(context);

	}

	public ScrollRadioTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollRadioTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		group = new UnderLineRadioGroup(context);
		group.setOrientation(LinearLayout.HORIZONTAL);
		addView(group, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * A null or empty list leaves the current tabs in place. Otherwise every old button is removed
	 * and each new one gets a freshly generated id, which RadioGroup.check relies on to tell
	 * buttons apart.
	 */
	public void setTabs(List<RadioButton> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		group.removeAllViews();
		for (RadioButton button : list) {
			group.addView(button, -1, button.getLayoutParams());
			button.setId(Utils.generateViewId());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is looked up at click time rather than captured, so it reflects
					// the button's current place in the group.
					onTabClick(group.indexOfChild(v));
					if (onTabClickListener != null) {
						onTabClickListener.onTabClick(v, group.indexOfChild(v));
					}
				}
			});
		}

	}

	public static interface OnTabClickListener {
		public void onTabClick(View v, int position);
	}

	public void setUnderLineColor(int color) {
		if (group != null) {
			group.setBarColor(color);
		}
	}

	public void setUnderLineHeight(int height) {
		if (group != null) {
			group.setBarHeight(height);
		}
	}

	private void onTabClick(int position) {
		if (group != null) {
			if (position >= 0 && position <= group.getChildCount()) {
				View v = group.getChildAt(position);
				// Centers the tab: a 100px tab at left 300 in a 400px view scrolls to x = 300 -
				// (400 - 100) / 2 = 150.
				smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
			}
		}

	}

	public void onPageDraging(int position, float positionOffset) {
		animateDragTag(position, positionOffset);
		if (group != null) {
			group.updatePosition(position, positionOffset);
		}
	}

	public void checkRadioBtn(int position) {
		if (group != null && position < group.getChildCount()) {
			// Checking by id lets RadioGroup uncheck the previously checked button.
			group.check(group.getChildAt(position).getId());
		}
	}

	private void animateDragTag(int position, float positionOffset) {
		if (position >= 0 && position <= group.getChildCount()) {
			// Follows the underline's formula: with tabWith 120, position 2 and offset 0.5 the
			// view scrolls to x = 300.
			scrollTo((int) (tabWith * (position + positionOffset)), 0);
		}
	}

	class UnderLineRadioGroup extends RadioGroup {
		private int barHeight;
		private int barColor = Color.parseColor("#49a3fd");
		private Paint mPaint;
		private int position;
		private float positionOffset;

		public UnderLineRadioGroup(Context context) {
			super(context);
			init(context);
		}

		public UnderLineRadioGroup(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public void updatePosition(int position, float positionOffset) {
			this.position = position;
			this.positionOffset = positionOffset;
			invalidate();
		}

		public void setBarHeight(int barHeight) {

			this.barHeight = barHeight;
			invalidate();
		}

		public void setBarColor(int barColor) {
			this.barColor = barColor;
			mPaint.setColor(barColor);
			invalidate();
		}

		private void init(Context context) {
			barHeight = Utils.dip2px(context, 2);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(barColor);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (getChildCount() == 0) {
				return;
			}
			// Recomputed on every draw, so adding tabs or resizing changes the bar width with no
			// extra bookkeeping.
			tabWith = getMeasuredWidth() / getChildCount();
			// The bar slides between tabs with the page offset: a width of 360 with 3 tabs gives
			// tabWith 120, and position 1 with offset 0.25 puts the bar at x = 150.
			int left = (int) (tabWith * (position + positionOffset));
			// Drawn after the children so the bar, barHeight pixels tall, sits on top at the
			// group's bottom edge.
			canvas.drawRect(left, getHeight() - barHeight, left + tabWith, getHeight(), mPaint);
		}
	}
}
