/*
 * Callback for grid ticks; box is null when single mode unticks a picture other than the one
 * touched.
 */
package com.wx.one.activity.chooseimg;

import android.widget.CheckBox;

/** Told when a picture of the album grid is ticked or unticked. */
public interface GridItemCallback {
    void onItemChecked(CheckBox box, int position, String path, boolean checked);
}
