package com.eldarix.happypingpang.oldandroid.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical picker wheel. It shows visibleItems rows of the adapter's text around the current
 * item, scrolls and flings with the finger and always comes to rest with one item in the middle
 * band; getCurrentItem() reports that item.
 */
public class WheelView extends View {

    private static final int SCROLL_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private int textSize = 24;
    private int additionalItemHeight = 15;
    private int additionalItemSpace = 10;
    private int padding = 10;
    private int labelOffset = 0;

    // Pixels the rows are moved from their rest place: positive when pulled down.
    private int scrollingOffset;
    private int lastScrollY;
    private boolean scrolling;
    private boolean flinging;
    private boolean dragging;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (scrolling) {
                    scroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolling = true;
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                scrolling = true;
                flinging = true;
                invalidate();
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollingOffset = 0;
        if (adapter == null || currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the adapter is ignored. With animated, the wheel rolls to the item.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        flinging = false;
        if (animated && getItemHeight() > 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, (currentItem - index) * getItemHeight() - scrollingOffset, SCROLL_DURATION);
            scrolling = true;
        } else {
            scrollingOffset = 0;
            currentItem = index;
            scrolling = false;
        }
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public void setAdditionalItemHeight(int additionalItemHeight) {
        this.additionalItemHeight = additionalItemHeight;
        requestLayout();
        invalidate();
    }

    public void setAdditionalItemSpace(int additionalItemSpace) {
        this.additionalItemSpace = additionalItemSpace;
        requestLayout();
    }

    /**
     * Space kept left and right of the item text.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        requestLayout();
        invalidate();
    }

    /**
     * Space kept right of the item text.
     */
    public void setLabelOffset(int labelOffset) {
        this.labelOffset = labelOffset;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        return textSize + additionalItemHeight;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                width = Math.max(width, (int) Math.ceil(textPaint.measureText(text)));
            }
        }
        width += 2 * padding + labelOffset + additionalItemSpace;
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textX = padding + (getWidth() - 2 * padding - labelOffset) / 2f;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 && scrollingOffset == 0 ? Color.BLACK : 0xFF888888);
            canvas.drawText(text, textX, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        int action = event.getAction();
        dragging = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!gestureDetector.onTouchEvent(event) && action == MotionEvent.ACTION_UP) {
            justify();
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            invalidate();
        }
        return true;
    }

    /**
     * Moves the rows by dy pixels. Whole rows passed become a change of the current item; at
     * either end the rows may overshoot by less than a row and justify() brings them back.
     */
    private void doScroll(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight <= 0 || count == 0) {
            return;
        }
        scrollingOffset += dy;
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= passed * itemHeight;
        if (scrollingOffset > itemHeight) {
            scrollingOffset = itemHeight;
        } else if (scrollingOffset < -itemHeight) {
            scrollingOffset = -itemHeight;
        }
        currentItem = pos;
        invalidate();
    }

    /**
     * Rolls the rows to the nearest rest place.
     */
    private void justify() {
        flinging = false;
        int itemHeight = getItemHeight();
        int dy = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            dy = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
            dy = -itemHeight - scrollingOffset;
        }
        if (dy == 0) {
            scrolling = false;
            invalidate();
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
        scrolling = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            int count = getItemsCount();
            if (flinging && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0))) {
                scroller.forceFinished(true);
            }
            invalidate();
        } else if (dragging) {
            return;
        } else if (scrollingOffset != 0) {
            justify();
        } else {
            scrolling = false;
            invalidate();
        }
    }
}
