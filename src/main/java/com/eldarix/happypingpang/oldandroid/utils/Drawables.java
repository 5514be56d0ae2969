/*
 * Lookup tables of resource ids read by index: green and red digit images, where element d is the
 * image for digit d (indexes 0 to 9), and matching color and text tables for game status.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.oldandroid.R;

public class Drawables {

    public final static int[] GREEN_SCORE_DRAWABLE = {
            R.drawable.green_no0, R.drawable.green_no1, R.drawable.green_no2, R.drawable.green_no3, R.drawable.green_no4,
            R.drawable.green_no5, R.drawable.green_no6, R.drawable.green_no7, R.drawable.green_no8, R.drawable.green_no9
    };

    public final static int[] RED_SCORE_DRAWABLE = {
           R.drawable.red_no0, R.drawable.red_no1, R.drawable.red_no2, R.drawable.red_no3, R.drawable.red_no4, R.drawable.red_no5,
            R.drawable.red_no6, R.drawable.red_no7, R.drawable.red_no8, R.drawable.red_no9
    };

    /**
     * The status color and status text tables must keep the same length (7) and order, because one
     * status index reads from both; for example index 3 gives R.color.started with
     * R.string.started.
     */
    public final static int[] GAME_STATUS_TEXT_COLOR = {
            R.color.published, R.color.open, R.color.closed, R.color.started, R.color.over,
            R.color.canceled, R.color.draft
    };

    public final static int[] GAME_STATUS_TEXT = {
            R.string.published, R.string.open, R.string.closed, R.string.started, R.string.over,
            R.string.canceled, R.string.draft
    };

}
