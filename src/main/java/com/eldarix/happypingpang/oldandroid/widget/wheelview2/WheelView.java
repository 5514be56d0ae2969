package com.eldarix.happypingpang.oldandroid.widget.wheelview2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.eldarix.happypingpang.oldandroid.widget.wheelview2.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel over an ArrayWheelAdapter. It scrolls and flings with the finger, comes
 * to rest with one item in the middle band and tells the changing listeners each time the current
 * item changes. A cyclic wheel runs on past its last item to the first.
 */
public class WheelView extends View {

    private static final int SCROLL_DURATION = 300;

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Drawable centerDrawable;
    private int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    // Pixels the rows are moved from their rest place: positive when pulled down.
    private int scrollingOffset;
    private int lastScrollY;
    private boolean scrolling;
    private boolean flinging;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                flinging = false;
                scrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        scroller.forceFinished(true);
        flinging = false;
        scrollingOffset = 0;
        if (currentItem >= getItemsCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * The drawable drawn over the middle band, where the current item rests.
     */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /**
     * The colours of the fades drawn over the top and bottom rows, from the edge inwards.
     */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter is wrapped on a cyclic wheel and ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        scroller.forceFinished(true);
        flinging = false;
        scrolling = false;
        scrollingOffset = 0;
        setCurrent(index);
        invalidate();
    }

    private void setCurrent(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        return (fm.descent - fm.ascent) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                width = Math.max(width, (int) Math.ceil(textPaint.measureText(text.toString())));
            }
        }
        width += getItemHeight();
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        if (count > 0) {
            float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                CharSequence text = viewAdapter.getItemText(index);
                if (text == null) {
                    continue;
                }
                textPaint.setColor(i == 0 && scrollingOffset == 0 ? Color.BLACK : 0xFF666666);
                canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
            }
        }
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        int shadowHeight = Math.max(0, centerY - itemHeight / 2);
        GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        top.setBounds(0, 0, getWidth(), shadowHeight);
        top.draw(canvas);
        GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        bottom.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        bottom.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getAction();
        if (!gestureDetector.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the rows by dy pixels. Whole rows passed change the current item; a wheel that is not
     * cyclic overshoots its ends by less than a row and justify() brings it back.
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
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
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
        setCurrent(pos);
        invalidate();
    }

    /**
     * Rolls the rows to the nearest rest place.
     */
    private void justify() {
        flinging = false;
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int dy = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            dy = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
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
            if (flinging && !cyclic && ((currentItem == 0 && scrollingOffset > 0)
                    || (currentItem == count - 1 && scrollingOffset < 0))) {
                scroller.forceFinished(true);
            }
            invalidate();
        } else if (scrollingOffset != 0) {
            justify();
        } else {
            scrolling = false;
            invalidate();
        }
    }
}
