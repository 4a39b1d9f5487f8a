/*
 * Draws QR codes, Code 128 bar codes and round avatars as ARGB_8888 bitmaps. Both code types go
 * through encode, which asks ZXing for a bit matrix with UTF-8 text and a margin of 1, then turns
 * it into black and white pixels. createBarcode can add the text under the bars on a taller
 * canvas. toRoundBitmap crops the centre square through a shifted shader. Empty text or an
 * encoding failure gives null, not an exception.
 */
package com.wx.one.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Pictures made on the device: QR and bar codes (ZXing) and round avatars.
 */
public class BitmapUtil {
    private static final int QR_SIZE = 500;

    /** A square QR code of the text, QR_SIZE pixels a side; null when the text can't be encoded. */
    public static Bitmap createQrCode(String text) {
        return createQrCode(text, QR_SIZE, QR_SIZE);
    }

    public static Bitmap createQrCode(String text, int width, int height) {
        return encode(text, BarcodeFormat.QR_CODE, width, height);
    }

    /**
     * A Code 128 bar code of the text, width x height pixels (0: 80 % of the screen's width, and a
     * third of the width), with the text under it when displayCode; null when it can't be encoded.
     */
    public static Bitmap createBarcode(Context context, String text, int width, int height, boolean displayCode) {
        // On a screen 1080 pixels wide, w is 864 and h is 288.
        int w = width > 0 ? width : CommonUtils.getScreenSize(context).x * 4 / 5;
        int h = height > 0 ? height : w / 3;
        Bitmap code = encode(text, BarcodeFormat.CODE_128, w, h);
        if (code == null || !displayCode) {
            return code;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With h = 288, the text size is 57.6.
        paint.setTextSize(h / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The extra height is 1.5 times the text size: (int) 86.4 = 86, so the canvas is 374
        // pixels tall.
        Bitmap out = Bitmap.createBitmap(w, h + (int) (paint.getTextSize() * 1.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        // Text is centred, with its baseline at 374 - 19.2 = 354.8, inside the strip below the
        // bars, which end at 288.
        canvas.drawText(text, w / 2f, out.getHeight() - paint.getTextSize() / 3, paint);
        return out;
    }

    public static Bitmap createCodeBitmap(Context context, String text, int width, int height, boolean showText) {
        return createBarcode(context, text, width, height, showText);
    }

    private static Bitmap encode(String text, BarcodeFormat format, int width, int height) {
        // Empty text returns null before ZXing is called.
        if (text == null || text.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps the white border small around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix m = new MultiFormatWriter().encode(text, format, width, height, hints);
            // The buffer is sized from the returned matrix, not from the requested size, because
            // the writer may enlarge the matrix.
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Row-major order: pixel (x, y) is stored at y * width + x, the layout
                    // Bitmap.createBitmap expects.
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The middle square of the picture cut to a circle; null stays null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A 400 x 300 picture gives size 300 and a shift of (-50, 0), so the middle 300 x 300
        // square is drawn.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels, but the circle stays inside the shifted square, so the
        // repeats never show.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** An avatar: the picture as a circle. */
    public static Bitmap createHeaderBitmap(Bitmap bitmap) {
        // Same as toRoundBitmap, including returning null for null.
        return toRoundBitmap(bitmap);
    }
}
