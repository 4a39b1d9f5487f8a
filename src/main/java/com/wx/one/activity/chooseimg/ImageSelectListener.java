/*
 * Callback for ImageScanner.loadImage; it isn't called once the activity is finishing.
 */
package com.wx.one.activity.chooseimg;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Told when ImageScanner has read a picture for a view (on the main thread); the bitmap is null when it could not be read. */
public interface ImageSelectListener {
    void onImageLoaded(ImageView view, Bitmap bitmap, String path);
}
