/*
 * List view that draws one extra header view over the top-left of its rows. The header is not
 * added as a child, so the list measures it in onMeasure, places it at 0,0 in onLayout and draws
 * it after the rows in dispatchDraw. It is drawn only while its visibility is VISIBLE.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class ListMoveView extends ListView {

    @SuppressWarnings("unused")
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
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent for its layout params, but not attached.
        setPinnedHeaderView(inflater.inflate(resId, this, false));
    }

    public void setPinnedHeaderView(View view) {
        mPinnedHeaderView = view;
        // A new layout pass gets the header measured and placed before it is first drawn.
        requestLayout();
    }

    public void setHideHeaderViewVisibility(int visibility) {
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPinnedHeaderView != null) {
            // Measured with the list's own size specs.
            measureChild(mPinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.layout(0, 0, mPinnedHeaderView.getMeasuredWidth(),
                    mPinnedHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the header sits on top of them.
        super.dispatchDraw(canvas);
        if (mPinnedHeaderView != null && mPinnedHeaderView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, mPinnedHeaderView, getDrawingTime());
        }
    }

}
