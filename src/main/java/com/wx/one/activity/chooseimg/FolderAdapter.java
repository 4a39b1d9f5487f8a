package com.wx.one.activity.chooseimg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of picture folders: the first picture, the folder's name and how many pictures it has.
 */
public class FolderAdapter extends CommonBaseAdapter<HashMap<String, String>> {
    private static final int THUMB_SIZE = 120;

    public FolderAdapter(Context context, List<HashMap<String, String>> folders) {
        super(context, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_img_folder, null);
        HashMap<String, String> f = mList.get(position);
        ((ImageView) getViewById(view, R.id.iif_iv_cover)).setImageBitmap(BitmapUtils.decodeFile(f.get("imgpath"), THUMB_SIZE));
        ((TextView) getViewById(view, R.id.iif_tv_name)).setText(f.get("filename"));
        ((TextView) getViewById(view, R.id.iif_tv_count)).setText(f.get("filecount"));
        return view;
    }
}
