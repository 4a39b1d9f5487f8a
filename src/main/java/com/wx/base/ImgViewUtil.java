/*
 * Shows an image file in an ImageView and leaves the view unchanged when the file is missing or
 * cannot be decoded.
 */
package com.wx.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImgViewUtil {
    public static void setImg (ImageView iv, String fp){
        if(FileUtil.exists(fp)) {
            Bitmap bmp = BitmapFactory.decodeFile(fp);
            if(bmp!=null)
                iv.setImageBitmap(bmp);
        }
    }
}
