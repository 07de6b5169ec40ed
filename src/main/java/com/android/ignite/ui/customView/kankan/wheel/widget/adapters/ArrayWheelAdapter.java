/*
 * Adapts an array to a wheel: the item count is the array length, and each in-range index yields
 * its element's text, with CharSequence elements returned unchanged.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel of the given items, each shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to length - 1 give null rather than throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
