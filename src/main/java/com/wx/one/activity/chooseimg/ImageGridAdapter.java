/*
 * Backs the picture grid. Each cell asks ImageScanner to decode its picture off the main thread,
 * and tick state is kept in a map keyed by position, so recycled cells show the right state. Every
 * tick change is reported to the GridItemCallback.
 */
package com.wx.one.activity.chooseimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;

import java.util.ArrayList;

/**
 * An album's pictures in a grid, each with a tick box; ticking or unticking tells the callback. In
 * single mode (setSelectable(true)) ticking a picture unticks the others.
 */
public class ImageGridAdapter extends CommonBaseAdapter<String> {
    private final Activity activity;
    private final GridItemCallback callback;
    private final ImageScanner scanner;
    /**
     * Tick state by list position; a position never set reads as false.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private boolean single;

    public ImageGridAdapter(Activity activity, ArrayList<String> files, GridItemCallback callback) {
        super(activity, files);
        this.activity = activity;
        this.callback = callback;
        // One scanner per adapter, but its decoding thread is shared by all scanners.
        this.scanner = new ImageScanner(activity);
    }

    /** True: one picture at a time; false: several. */
    public void setSelectable(boolean single) {
        this.single = single;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_img_grid, parent, false);
        }
        final String path = mList.get(position);
        ImageView image = (ImageView) getViewById(convertView, R.id.iig_iv_image);
        // Clears a recycled cell's old picture while the new one loads.
        image.setImageBitmap(null);
        // The tag records which path the cell now wants; finished decodes are checked against it
        // below.
        image.setTag(path);
        scanner.loadImage(image, new ImageSelectListener() {
            @Override
            public void onImageLoaded(ImageView view, Bitmap bitmap, String loaded) {
                // By the time a decode finishes, a recycled cell may already have moved on to
                // another path, so stale bitmaps are dropped.
                if (loaded.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, path);
        final CheckBox box = (CheckBox) getViewById(convertView, R.id.iig_cb);
        // Detached first, so that restoring the saved state doesn't fire the listener and report a
        // change the user didn't make.
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked.get(position));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked && single) {
                    // Unticks every other ticked position and reports each one; there is no view
                    // at hand for them, hence the null box.
                    for (int i = checked.size() - 1; i >= 0; i--) {
                        if (checked.valueAt(i) && checked.keyAt(i) != position) {
                            int other = checked.keyAt(i);
                            checked.put(other, false);
                            callback.onItemChecked(null, other, mList.get(other), false);
                        }
                    }
                    // Redraws the visible cells so their boxes show the cleared state.
                    notifyDataSetChanged();
                }
                checked.put(position, isChecked);
                callback.onItemChecked(box, position, path, isChecked);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture toggles the box, which then goes through the listener above.
                box.toggle();
            }
        });
        return convertView;
    }
}
