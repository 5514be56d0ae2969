/*
 * Draws a row of page dots at the right edge and a white caption at the left, marking which of
 * several pages is current. init builds both children once. setPageSize and setPageIndex store the
 * count and the current index, then call refreshPoint, which reuses, adds or removes dot views
 * until the stored count exists and colours the current dot blue.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Utils;

public class PointPageView extends RelativeLayout {
    
    private TextView des;
    private LinearLayout pointLayout;
    
    /**
     * Index of the blue dot; when it lies outside 0..mDisplaySize-1, every dot is white.
     */
    private int mDisplayIndex;
    /**
     * Number of dots; it starts at 0, so setPageSize(0) on a new view draws nothing.
     */
    private int mDisplaySize;

    private void init() {
        pointLayout = new LinearLayout(getContext());
        pointLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The dot row spans the full height at the right edge with a 5 dp gap, and its vertical
        // gravity centres the dots.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = Utils.dip2px(getContext(), 5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(pointLayout, lp);
        
        des = new TextView(getContext());
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        des.setTextColor(Color.WHITE);
        lp1.leftMargin = Utils.dip2px(getContext(), 5);
        addView(des, lp1);
    }

    public PointPageView(Context context) {
        super(context, null);
        init();
    }

    public void setDes(String des) {
        this.des.setText(des);
    }
    
    public PointPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setPageSize(int pageSize) {
        // An unchanged size skips the redraw, while setPageIndex always redraws.
        if (mDisplaySize != pageSize) {
            mDisplaySize = pageSize;
            refreshPoint();
        }
    }
    
    public void setPageIndex(int pageIndex) {
        mDisplayIndex = pageIndex;
        refreshPoint();
    }
    
    /**
     * Same effect as setDes.
     */
    public void setDescription(String des) {
        this.des.setText(des);
    }
    
    /**
     * Example: size 3 and index 1 give white, blue, white; a later setPageSize(2) recolours the
     * first two dots and removes the third view.
     */
    private void refreshPoint() {
        int pad = Utils.dip2px(getContext(), 2);
        
        for (int i = 0; i < mDisplaySize; i++) {
            ImageView img;
            // A dot is created only when the row has fewer than i+1 children, and each new dot
            // gets 2 dp padding on every side.
            if (pointLayout.getChildCount() <= i) {
                img = new ImageView(getContext());
                img.setPadding(pad, pad, pad, pad);
                pointLayout.addView(img);
            } else {
                img = (ImageView)pointLayout.getChildAt(i);
            }
            
            if (i == mDisplayIndex) {
                img.setImageResource(R.drawable.bule_point);
            } else {
                img.setImageResource(R.drawable.white_point);
            }
        }
        // Removes from the end, so shrinking the size drops the last dots.
        while (pointLayout.getChildCount() > mDisplaySize) {
            pointLayout.removeViewAt(pointLayout.getChildCount() - 1);
        }
    }
}
