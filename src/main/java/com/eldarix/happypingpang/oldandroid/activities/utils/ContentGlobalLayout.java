/*
 * Shifts a content view up while the window's hidden height exceeds 100 pixels, by listening for
 * global layout passes.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eldarix.happypingpang.oldandroid.R;

public class ContentGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public View mContentView;

    /**
     * Nothing happens until an instance is registered through a view tree observer's
     * addOnGlobalLayoutListener, after which it runs on every layout pass of that tree.
     */
    public ContentGlobalLayout(View v) {
        mContentView = v;
    }

    @Override
    public void onGlobalLayout() {
        View v = mContentView;
        //获取root在窗体的可视区域
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
        int rootInvisibleHeight = v.getRootView().getHeight()
                - (rect.bottom - rect.top);
        //若不可视区域高度大于100，则键盘显示
        //--令root整体上移，上移值为R.dimen.diff
        if(rootInvisibleHeight > 100){
            int left = v.getLeft();
            int top = v.getTop();
            int right = v.getRight();
            int bottom = v.getBottom();
            // getDimension returns pixels and the cast drops any fraction. The shift is taken from
            // the view's current bounds on each call.
            int diff = (int) mContentView.getResources().getDimension(R.dimen.diff);
            v.layout(left, top - diff, right, bottom - diff);
        } else {
            //--若不可视区域高度<=100，则键盘隐藏
            //--令root保持原位置
            int left = v.getLeft();
            int top = v.getTop();
            int right = v.getRight();
            int bottom = v.getBottom();
            v.layout(left, top, right, bottom);
        }
    }
}
