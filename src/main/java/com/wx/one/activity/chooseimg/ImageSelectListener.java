package com.wx.one.activity.chooseimg;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told when ImageScanner has read a picture for a view (bitmap null when it can't be read).
 */
public interface ImageSelectListener {
    void onImageLoaded(ImageView view, Bitmap bitmap, String path);
}
