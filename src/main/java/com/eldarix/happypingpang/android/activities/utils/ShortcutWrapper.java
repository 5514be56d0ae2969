package com.eldarix.happypingpang.android.activities.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eldarix.happypingpang.android.R;

/**
 * <p>
 * A wrapper for a shortcut in left menu
 * </p>
 * 
 * 
 */
public class ShortcutWrapper {
	/**
	 * a listener for translate animation's out event
	 * 
	 * 
	 */
	public static interface AnimListener {
		public void inend();
		public void outend();
	}

	/** the shortcut object */
	public View mView;
	/** animation object when the shortcut show */
	private Animation mAnimIn;
	/** animation object when the shortcut hidden */
	private Animation mAnimOut;
	/** listener for animation's out event */
	private AnimListener mAnimOutListener;
	/** class name for the shortcut to go to */
	private String mTargetName;
	/** id for option menu when the shortcut is selected */
	private int mMenuId;
	/** if the activity which is going to show need login or not */
	private boolean ifNeedLogin = false;

	/**
	 * ctor.
	 * 
	 * @param aView
	 *            the shortcut object
	 * @param ifLeft
	 *            the shortcut is at which side of the screen, true for left,
	 *            false for right
	 * @param targetClassName
	 *            the target activity which will go to when this shortcut is
	 *            selected
	 * @param menuId
	 *            the menu id which is supposed to be shown in the title bar
	 * @param ifNeedLogin
	 *            the activity which this shortcut go to need login or not
	 */
	public ShortcutWrapper(View aView, boolean ifLeft, String targetClassName,
			int menuId, boolean ifNeedLogin) {
		mView = aView;
		mTargetName = targetClassName;
		// INVISIBLE rather than GONE, so the shortcut keeps its layout space until startAnimIn
		// shows it.
		mView.setVisibility(View.INVISIBLE);
		mMenuId = menuId;
		this.ifNeedLogin = ifNeedLogin;

		// ifLeft chooses the left or right menu animation pair for both directions.
		if (ifLeft) {
			mAnimIn = AnimationUtils.loadAnimation(aView.getContext(),
					R.anim.anim_translate_leftmenu_in);
			mAnimOut = AnimationUtils.loadAnimation(aView.getContext(),
					R.anim.anim_translate_leftmenu_out);
		} else {
			mAnimIn = AnimationUtils.loadAnimation(aView.getContext(),
					R.anim.anim_translate_rightmenu_in);
			mAnimOut = AnimationUtils.loadAnimation(aView.getContext(),
					R.anim.anim_translate_rightmenu_out);
		}

		// mAnimOutListener is read when each animation ends, so a listener set after construction
		// still receives inend and outend.
		mAnimIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mAnimOutListener!=null) {
					mAnimOutListener.inend();
				}
			}
		});
		mAnimOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden only after the out animation finishes, so the animation stays
				// visible while it plays.
				mView.setVisibility(View.INVISIBLE);
				if (mAnimOutListener!=null) {
					mAnimOutListener.outend();
				}
			}
		});
	}

	/**
	 * set the out event listener
	 * 
	 * @param animOutListener
	 */
	public void setAnimOutListeners(AnimListener animOutListener) {
		mAnimOutListener = animOutListener;
	}
	
	/**
	 * 
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mView.setOnClickListener(onClickListener);
	}

	/**
	 * start show the shortcut with animation
	 * 
	 */
	public void startAnimIn() {
		mView.setVisibility(View.VISIBLE);
		mView.startAnimation(mAnimIn);
	}

	/**
	 * start hide the shortcut with animation
	 * 
	 */
	public void startAnimOut() {
		// Only a VISIBLE shortcut is animated out, so a shortcut already hidden does not replay
		// the animation.
		if (mView.getVisibility() == View.VISIBLE) {
			mView.startAnimation(mAnimOut);
		}
	}

	/**
	 * if the parameter represent the class to go to
	 * 
	 * @param c
	 *            the class send in
	 * @return
	 */
	public boolean isSelf(Class<?> c) {
		// Compares the fully qualified class name, ignoring case.
		if (!c.getName().equalsIgnoreCase(mTargetName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * get the class to go to
	 * 
	 * @return a class object
	 */
	public Class<?> getTargetClass() {
		// Returns null when the name cannot be loaded, so callers must check.
		Class<?> c = null;
		try {
			c = Class.forName(mTargetName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * get the menu id which is supposed to be shown when this shortcut is
	 * selected.
	 * 
	 * @return a id defined in R.menu
	 */
	public int getMenuId() {
		return mMenuId;
	}

	/**
	 * if the activity which this shortcut is gonna show need login or not
	 * 
	 * @return
	 */
	public boolean ifNeedLogin() {
		return ifNeedLogin;
	}
}
