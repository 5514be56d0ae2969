package com.eldarix.happypingpang.oldandroid.widget.wheelview2;

/**
 * Wheel scroll start and end.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
