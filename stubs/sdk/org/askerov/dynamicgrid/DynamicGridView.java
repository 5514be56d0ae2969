// Stand-in for DynamicGrid's DynamicGridView (org.askerov.dynamicgrid), which no registry serves.
// A GridView that takes its column count from its BaseDynamicGridAdapter. In edit mode
// (startEditMode) the item under the finger is dragged: each move over another reorderable
// position moves the item there in the adapter. stopEditMode ends it.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    private boolean mEditMode;
    private int mDragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
        }
    }

    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = reorderable(position) ? position : INVALID_POSITION;
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    private boolean reorderable(int position) {
        return position != INVALID_POSITION && getAdapter() instanceof BaseDynamicGridAdapter
                && ((BaseDynamicGridAdapter) getAdapter()).canReorder(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragPosition = reorderable(position) ? position : INVALID_POSITION;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION && position != mDragPosition && reorderable(position)) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, position);
                    mDragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                break;
        }
        // Taps still reach the items (e.g. their delete buttons) while nothing is dragged.
        return mDragPosition != INVALID_POSITION || super.onTouchEvent(event);
    }
}
