/*
 * A ListView that draws an extra pinned header at its top-left. The header is never added as a
 * child; instead it is measured in onMeasure, placed at (0, 0) in onLayout, and drawn in
 * dispatchDraw after the rows, so it sits on top of them.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class ListMoveView extends ListView {
    
    private static final String TAG = "ListMoveView";

    private View mPinnedHeaderView;

    public ListMoveView(Context context) {
        super(context);
    }

    public ListMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPinnedHeaderView(int resId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The list is passed as parent only so the inflated view gets layout params; attachToRoot
        // is false because the header is not added as a child.
        View view = inflater.inflate(resId, this, false);
        setPinnedHeaderView(view);
    }
    
    public void setPinnedHeaderView(View headerView) {
        mPinnedHeaderView = headerView;
        // Requests a layout so the new header gets measured and placed before it is drawn.
        requestLayout();
    }
    
    public void setHideHeaderViewVisibility(int visibility) {
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.setVisibility(visibility);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPinnedHeaderView != null) {
            // Measured with the list's own specs, so it can be at most as large as the list.
            measureChild(mPinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.layout(
                    0, 
                    0, 
                    mPinnedHeaderView.getMeasuredWidth(), 
                    mPinnedHeaderView.getMeasuredHeight()
            );
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 固定显示的headerView不为空，并且可显示
        if (mPinnedHeaderView != null && mPinnedHeaderView.getVisibility() ==  View.VISIBLE) {
                drawChild(canvas, mPinnedHeaderView, getDrawingTime());
        }
    }
}
