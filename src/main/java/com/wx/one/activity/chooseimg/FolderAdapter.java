/*
 * Turns album maps into list rows. Each row's cover is decoded synchronously through
 * ImageScanner.decode while the row is built.
 */
package com.wx.one.activity.chooseimg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;

import java.util.HashMap;
import java.util.List;

/** Rows of the albums: cover picture (imgpath), name (filename) and number of pictures (filecount). */
public class FolderAdapter extends CommonBaseAdapter<HashMap<String, String>> {
    /**
     * Kept for its layout inflater.
     */
    private final Activity activity;

    public FolderAdapter(Activity activity, List<HashMap<String, String>> data) {
        super(activity, data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field is set again below so that no old
        // album shows through.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_img_folder, parent, false);
        }
        HashMap<String, String> folder = mList.get(position);
        ((TextView) getViewById(convertView, R.id.iif_tv_name)).setText(folder.get("filename"));
        ((TextView) getViewById(convertView, R.id.iif_tv_count)).setText(folder.get("filecount"));
        // A null cover clears the picture, so a reused row doesn't keep the previous album's
        // cover; an unreadable file also decodes to null.
        String cover = folder.get("imgpath");
        ((ImageView) getViewById(convertView, R.id.iif_iv_cover)).setImageBitmap(cover == null ? null : ImageScanner.decode(cover));
        return convertView;
    }
}
