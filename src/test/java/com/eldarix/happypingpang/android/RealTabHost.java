package com.eldarix.happypingpang.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's built-in TabHost shadow keeps tabs in a list of its
 * own and never puts their indicators into the TabWidget, which the main screen's tab bar reads.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its indicator and content as the real class does. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
