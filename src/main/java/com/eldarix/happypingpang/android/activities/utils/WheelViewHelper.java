package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.wheelview.ArrayWheelAdapter;
import com.eldarix.happypingpang.android.widget.wheelview.WheelAdapter;
import com.eldarix.happypingpang.android.widget.wheelview.WheelView;

/**
 * <p>
 * a helper for wheelview
 * </p>
 * 
 * 
 */
public class WheelViewHelper implements View.OnClickListener {

	/**
	 * set select id only
	 */
	public static final int SELECT_FOR_ITEM_ID = 1;
	private Activity mActivity;
	private RelativeLayout mRelativeLayout_Content;
	private ISelectListener mSelectListener;
	private TextView mButton_Cancel;
	private TextView mButton_Select;
	private LinearLayout mLinearLayout_Cover;
	private Animation mAnimationUp;
	private Animation mAnimationDown;
	private WheelView mWheelView;
	/**
	 * Defaults to SELECT_FOR_ITEM_ID. It is passed back unchanged as the id in onSelect.
	 */
	public int mSelectId = SELECT_FOR_ITEM_ID;

	/**
	 * Set by show and cleared when either animation ends. While it is set, neither show nor hide
	 * starts an animation.
	 */
	private boolean isAnimationing = false;

	/**
	 * ctor.
	 * 
	 * @param context
	 */
	public WheelViewHelper(Activity context) {
		mActivity = context;
		init();
	}

	private void init() {
		// The views must be found first, because the listener, style and animation setup all use
		// them.
		findViews();
		setListeners();
		initWheelView();
		initAnimation();
	}

	/**
	 * set the select listener
	 * 
	 * @param selectListener
	 */
	public void setSelectListener(ISelectListener selectListener) {
		mSelectListener = selectListener;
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

	/**
	 * set the default styles for wheelview
	 */
	private void initWheelView() {
		Resources res = mActivity.getResources();

		// getDimension returns pixels as a float, and the cast truncates: 15.75 becomes 15.
		int TEXTSIZE_IN_WHEELVIEW = (int) res
				.getDimension(R.dimen.textsize_in_wheelview);
		int ADDITIONAL_ITEM_HEIGHT_IN_WHEELVIEW = (int) res
				.getDimension(R.dimen.additional_item_height_in_wheelview);
		int ADDITIONAL_ITEM_SPACEWIDTH_IN_WHEELVIEW = (int) res
				.getDimension(R.dimen.additional_item_space_in_wheelview);
		int PADDING_IN_WHEELVIEW = (int) res
				.getDimension(R.dimen.padding_in_wheelview);
		int LABEL_OFFSET_IN_WHEELVIEW = (int) res
				.getDimension(R.dimen.label_offset_in_wheelview);

		mWheelView.setTextSize(TEXTSIZE_IN_WHEELVIEW);
		mWheelView.setAdditionalItemHeight(ADDITIONAL_ITEM_HEIGHT_IN_WHEELVIEW);
		mWheelView
				.setAdditionalItemSpace(ADDITIONAL_ITEM_SPACEWIDTH_IN_WHEELVIEW);
		mWheelView.setPadding(PADDING_IN_WHEELVIEW);
		mWheelView.setLabelOffset(LABEL_OFFSET_IN_WHEELVIEW);
		// Seven rows are shown at once.
		mWheelView.setVisibleItems(7);
	}

	private void setListeners() {
		mButton_Cancel.setOnClickListener(this);
		mButton_Select.setOnClickListener(this);
		mLinearLayout_Cover.setOnClickListener(this);
	}

	private void initAnimation() {
		// Each animation and its end listener are created only once.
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
					// The cover is already made visible in show. It stays visible after the slide
					// up.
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
					// The cover is hidden only after the slide down ends, so it stays over the
					// screen while the content moves.
					mLinearLayout_Cover.setVisibility(View.GONE);
					isAnimationing = false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the cover outside the content dismisses the box, the same as cancel.
		if (v == mLinearLayout_Cover) {
			hide();
		} else if (v == mButton_Cancel) {
			hide();
		} else if (v == mButton_Select) {
			// The selected item's text is read before hiding. The box hides even when no listener
			// is set.
			if (mSelectListener != null) {
				mSelectListener.onSelect(mSelectId, mWheelView.getAdapter()
						.getItem(mWheelView.getCurrentItem()));
			}
			hide();
		}
	}

	/**
	 * get the current select id
	 * 
	 * @return
	 */
	public int getSelectId() {
		return mSelectId;
	}

	/**
	 * set the current select id
	 * 
	 * @param selectId
	 */
	public void setSelectId(int selectId) {
		mSelectId = selectId;
	}

	/**
	 * set the adapter for wheelview
	 * 
	 * @param adapter
	 *            adapter for wheelview
	 */
	public void setWheelViewAdapter(ArrayWheelAdapter adapter) {
		mWheelView.setAdapter(adapter);
	}

	/**
	 * set the current select page in wheelview
	 * 
	 * @param currentItem
	 *            page in wheelview
	 * @param animation
	 *            need the selection animation
	 */
	public void setWheelViewCurrentItem(int currentItem, boolean animation) {
		mWheelView.setCurrentItem(currentItem, animation);
	}

	/**
	 * show the select box
	 * 
	 * @param title
	 *            title in select box
	 */
	public void show(String title) {
		// A repeated show during an animation starts nothing new, but the title is still updated.
		if (!isAnimationing) {
			mLinearLayout_Cover.setVisibility(View.VISIBLE);
			mRelativeLayout_Content.startAnimation(mAnimationUp);
			isAnimationing = true;
		}
		TextView titleTextView = ((TextView) mActivity
				.findViewById(R.id.wheel_title));
		titleTextView.setText(title);
	}

	/**
	 * hide the select box
	 */
	public void hide() {
		if (!isAnimationing) {
			mRelativeLayout_Content.startAnimation(mAnimationDown);
		}
	}

	/**
	 * get the current visibility for this select box
	 * 
	 * @return
	 */
	public int getVisibility() {
		// Reported from the cover, which is VISIBLE from show until the slide down ends.
		return mLinearLayout_Cover.getVisibility();
	}

	/**
	 * set the adapter for wheelview
	 * 
	 * @param adapter
	 *            adapter for wheelview
	 */
	public void setAdapter(WheelAdapter adapter) {
		mWheelView.setAdapter(adapter);
	}

	/**
	 * get the current select page in wheelview
	 * 
	 * @return index of current select page in wheelview
	 */
	public int getCurrentItemIndex() {
		return mWheelView.getCurrentItem();
	}

	/**
	 * get the adapter of this type of wheelview
	 * 
	 * @return adapter for wheelview
	 */
	public WheelAdapter getAdapter() {
		return mWheelView.getAdapter();
	}

	/**
	 * <p>
	 * a listener for select event
	 * </p>
	 * 
	 * 
	 */
	public static interface ISelectListener {
		/**
		 * be called when select event happens
		 * 
		 * @param id
		 *            the current select id
		 * @param title
		 *            the current title
		 */
		public void onSelect(int id, String title);
	}

}
