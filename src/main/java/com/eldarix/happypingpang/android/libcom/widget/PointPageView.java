/*
 * Draws a page indicator bar: a row of dot images pinned to the right edge and a white caption on
 * the left, both built in code rather than inflated. Callers set the page count and the current
 * page, and each change rebuilds the dots through one routine that reuses existing dot views,
 * marks the current one with the blue drawable and trims any surplus.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;

public class PointPageView extends RelativeLayout {

    /**
     * Number of dots to show; it starts at 0, so no dots exist until setPageSize is given a
     * positive count.
     */
    private int mDisplaySize;
    private int mDisplayIndex;
    private LinearLayout pointLayout;
    private TextView des;

    public PointPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointPageView(Context context) {
        super(context, null);
        init();
    }

    private void init() {
        pointLayout = new LinearLayout(getContext());
        pointLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Margins are converted from dp so the spacing matches across screen densities.
        params.rightMargin =
                ScreenUtil.dip2px(getContext(), 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(pointLayout, params);

        des = new TextView(getContext());
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        des.setTextColor(Color.WHITE);
        params.leftMargin =
                ScreenUtil.dip2px(getContext(), 5);
        addView(des, params);
    }

    public void setDes(String txt) {
        des.setText(txt);
    }

    public void showPointCenter() {
        LayoutParams params = (LayoutParams) pointLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
    }

    public void setPageSize(int displaySize) {
        // The same count means the dots are already right, so this returns early; a new index
        // alone goes through setPageIndex, which always refreshes.
        if (mDisplaySize == displaySize) {
            return;
        }
        mDisplaySize = displaySize;
        refreshPoint();
    }

    public void setPageIndex(int displayIndex) {
        mDisplayIndex = displayIndex;
        refreshPoint();
    }

    public void setDescription(String txt) {
        des.setText(txt);
    }

    private void refreshPoint() {
        int padding = ScreenUtil.dip2px(getContext(), 2);
        // Reuses child i when it exists and only creates views past the current child count.
        // Example: count 3 and index 1 with five children reuses children 0 to 2, makes child 1
        // blue and the others white, then the loop below drops children 4 and 3.
        for (int i = 0; i < mDisplaySize; i++) {
            ImageView imageView;
            if (pointLayout.getChildCount() <= i) {
                imageView = new ImageView(getContext());
                imageView.setPadding(padding, padding, padding, padding);
                pointLayout.addView(imageView);
            } else {
                imageView = (ImageView) pointLayout.getChildAt(i);
            }

            // An index outside 0 to count-1, such as -1, leaves every dot white.
            if (i == mDisplayIndex) {
                imageView.setImageResource(R.drawable.libcom_widget_ad_point_blue);
            } else {
                imageView.setImageResource(R.drawable.libcom_widget_ad_point_white);
            }

        }
        // Removes from the end so the lower indices stay valid while the row shrinks.
        while (pointLayout.getChildCount() > mDisplaySize) {
            pointLayout.removeViewAt(pointLayout.getChildCount() - 1);
        }
    }

}
