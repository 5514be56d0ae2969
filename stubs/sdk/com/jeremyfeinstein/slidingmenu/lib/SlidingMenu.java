// Stand-in for SlidingMenu's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves.
// A small working replacement: a RelativeLayout holding the content, a left menu and a right
// (secondary) menu. Showing a menu makes it visible and moves the content aside by the menu's width;
// showContent hides the menus again. No drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Told when the secondary (right) menu opens. */
    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mContent;
    private int mMode = LEFT;
    private int mShowing = -1;
    private OnOpenListener mSecondaryOnOpenListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = addFrame(context, ALIGN_PARENT_LEFT);
        mSecondaryMenu = addFrame(context, ALIGN_PARENT_RIGHT);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private FrameLayout addFrame(Context context, int side) {
        FrameLayout frame = new FrameLayout(context);
        frame.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(side);
        addView(frame, lp);
        return frame;
    }

    /** Puts the activity's content view above the menus (used by SlidingFragmentActivity). */
    public void setContent(View content) {
        mContent.removeAllViews();
        mContent.addView(content, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public void setSecondaryMenu(int layoutResId) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
    }

    public void setBehindWidth(int width) {
        mMenu.getLayoutParams().width = width;
        mMenu.requestLayout();
    }

    public void setSecondBehindWidth(int width) {
        mSecondaryMenu.getLayoutParams().width = width;
        mSecondaryMenu.requestLayout();
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        mSecondaryOnOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return mShowing >= 0;
    }

    public void showMenu() {
        if (mMode != RIGHT) {
            show(LEFT);
        }
    }

    public void showSecondaryMenu() {
        if (mMode != LEFT) {
            show(RIGHT);
            if (mSecondaryOnOpenListener != null) {
                mSecondaryOnOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        mShowing = -1;
        mMenu.setVisibility(GONE);
        mSecondaryMenu.setVisibility(GONE);
        mContent.setTranslationX(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void show(int which) {
        mShowing = which;
        FrameLayout menu = which == LEFT ? mMenu : mSecondaryMenu;
        (which == LEFT ? mSecondaryMenu : mMenu).setVisibility(GONE);
        menu.setVisibility(VISIBLE);
        int width = menu.getLayoutParams().width > 0 ? menu.getLayoutParams().width : getWidth() * 3 / 4;
        mContent.setTranslationX(which == LEFT ? width : -width);
    }
}
