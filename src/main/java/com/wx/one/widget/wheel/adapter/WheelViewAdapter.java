/*
 * Supplies a WheelView with its row count and per-row text.
 */
package com.wx.one.widget.wheel.adapter;

/** The rows of a WheelView. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** The text of row index. */
    CharSequence getItemText(int index);
}
