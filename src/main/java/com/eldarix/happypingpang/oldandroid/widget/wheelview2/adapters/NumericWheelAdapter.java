package com.eldarix.happypingpang.oldandroid.widget.wheelview2.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers from minValue up to maxValue, so item i shows minValue + i.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, numbers(minValue, maxValue));
    }

    private static String[] numbers(int minValue, int maxValue) {
        String[] items = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(minValue + i);
        }
        return items;
    }
}
