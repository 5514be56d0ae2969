package com.eldarix.happypingpang.android.libcom.utils;

import android.view.View;

/**
 * Guards a view against repeated taps: disables it and enables it again after the given time.
 */
public class DisableViewUtil {

    /**
     * @param millis how long the view stays disabled, in milliseconds (callers pass 1000)
     */
    public static void disableViewForSeconds(final View view, int millis) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }
}
