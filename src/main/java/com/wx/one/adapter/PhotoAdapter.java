/*
 * Binds picked photo paths into a grid of item_photo cells, decoding each one into a small
 * thumbnail. getCount, getItem and getView agree that positions below the photo count are photos
 * and the one after them is the add cell. setShowAddItem and setEditable change the grid's shape
 * and redraw it, while a delete mark changes the list itself.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;

import java.util.ArrayList;

/**
 * Picked photos (file paths) in a grid. With the add cell shown, one more cell follows the photos
 * (its position is the number of photos); when editable, each photo has a delete mark that takes it
 * out of the list.
 */
public class PhotoAdapter extends CommonBaseAdapter<String> {
    private static final int THUMB_PX = 240;
    private final Activity activity;
    /**
     * False until setShowAddItem or setShowAdd is called; setShowAdd only forwards to
     * setShowAddItem.
     */
    private boolean showAddItem;
    private boolean editable;

    public PhotoAdapter(Activity activity, ArrayList<String> photos) {
        super(activity, photos);
        this.activity = activity;
    }

    public void setShowAddItem(boolean show) {
        showAddItem = show;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setShowAdd(boolean show) {
        setShowAddItem(show);
    }

    @Override
    public int getCount() {
        // With 3 photos and the add cell shown, this returns 4. A caller can tell the add cell by
        // position == 3 or by getItem returning null.
        return super.getCount() + (showAddItem ? 1 : 0);
    }

    @Override
    public String getItem(int position) {
        return position < super.getCount() ? mList.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_photo, parent, false);
        }
        ImageView photo = (ImageView) getViewById(convertView, R.id.ip_iv_photo);
        View delete = getViewById(convertView, R.id.ip_iv_delete);
        // super.getCount is the photo count without the extra cell, so this branch is only ever
        // the add cell. It returns early, so no bitmap or new delete listener is set on it.
        if (position >= super.getCount()) {
            photo.setImageResource(R.drawable.ic_add_photo);
            delete.setVisibility(View.GONE);
            return convertView;
        }
        photo.setImageBitmap(thumbnail(mList.get(position)));
        delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the cell is bound. notifyDataSetChanged rebinds every
                // cell, so the later photos get their new positions.
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /** The picture scaled down to about THUMB_PX on its shorter side; null when it can't be read. */
    static Bitmap thumbnail(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        // For a 1200x900 picture, shorter is 900, so 900/240 gives 3. A picture 240 or smaller, or
        // one whose bounds cannot be read (reported as -1), decodes at full size.
        opts.inSampleSize = shorter > THUMB_PX ? shorter / THUMB_PX : 1;
        return BitmapFactory.decodeFile(path, opts);
    }
}
