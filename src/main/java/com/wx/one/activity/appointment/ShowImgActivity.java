/*
 * Previews one picture from the list that DataModel holds, decoded from its path. The action on
 * the right of the title removes that picture from the list and closes the screen.
 */
package com.wx.one.activity.appointment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataModel;
import com.wx.one.util.BitmapUtils;

import java.util.ArrayList;

/**
 * 图片预览：DataModel 当前图片列表中选中的那张；标题右侧"删除"把它从列表中去掉并返回。
 */
public class ShowImgActivity extends BaseActivity implements View.OnClickListener {
    private static final int PREVIEW_SIZE = 1080;
    private ArrayList<String> photos;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        initTitle();
        photos = DataModel.getInstance().getmCurrentPhotoList();
        position = DataModel.getInstance().getCurrentPicPos();
        title_right_tv.setText(R.string.common_delete);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        // An out-of-range position leaves the title and the image unset; the delete action then
        // only closes the screen.
        if (position >= 0 && position < photos.size()) {
            // The count is one-based: position 0 of 3 photos reads "1/3".
            title_name.setText((position + 1) + "/" + photos.size());
            ((ImageView) getView(R.id.asi_iv_photo)).setImageBitmap(BitmapUtils.decodeFile(photos.get(position), PREVIEW_SIZE));
        }
    }

    @Override
    public void onClick(View v) {
        if (position >= 0 && position < photos.size()) {
            // Removes by index, at the same position the preview showed.
            photos.remove(position);
        }
        // Closes whether or not anything was removed.
        finish();
    }
}
