/*
 * Paints the bitmap through a BitmapShader whose matrix draw() rebuilds from the current bounds
 * and scale type, so the bitmap fills whatever shape and size it is drawn at. Each setter changes
 * one field and invalidates. The border colour follows the drawable's state when the colour list
 * is stateful. fromDrawable turns any drawable into one, drawing non-bitmap drawables into a new
 * bitmap.
 */
package com.wx.one.widget;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * The picture of a RoundedImageView: a bitmap drawn with rounded corners (or as an oval) and an
 * optional border. FIT_XY stretches the bitmap over the bounds; every other scale type fills them,
 * cut to the middle. The radius rounds all four corners.
 */
public class RoundedDrawable extends Drawable {
    /**
     * Its size is the intrinsic size; fromDrawable passes a bitmap drawable's bitmap in as it is.
     */
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;
    private boolean oval;

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth, ColorStateList borderColors, boolean oval,
            boolean borderOverlay, boolean cornerTopLeft, boolean cornerTopRight, boolean cornerBottomRight,
            boolean cornerBottomLeft, boolean mutateBackground, boolean tileBackground, boolean innerBorder) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        this.borderColors = borderColors;
        this.oval = oval;
        // CLAMP repeats edge pixels outside the bitmap, but the scaling in draw() makes the bitmap
        // cover the bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A stroke, which is centred on the shape's edge.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The drawable as a RoundedDrawable: drawn into a bitmap of its own size (1 x 1 when it has none). */
    public static Drawable fromDrawable(Drawable drawable, int cornerRadius, int borderWidth, ColorStateList borderColors,
            boolean oval, boolean borderOverlay, boolean cornerTopLeft, boolean cornerTopRight, boolean cornerBottomRight,
            boolean cornerBottomLeft, boolean mutateBackground, boolean tileBackground, boolean innerBorder) {
        // An existing RoundedDrawable is returned as it is; the radius, border and oval arguments
        // are not applied to it.
        if (drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1 (a plain colour, for example), hence
            // the 1-pixel minimum. The given drawable's bounds are changed to the bitmap's size.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval, borderOverlay, cornerTopLeft,
                cornerTopRight, cornerBottomRight, cornerBottomLeft, mutateBackground, tileBackground, innerBorder);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // null falls back to FIT_CENTER, which draw() treats like every type other than FIT_XY.
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidateSelf();
    }

    public void setBorderColors(ColorStateList colors) {
        borderColors = colors;
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        Matrix matrix = new Matrix();
        // Stretches each axis on its own: bounds 200x100 and a 100x100 bitmap give scale 2 across
        // and 1 down.
        if (scaleType == ScaleType.FIT_XY) {
            matrix.setScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        } else {
            // Takes the larger ratio so both sides are covered. With the same numbers the scale is
            // 2, the bitmap becomes 200x200, and it is shifted by (0, -50) to keep the middle.
            float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((bounds.width() - bitmap.getWidth() * scale) / 2, (bounds.height() - bitmap.getHeight() * scale) / 2);
        }
        // Shader coordinates are canvas coordinates, so the shift to the bounds' corner is applied
        // last.
        matrix.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(matrix);
        RectF inner = new RectF(bounds);
        // Moving in by half the border makes the centred stroke end exactly at the bounds. With
        // border 4 the inset is 2, and because the picture uses the same rectangle, its outer 2px
        // lie under the border.
        inner.inset(borderWidth / 2f, borderWidth / 2f);
        if (oval) {
            canvas.drawOval(inner, paint);
        } else {
            canvas.drawRoundRect(inner, cornerRadius, cornerRadius, paint);
        }
        if (borderWidth > 0 && borderColors != null) {
            borderPaint.setStrokeWidth(borderWidth);
            // The default colour is used when no state in the list matches.
            borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
            if (oval) {
                canvas.drawOval(inner, borderPaint);
            } else {
                canvas.drawRoundRect(inner, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        return borderColors != null && borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true whenever the colours are stateful, so every state change redraws, whether
        // or not the colour changed.
        return isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because rounded corners and ovals leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
