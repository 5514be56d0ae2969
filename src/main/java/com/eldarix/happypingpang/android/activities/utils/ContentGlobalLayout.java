package com.eldarix.happypingpang.android.activities.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eldarix.happypingpang.android.R;

public class ContentGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public View mContentView;

    public ContentGlobalLayout(View view) {
        this.mContentView = view;
    }

    // Shifts the content up by R.dimen.diff while the visible frame is noticeably
    // smaller than the root view (e.g. the soft keyboard is shown).
    @Override
    public void onGlobalLayout() {
        View view = this.mContentView;
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // This is the root height minus the visible frame height. Example: root 1920 and visible
        // 1100 give 820, which is above the 100 px threshold.
        int height = view.getRootView().getHeight() - (rect.bottom - rect.top);
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        int diff = (int) view.getResources().getDimension(R.dimen.diff);
        if (height > 100) {
            // layout() bounds are reset by the next layout pass, so this listener has to apply the
            // shift again on every global layout.
            view.layout(left, top - diff, right, bottom - diff);
        } else {
            // Puts back the view's current bounds when the frame is not reduced.
            view.layout(left, top, right, bottom);
        }
    }
}
