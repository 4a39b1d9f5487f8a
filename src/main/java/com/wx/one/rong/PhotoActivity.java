package com.wx.one.rong;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;

/**
 * 聊天图片大图：extras photo（本地或网络图片的 Uri），thumbnail（缩略图，先显示它）。
 */
public class PhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_photo);
        initTitle();
        title_name.setText(R.string.rong_photo_title);
        ImageView image = (ImageView) getView(R.id.arp_iv_photo);
        Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
        Uri photo = getIntent().getParcelableExtra("photo");
        if (thumbnail != null) {
            image.setImageURI(thumbnail);
        }
        if (photo != null) {
            if ("file".equals(photo.getScheme()) || "content".equals(photo.getScheme())) {
                image.setImageURI(photo);
            } else {
                ImageLoader.getInstance().displayImage(photo.toString(), image, options);
            }
        }
    }
}
