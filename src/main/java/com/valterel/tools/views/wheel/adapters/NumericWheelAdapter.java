package com.valterel.tools.views.wheel.adapters;

import android.content.Context;

/**
 * Wheel rows for the whole numbers from minValue to maxValue, both included; row 0 is minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue >= minValue ? maxValue - minValue + 1 : 0;
    }
}
