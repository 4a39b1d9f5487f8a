package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.util.BitmapUtils;

import java.util.ArrayList;

/**
 * The grid of photos picked for an upload (local files), ending with an "add" cell when shown.
 * Editable photos carry a mark that takes them off the list.
 */
public class PhotoAdapter extends CommonBaseAdapter<String> {
    private static final int THUMB_SIZE = 200;
    private boolean showAdd;
    private boolean editable;

    public PhotoAdapter(Activity activity, ArrayList<String> photos) {
        super(activity, photos);
    }

    public void setShowAddItem(boolean show) {
        showAdd = show;
        notifyDataSetChanged();
    }

    public void setShowAdd(boolean show) {
        setShowAddItem(show);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount() + (showAdd ? 1 : 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_photo_grid, null);
        ImageView photo = (ImageView) getViewById(view, R.id.ipg_iv_photo);
        ImageView delete = (ImageView) getViewById(view, R.id.ipg_iv_delete);
        boolean isAdd = position >= mList.size();
        if (isAdd) {
            photo.setImageResource(R.drawable.ic_add_photo);
        } else {
            photo.setImageBitmap(BitmapUtils.decodeFile(mList.get(position), THUMB_SIZE));
        }
        delete.setVisibility(editable && !isAdd ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
