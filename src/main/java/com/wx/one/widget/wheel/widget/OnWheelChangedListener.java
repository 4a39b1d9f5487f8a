/*
 * WheelView calls this with the previous and new row index.
 */
package com.wx.one.widget.wheel.widget;

/** Told when a wheel's current row changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
