/*
 * Feeds a wheel from an int array, each item shown as its decimal string; an index outside the
 * array throws, and maximum length is reported as 0.
 */
package com.quasalin.carryon.view;

public class IntegerWheelAdapter implements WheelAdapter {
    private int[] items;
    public IntegerWheelAdapter(int[] items) {
        this.items = items;
    }
    @Override
    public int getItemsCount() {
        return items.length;
    }
    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }
    @Override
    public int getMaximumLength() {
        return 0;
    }
}
