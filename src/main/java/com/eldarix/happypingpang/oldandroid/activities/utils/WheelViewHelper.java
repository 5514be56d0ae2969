/*
 * Drives a bottom picker: a wheel inside a content panel that slides up over a cover layer, with
 * cancel and OK buttons. Views are fetched from the activity at construction, so its layout must
 * already be set. The wheel is then sized from dimension resources, and the two slide animations
 * are loaded once. show makes the cover visible and slides the panel up. hide slides it down, and
 * the down animation's end hides the cover, which getVisibility reports. OK passes mSelectId and
 * the current wheel text to the listener, then hides; tapping the cover or cancel only hides.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.ArrayWheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;

public class WheelViewHelper implements View.OnClickListener {

	/**
	 * Default tag passed back through onSelect. Changing it with setSelectId lets one listener
	 * tell apart which field a selection is for.
	 */
	public static final int SELECT_FOR_ITEM_ID = 1;

	public interface ISelectListener {
		public void onSelect(int currentId, String selectedText);
	}

	private WheelView mWheelView;
	private LinearLayout mLinearLayout_Cover;
	private RelativeLayout mRelativeLayout_Content;
	private TextView mButton_Cancel;
	private TextView mButton_Select;
	private ISelectListener mSelectListener;
	/**
	 * Set only by show, and cleared when either animation ends. While it is set, show and hide
	 * start no new animation.
	 */
	private boolean isAnimationing = false;

	private Animation mAnimationUp;
	private Animation mAnimationDown;
	private Activity mActivity;
	public int mSelectId = SELECT_FOR_ITEM_ID;

	public WheelViewHelper(Activity activity) {
		this.mActivity = activity;
		init();
	}

	private void init() {
		findViews();
		setListeners();
		initWheelView();
		initAnimation();
	}

	public void setSelectListener(ISelectListener selectListener) {
		this.mSelectListener = selectListener;
	}

	private void findViews() {
		mWheelView = (WheelView) mActivity.findViewById(R.id.wheelview);
		mLinearLayout_Cover = (LinearLayout) mActivity
				.findViewById(R.id.linear_cover);
		mRelativeLayout_Content = (RelativeLayout) mActivity
				.findViewById(R.id.relative_wheelview_content);
		mButton_Cancel = (TextView) mActivity.findViewById(R.id.btn_cancel);
		mButton_Select = (TextView) mActivity.findViewById(R.id.btn_ok);
	}

	private void initWheelView() {
		Resources res = mActivity.getResources();
		int testSize = (int) res.getDimension(R.dimen.textsize_in_wheelview);
		int wheelItemHeight = (int) res
				.getDimension(R.dimen.additional_item_height_in_wheelview);
		int wheelItemSpace = (int) res
				.getDimension(R.dimen.additional_item_space_in_wheelview);
		int wheelPadding = (int) res.getDimension(R.dimen.padding_in_wheelview);
		int labelOffset = (int) res
				.getDimension(R.dimen.label_offset_in_wheelview);
		mWheelView.setTextSize(testSize);
		mWheelView.setAdditionalItemHeight(wheelItemHeight);
		mWheelView.setAdditionalItemSpace(wheelItemSpace);
		mWheelView.setPadding(wheelPadding);
		mWheelView.setLabelOffset(labelOffset);
		// The wheel shows seven rows at once.
		mWheelView.setVisibleItems(7);
	}

	private void setListeners() {
		mButton_Cancel.setOnClickListener(this);
		mButton_Select.setOnClickListener(this);
		mLinearLayout_Cover.setOnClickListener(this);
	}

	private void initAnimation() {
		// The null checks keep a repeated call from reloading the animations and replacing their
		// listeners.
		if (mAnimationUp == null) {
			mAnimationUp = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_up_from_bottom);
			mAnimationUp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					mLinearLayout_Cover.setVisibility(View.VISIBLE);
					isAnimationing = false;
				}
			});
		}
		if (mAnimationDown == null) {
			mAnimationDown = AnimationUtils.loadAnimation(mActivity,
					R.anim.anim_translate_down_to_bottom);
			mAnimationDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The cover hides only after the slide finishes, so getVisibility still
					// reports VISIBLE during the slide down.
					mLinearLayout_Cover.setVisibility(View.GONE);
					isAnimationing = false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLinearLayout_Cover) {
			hide();
		} else if (v == mButton_Cancel) {
			hide();
		} else if (v == mButton_Select) {
			if (mSelectListener != null) {
				// The text comes from the adapter at the wheel's current index; for items
				// {"A","B","C"} with index 2 it passes "C".
				mSelectListener
						.onSelect(mSelectId, mWheelView.getAdapter()
								.getItem(mWheelView.getCurrentItem()));
			}
			hide();
		}
	}

	public int getSelectId() {
		return mSelectId;
	}

	public void setSelectId(int mSelectId) {
		this.mSelectId = mSelectId;
	}

	public void setWheelViewAdapter(ArrayWheelAdapter adapter) {
		mWheelView.setAdapter(adapter);
	}

	public void setWheelViewCurrentItem(int index, boolean animate) {
		mWheelView.setCurrentItem(index, animate);
	}

	public void show(String title) {
		// A second show during the slide up does not restart it, but the title below is still
		// updated.
		if (!isAnimationing) {
			mLinearLayout_Cover.setVisibility(View.VISIBLE);
			mRelativeLayout_Content.startAnimation(mAnimationUp);
			isAnimationing = true;
		}
		((TextView) mActivity.findViewById(R.id.wheel_title)).setText(title);
	}

	public void hide() {
		// A hide during the slide up is ignored. hide does not set the flag, so a second hide
		// while sliding down starts the down animation again.
		if (!isAnimationing) {
			mRelativeLayout_Content.startAnimation(mAnimationDown);
		}

	}

	/**
	 * The cover's visibility stands for whether the picker is open: VISIBLE from show until the
	 * slide down ends.
	 */
	public int getVisibility() {
		return mLinearLayout_Cover.getVisibility();
	}

	/**
	 * Takes any WheelAdapter, while setWheelViewAdapter takes only ArrayWheelAdapter; both set the
	 * same wheel.
	 */
	public void setAdapter(WheelAdapter adapter){
		mWheelView.setAdapter(adapter);
	}
	
	public int getCurrentItemIndex(){
		return mWheelView.getCurrentItem();
	}
	
	public WheelAdapter getAdapter(){
		return mWheelView.getAdapter();
	}
}
