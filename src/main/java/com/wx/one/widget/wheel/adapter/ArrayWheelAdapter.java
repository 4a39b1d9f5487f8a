/*
 * Adapts an array to WheelViewAdapter; a null array counts as zero rows.
 */
package com.wx.one.widget.wheel.adapter;

import android.content.Context;

/** Rows from an array, each shown as its toString(). */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    /**
     * The context is not kept.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index out of range or a null element gives an empty string instead of an exception.
        return index >= 0 && index < getItemsCount() && items[index] != null ? items[index].toString() : "";
    }
}
