package com.eldarix.happypingpang.oldandroid.widget.wheelview;

/**
 * Wheel adapter over the whole numbers from minValue up to maxValue, so item i is minValue + i.
 */
public class NumbericWheelAdapter implements WheelAdapter {

    private int maxValue;
    private int minValue;

    public NumbericWheelAdapter(int maxValue, int minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
    }
}
