/*
 * Emoticon picker that pages icon grids in a ViewPager, with a row of dots for the current page
 * and an optional send button. Clicking an icon inserts its text label into the EditText given by
 * setEditText at the cursor. The last cell of each page deletes back one bracketed label or one
 * character. init builds every view and is rerun whenever setNeedSend or setExpress changes the
 * mode, since the layout is never patched in place. Icons and labels are matched by index: page
 * times 20 plus cell position.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.EmoticonUtils;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonView extends RelativeLayout implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * False when the constructors run, so the send button only appears after setNeedSend(true)
     * rebuilds the view.
     */
    private boolean needSend;
    private ViewPager page;
    private LinearLayout points;
    private List<View> views;
    private EditText input;
    private DoSent send;
    /**
     * Chooses between EmoticonUtils.EXPRESSION_ICON with EXPRESSION_LIST and emoticonIcon with
     * emoticonLabel; the chosen icon and label lists must line up index for index.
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

    private void init(){
        // Cleared first because init also rebuilds an existing view after a mode change.
        removeAllViews();
        points = new LinearLayout(getContext());
        page = new ViewPager(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        GridView icon;
        List<Integer> list = new ArrayList<>();
        views = new ArrayList<>();
        List<Integer> targetIcon = isExpress ? EmoticonUtils.EXPRESSION_ICON : EmoticonUtils.emoticonIcon;
        // each page holds 20 icons followed by the delete button
        for (Integer i : targetIcon){
            list.add(i);
            // Example: 45 icons give pages of 20, 20 and 5; each full page becomes a 7-column grid
            // of 21 cells with the delete button last, and a fresh list starts for the next page.
            if (list.size()==20){
                icon = new GridView(getContext());
                icon.setSelector(new ColorDrawable(0));
                icon.setNumColumns(7);
                icon.setVerticalSpacing(Utils.dip2px(getContext(), 2));
                list.add(R.drawable.deleteemoticonbtn);
                icon.setAdapter(new IconAdapter(getContext(), list));
                list = new ArrayList<>();
                views.add(icon);
                icon.setOnItemClickListener(this);
            }
        }
        // Leftover icons fewer than 20 get a last, shorter page with the delete button; when the
        // count is an exact multiple of 20 the list is empty here and no extra page is made.
        if (list.size() > 0 && list.get(list.size()-1)!= R.drawable.deleteemoticonbtn) {
            icon = new GridView(getContext());
            icon.setNumColumns(7);
            icon.setVerticalSpacing(Utils.dip2px(getContext(), 2));
            list.add(R.drawable.deleteemoticonbtn);
            icon.setSelector(new ColorDrawable(0));
            icon.setAdapter(new IconAdapter(getContext(), list));
            views.add(icon);
            icon.setOnItemClickListener(this);
        }
        page.setOnPageChangeListener(this);
        page.setAdapter(new MyPagerAdapter(views));
        // The bottom margin leaves a 30dp strip for the dot row added next.
        params.bottomMargin = Utils.dip2px(getContext(), 30);
        addView(page, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 30));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        points.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        addView(points, params);

        if (needSend){
            ImageView sendBtn = new ImageView(getContext());
            sendBtn.setImageResource(R.drawable.chat_send);
            params = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 80), Utils.dip2px(getContext(), 25));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sendBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != send) {
                        send.doSend();
                    }
                }
            });
            addView(sendBtn, params);
        }
        // Draws the dots once for the initial page; after that onPageSelected redraws them.
        update();
    }

    /**
     * Rebuilds one dot per page, with the current page's dot using point_select, so the row always
     * matches views.size().
     */
    private void update(){
        points.removeAllViews();
        int select = page.getCurrentItem();
        int padding = Utils.dip2px(getContext(), 2);
        ImageView image;
        for (int i = 0; i < views.size(); i++){
            image = new ImageView(getContext());
            if (i==select){
                image.setImageResource(R.drawable.point_select);
            } else {
                image.setImageResource(R.drawable.point_normal);
            }
            image.setPadding(padding, padding, padding, padding);
            points.addView(image);
        }
    }

    public void setEditText(EditText editText){
        input = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (input==null){
            return;
        }
        // The delete button is the adapter's last item on every page, so position+1 equal to the
        // count means delete.
        if (parent.getAdapter().getCount()==(position+1)){
            int start = input.getSelectionStart();
            // Nothing is deleted when the cursor is at the start.
            if(start == 0){
                return;
            }
            String text = input.getText().toString();
            int i = text.substring(0, start).lastIndexOf('[');
            // Example: in hi[smile] with the cursor at 9, the char before it is ] and the last [
            // before the cursor is at 2, so 2 to 9 is removed, leaving hi; otherwise only one
            // character goes.
            if (text.charAt(start-1) == ']' && i >= 0){
                input.getText().delete(i , start);
            } else {
                input.getText().delete(start - 1, start);
            }
        } else {
            List<String> list = isExpress ? EmoticonUtils.EXPRESSION_LIST : EmoticonUtils.emoticonLabel;
            // The tag is the page index that MyPagerAdapter.instantiateItem set on the grid.
            int index = (Integer)parent.getTag();
            // Every page before this one holds exactly 20 icons, so page 1, cell 3 picks label 23.
            int target = index * 20 + position;
            String message = input.getText().toString();
            int start = input.getSelectionStart();
            String insert = list.get(target);
            // The whole text is replaced with the label spliced in at the cursor, and the cursor
            // is then moved to just after the label.
            message = message.substring(0, start) + insert + message.substring(start, message.length());
            input.setText(message);
            input.setSelection(start + insert.length());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        update();
    }

    public void setSend(DoSent send){
        this.send = send;
    }

    public void setNeedSend(boolean send){
        // Only a real change triggers init, which builds a new ViewPager and so starts again on
        // its first page.
        if (needSend!=send){
            needSend = send;
            init();
        }
    }

    public void setExpress(boolean isExpress){
        if (this.isExpress!=isExpress){
            this.isExpress = isExpress;
            init();
        }
    }

    class IconAdapter extends ArrayAdapter<Integer> {

        public IconAdapter(Context context, List<Integer> list) {
            // The -1 resource is never inflated because getView below builds each cell as an
            // ImageView itself, reusing convertView when given.
            super(context, -1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(getContext());
            }
            ((ImageView) convertView).setImageResource(getItem(position));
            return convertView;
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        MyPagerAdapter(List<View> list) {
            viewList = list;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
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
            // Tagging the grid with its position is what lets onItemClick find the page index.
            viewList.get(position).setTag(position);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page views themselves serve as the pager's keys, so identity is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Callback run by the send button, which exists only while needSend is true.
     */
    public interface DoSent{
        void doSend();
    }

}
