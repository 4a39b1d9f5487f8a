package com.wx.one.activity.chooseimg;

import android.widget.CheckBox;

/**
 * Told when a picture of the grid is ticked or unticked.
 */
public interface GridItemCallback {
    void onItemChecked(int position, String path, CheckBox box, boolean checked);
}
