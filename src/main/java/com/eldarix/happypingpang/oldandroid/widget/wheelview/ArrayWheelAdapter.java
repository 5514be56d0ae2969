package com.eldarix.happypingpang.oldandroid.widget.wheelview;

import java.util.List;

/**
 * Wheel adapter over a list of strings.
 */
public class ArrayWheelAdapter implements WheelAdapter {

    private List<String> items;

    public ArrayWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = items.get(i);
            if (item != null) {
                max = Math.max(max, item.length());
            }
        }
        return max;
    }
}
