package com.wx.one.activity.chooseimg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The pictures of one folder, each with a tick box; ticking tells the callback. Unless selectable,
 * a tap anywhere on a picture ticks it (selectable: only the box does).
 */
public class ImageGridAdapter extends CommonBaseAdapter<String> {
    private static final int THUMB_SIZE = 200;
    private final GridItemCallback callback;
    private final Set<String> checked = new HashSet<String>();
    private boolean selectable = true;

    public ImageGridAdapter(Context context, ArrayList<String> paths, GridItemCallback callback) {
        super(context, paths);
        this.callback = callback;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.item_img_grid, null);
        final String path = mList.get(position);
        ((ImageView) getViewById(view, R.id.iig_iv_image)).setImageBitmap(BitmapUtils.decodeFile(path, THUMB_SIZE));
        final CheckBox box = (CheckBox) getViewById(view, R.id.iig_cb_check);
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked.contains(path));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) checked.add(path);
                else checked.remove(path);
                callback.onItemChecked(position, path, box, isChecked);
            }
        });
        view.setOnClickListener(selectable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.toggle();
            }
        });
        return view;
    }
}
