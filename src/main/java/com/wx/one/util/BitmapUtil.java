package com.wx.one.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/** Pictures made from text: bar codes. */
public class BitmapUtil {

    /**
     * The text as a CODE 128 bar code of width x height pixels (a width or height below 1 takes the
     * screen's width, or a third of it); with showText the text is written under the bars. Null for
     * an empty text.
     */
    public static Bitmap createCodeBitmap(Context context, String text, int width, int height, boolean showText) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        int w = width > 0 ? width : CommonUtils.getScreenSize(context).x;
        int h = height > 0 ? height : w / 3;
        int textSize = showText ? h / 5 : 0;
        BitMatrix bars;
        try {
            bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, w, h - textSize);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                if (bars.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        if (showText) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            new Canvas(bitmap).drawText(text, bars.getWidth() / 2f, h - textSize * 0.2f, paint);
        }
        return bitmap;
    }
}
