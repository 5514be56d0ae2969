/*
 * Pairs a shortcut view with slide-in and slide-out animations, chosen by whether it sits on the
 * left or right. It also holds a target class name, a menu id and a login flag. The view starts
 * invisible. startAnimIn shows it and plays the in animation, and startAnimOut plays the out
 * animation only while the view is visible. The out animation's end makes the view invisible
 * again. One AnimListener receives both end callbacks.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eldarix.happypingpang.oldandroid.R;

public class ShortcutWrapper {

	public interface AnimListener {
		void inend();

		void outend();
	}

	public View mView;
	private String mTargetName;
	private int mMenuId;
	private Animation mAnimIn;
	private Animation mAnimOut;
	private AnimListener mAnimOutListener;
	private boolean ifNeedLogin = false;

	public ShortcutWrapper(View view, boolean isLeft, String targetName,
			int menuId, boolean ifNeedLogin) {
		mView = view;
		mTargetName = targetName;
		mView.setVisibility(View.INVISIBLE);
		this.mMenuId = menuId;
		this.ifNeedLogin = ifNeedLogin;
		if (isLeft) {
			mAnimIn = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.anim_translate_leftmenu_in);
			mAnimOut = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.anim_translate_leftmenu_out);
		} else {
			mAnimIn = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.anim_translate_rightmenu_in);
			mAnimOut = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.anim_translate_rightmenu_out);
		}

		mAnimIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mAnimOutListener != null) {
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
				// Returning to INVISIBLE lets a later startAnimIn begin from the hidden state and
				// makes startAnimOut ignore the view until then.
				mView.setVisibility(View.INVISIBLE);
				if (mAnimOutListener != null) {
					mAnimOutListener.outend();
				}
			}
		});
	}

	/**
	 * Despite the name, this listener receives both inend and outend.
	 */
	public void setAnimOutListeners(AnimListener listener) {
		this.mAnimOutListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mView.setOnClickListener(listener);
	}

	public void startAnimIn() {
		mView.setVisibility(View.VISIBLE);
		mView.startAnimation(mAnimIn);
	}

	public void startAnimOut() {
		// On an invisible view no animation starts, so outend does not fire.
		if (mView.getVisibility() == View.VISIBLE) {
			mView.startAnimation(mAnimOut);

		}
	}

	public boolean isSelf(Class<?> cls) {
		// The match ignores case against the fully qualified name, so a stored "com.a.Foo" matches
		// class com.A.foo.
		if (cls.getName().equalsIgnoreCase(mTargetName)) {
			return true;
		} else {
			return false;
		}
	}

	public Class<?> getTargetClass() {
		Class<?> cls = null;
		try {
			// Returns null when the name cannot be loaded, so callers must check it. Class.forName
			// is case-sensitive, so a name that only matches isSelf by ignoring case can still
			// fail here.
			cls = Class.forName(mTargetName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}

	public int getMenuId() {
		return mMenuId;
	}

	public boolean ifNeedLogin() {
		return ifNeedLogin;
	}
}
