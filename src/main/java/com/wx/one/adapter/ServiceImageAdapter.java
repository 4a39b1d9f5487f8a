/*
 * Shows each address in the list as a picture in the photo-grid cell, with that cell's delete mark
 * always hidden.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;

import java.util.ArrayList;

/**
 * The pictures of a booking, by their addresses.
 */
public class ServiceImageAdapter extends CommonBaseAdapter<String> {

    public ServiceImageAdapter(Activity activity, ArrayList<String> urls) {
        super(activity, urls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_photo_grid, null);
        getViewById(view, R.id.ipg_iv_delete).setVisibility(View.GONE);
        // The addresses go to the image loader unchanged, so each must already carry its scheme,
        // unlike the file paths of the photo grid.
        ImageLoader.getInstance().displayImage(mList.get(position), (ImageView) getViewById(view, R.id.ipg_iv_photo));
        return view;
    }
}
