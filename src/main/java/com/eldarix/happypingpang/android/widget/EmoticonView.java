/*
 * Builds an emoticon picker: a ViewPager of 7-column grids, a row of page-indicator dots beneath
 * it and an optional send button. init splits one of two icon lists from EmoticonUtils, chosen by
 * isExpress, into pages of 20 icons plus a trailing delete button. instantiateItem tags each grid
 * with its page index, which onItemClick combines with the clicked position to pick the matching
 * text label and insert it into the attached EditText at the cursor. onPageSelected redraws the
 * dots, and setNeedSend or setExpress rebuild everything through init when their flag changes.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.EmoticonUtils;
import com.eldarix.happypingpang.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonView extends RelativeLayout implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener {


    private EditText input;
    private LinearLayout points;
    private ViewPager page;
    private List<View> views;
    /**
     * Read only inside init, so it takes effect through setNeedSend, which rebuilds the view.
     */
    private boolean needSend;
    /**
     * Chooses between the two icon and label list pairs; onItemClick indexes the label list by
     * icon position, so each pair must stay index-aligned.
     */
    private boolean isExpress = true;


    public EmoticonView(Context context) {
        super(context);
        init();
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmoticonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Clears the previous pager, dots and send button so that repeated calls from setNeedSend
        // or setExpress do not stack children.
        removeAllViews();
        points = new LinearLayout(this.getContext());
        page = new ViewPager(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        GridView grid;
        List<Integer> icons = new ArrayList<Integer>();
        views = new ArrayList<View>();
        List<Integer> data;
        if (isExpress) {
            data = EmoticonUtils.EXPRESSION_ICON;
        } else {
            data = EmoticonUtils.emoticonIcon;
        }
        // Every 20 icons form one page, followed by a delete button
        for (Integer i : data) {
            icons.add(i);
            // Example: 45 icons give pages of 20, 20 and 5 icons, each ending in the delete
            // button, so a full page fills 3 rows of 7 cells.
            if (icons.size() == 20) {
                grid = new GridView(this.getContext());
                grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                grid.setNumColumns(7);
                grid.setVerticalSpacing(Utils.dip2px(getContext(), 2));

                icons.add(R.drawable.deleteemoticonbtn);

                grid.setAdapter(new IconAdapter(this.getContext(), icons));
                // Starts a new list for the next page rather than clearing the one the adapter
                // just received.
                icons = new ArrayList<Integer>();
                views.add(grid);
                grid.setOnItemClickListener(this);
            }
        }
        // Handles the leftover icons when the count is not a multiple of 20; with an empty
        // remainder no extra page is added.
        if (icons.size() > 0 && icons.get(icons.size() - 1) != R.drawable.deleteemoticonbtn) {

            grid = new GridView(this.getContext());
            grid.setNumColumns(7);
            grid.setVerticalSpacing(Utils.dip2px(getContext(), 2));
            icons.add(R.drawable.deleteemoticonbtn);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

            grid.setAdapter(new IconAdapter(this.getContext(), icons));
            views.add(grid);
            grid.setOnItemClickListener(this);
        }


        page.setOnPageChangeListener(this);
        page.setAdapter(new MyPagerAdapter(views));
        // The bottom margin leaves a 30dp strip for the dot row and the send button, both aligned
        // to the parent's bottom.
        params.bottomMargin = Utils.dip2px(getContext(), 30);
        addView(page, params);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 30));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        points.setGravity(Gravity.CENTER);
        addView(points, lp);
        if (needSend) {
            ImageView send = new ImageView(getContext());
            send.setImageResource(R.drawable.chat_send);
            LayoutParams lp1 = new LayoutParams(Utils.dip2px(getContext(), 80), Utils.dip2px(getContext(), 25));
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            send.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so setSend may be called before or
                    // after the button is built.
                    if (EmoticonView.this.send != null) {
                        EmoticonView.this.send.doSend();
                    }
                }
            });
            addView(send, lp1);
        }
        update();
    }

    private void update() {
        points.removeAllViews();
        // Draws one dot per page and selects the current page's dot; runs from init and on every
        // page change.
        int now = page.getCurrentItem();
        ImageView imageview;
        int pad = Utils.dip2px(getContext(), 2);
        for (int i = 0; i < views.size(); i++) {
            imageview = new ImageView(getContext());
            if (i == now) {
                imageview.setImageResource(R.drawable.point_select);
            } else {
                imageview.setImageResource(R.drawable.point_normal);
            }
            imageview.setPadding(pad, pad, pad, pad);
            points.addView(imageview);
        }
    }

    /**
     * Without an EditText, clicks in the grid do nothing.
     */
    public void setEditText(EditText input) {
        this.input = input;
    }

    class IconAdapter extends ArrayAdapter<Integer> {

        public IconAdapter(Context context, List<Integer> objects) {
            // getView is overridden and builds the ImageView directly instead of inflating a
            // layout resource.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one, only swapping its image.
            if (convertView == null) {
                convertView = new ImageView(getContext());
            }
            ImageView image = (ImageView) convertView;
            image.setImageResource(this.getItem(position));
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (input != null) {
            // The last item of each page is the delete button
            if (parent.getAdapter().getCount() == position + 1) {
                // Deletes before the cursor: if the character just before it is ']' and a '['
                // exists earlier, the whole bracketed label goes, e.g. text "ab[x]" with the
                // cursor at 5 keeps "ab"; otherwise one character is removed, and at position 0
                // nothing happens.
                int s = input.getSelectionStart();
                if (s != 0) {
                    String text = input.getText().toString();
                    if (text.charAt(s - 1) == ']' && text.lastIndexOf('[', s - 1) >= 0) {
                        int start = text.substring(0, s).lastIndexOf('[');
                        input.getText().delete(start, s);
                    } else {
                        input.getText().delete(s - 1, s);
                    }
                }
            } else {
                String str = null;
                List<String> list;
                if (isExpress) {
                    list = EmoticonUtils.EXPRESSION_LIST;
                } else {
                    list = EmoticonUtils.emoticonLabel;
                }
                // The page index comes from the tag set in instantiateItem; e.g. position 3 on
                // page 1 maps to label 23, matching the 20 icons per page built in init.
                int index = (Integer) parent.getTag();
                index = index * 20 + position;
                str = input.getText().toString();
                int s = input.getSelectionStart();
                String img = list.get(index);
                // Splices the label in at the cursor and moves the cursor just past it, so
                // consecutive picks insert in order.
                String start = str.substring(0, s);
                String end = str.substring(s, str.length());
                str = start + img + end;
                input.setText(str);
                int i = s + img.length();
                input.setSelection(i);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        update();
    }

    class MyPagerAdapter extends PagerAdapter {
        private List<View> viewList;

        MyPagerAdapter(List<View> list) {
            viewList = list;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the grid view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the grid stays in viewList and is re-added by
            // instantiateItem.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            // The page index is read back in onItemClick
            viewList.get(position).setTag(position);
            return viewList.get(position);
        }

    }

    /**
     * Receives send-button clicks; may stay null, in which case clicks do nothing.
     */
    private DoSent send;

    public static interface DoSent {
        void doSend();
    }

    public void setSend(DoSent send) {
        this.send = send;
    }

    public void setNeedSend(boolean needSend) {
        // Rebuilds only when the flag changes, since init recreates every child view and a new
        // pager starts again on its first page.
        if (this.needSend != needSend) {
            this.needSend = needSend;
            init();
        }
    }

    public void setExpress(boolean isExpress) {
        if (this.isExpress != isExpress) {
            this.isExpress = isExpress;
            init();
        }
    }

}
