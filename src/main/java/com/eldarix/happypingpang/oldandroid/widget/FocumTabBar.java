/*
 * Tab bar built from a list of channels, plus an add button. setData turns each channel into an
 * inflated radio button and hands the list to the scrolling radio view. Taps there and checkItem
 * both move currentInex, which getCurrentChannel uses to pick the channel. Pager drag positions
 * are forwarded to the radio view unchanged. Tab taps and add taps go to listeners that may be
 * null.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注界面的Tab bar控件
 */
public class FocumTabBar extends LinearLayout {

    private ScrollRadioTabView radioGroup;

    /**
     * Last list given to setData; null until then, which getCurrentChannel turns into a null
     * result.
     */
    private List<DTOChannelItem> channels;

    /**
     * Updated both by taps and by checkItem. setData resets it to 0.
     */
    private int currentInex = 0;

    private LayoutInflater inflater;

    private ImageView add;

    /**
     * Outer tab listener, called after currentInex is updated, so it can already read
     * getCurrentIndex.
     */
    private ScrollRadioTabView.OnTabClickListener tabClickListener;

    private OnTabBarAddClickListener listener;

    public FocumTabBar(Context context) {
        super(context);
        init(context);
    }

    public FocumTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocumTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_focum_tab_bar, this);
        radioGroup = (ScrollRadioTabView) findViewById(R.id.widget_focum_tab_scrollRadioview);
        radioGroup.setOnTabClickListener(new com.eldarix.happypingpang.oldandroid.widget.ScrollRadioTabView.OnTabClickListener() {

            @Override
            public void onTabClick(View v, int currentIndex) {
                // Stored before the tap is passed on, so the index keeps up with taps even with no
                // outer listener.
                currentInex = currentIndex;
                if (tabClickListener != null)
                    tabClickListener.onTabClick(v, currentIndex);
            }
        });
        add = (ImageView) findViewById(R.id.widget_focum_tab_add);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTabBarAddClick();
            }
        });
    }

    /**
     * 设置增加Tab按钮事件监听
     * @param listener
     */
    public void setOnTabBarAddClickListener(OnTabBarAddClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Tab切换事件监听
     * @param tabClickListener
     */
    public void setOnTabClickListener(ScrollRadioTabView.OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * 设置数据源
     * @param channels
     */
    public void setData(final List<DTOChannelItem> channels) {
        // Null or empty input is ignored, leaving the old tabs, channels and index as they were.
        if(channels == null || channels.isEmpty())
        	return;
        this.channels = channels;
        // Reset before the new tabs go in, so the index does not point past a shorter list.
        currentInex = 0;
        radioGroup.setTabs(generateRadioBtnList(channels));
    }

    /**
     * 生成Tab按钮
     * @param channels
     * @return
     */
    private List<RadioButton> generateRadioBtnList(List<DTOChannelItem> channels) {
        List<RadioButton> list = new ArrayList<RadioButton>();
        for (int i = 0; i < channels.size(); i++) {
            // Inflated against the radio view for its layout params but not attached; the radio
            // view takes the buttons through setTabs.
            View btnView = inflater.inflate(R.layout.widget_focum_tab_item, radioGroup, false);
            RadioButton btn = (RadioButton) btnView.findViewById(R.id.widget_focum_tab_item_btn);
            btn.setText(channels.get(i).getName());
            // The tag carries the channel itself, so a button can be mapped back to its data.
            btn.setTag(channels.get(i));
            list.add(btn);
        }
        return list;
    }

    /**
     * 获取当前Tab数据源
     * @return
     */
    public List<DTOChannelItem> getChannels() {
        return channels;
    }

    /**
     * 获取当前Tab下标索引
     * @return
     */
    public int getCurrentIndex() {
        return currentInex;
    }

    /**
     * viewpager 滑动事件监听
     * @param position
     * @param positionOffset
     */
    public void onPagerDraging(int position, float positionOffset) {
        if (radioGroup != null) {
            radioGroup.onPageDraging(position, positionOffset);
        }
    }

    /**
     * 点击选择某个tab
     * @param position
     */
    public void checkItem(int position) {
        if (radioGroup != null) {
            radioGroup.checkRadioBtn(position);
        }
            // The index is stored even when the radio view is missing.
            currentInex = position;
    }
    
    /**
     * 获取当前选中的栏目解析
     * @return
     */
    public DTOChannelItem getCurrentChannel(){
        if(channels!=null){
            // Uses the index left by taps, checkItem or setData; for example after setData with
            // three channels and checkItem(2), the third channel is returned.
            return channels.get(currentInex);
        }
        return null;
    }

    public interface OnTabBarAddClickListener {
        public void onTabBarAddClick();
    }

}
