package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The main screen's bottom tab host. Each tab shows its fragment in the container given to
 * setup(Context, FragmentManager, int); the tab bar is the host's own TabWidget.
 */
public class HppFragmentTabHost extends FragmentTabHost {

    public HppFragmentTabHost(Context context) {
        super(context);
    }

    public HppFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // as TabHost does, a tab that is already current is not selected again: the main
        // screen's tab listener selects the current tab from inside the listener
        if (index != getCurrentTab()) {
            super.setCurrentTab(index);
        }
    }
}
