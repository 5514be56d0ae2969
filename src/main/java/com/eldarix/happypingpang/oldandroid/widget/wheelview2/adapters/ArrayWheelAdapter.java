package com.eldarix.happypingpang.oldandroid.widget.wheelview2.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount() && items[index] != null) {
            return items[index].toString();
        }
        return null;
    }
}
