/*
 * Shows one chat picture full size. The photo extra is preferred and the thumbnail is the
 * fallback, both loaded through ImageLoader with the inherited display options. With neither
 * extra, the image view stays empty.
 */
package com.wx.one.rong;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;

/**
 * 聊天图片大图：extras photo（本地或网络图片的 Uri），没有时显示 thumbnail（缩略图）。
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
        // photo wins whenever it is present, even if a thumbnail was also given.
        Uri shown = photo != null ? photo : thumbnail;
        if (shown != null) {
            // The Uri is passed as a string, so local and network addresses go through the same
            // loader call.
            ImageLoader.getInstance().displayImage(shown.toString(), image, options);
        }
    }
}
