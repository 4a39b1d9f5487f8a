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
 * A picture drawn with rounded corners (or as an oval) and an optional border, for RoundedImageView.
 */
public class RoundedDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
		bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/** The drawable as a rounded one (itself when it already is). */
	public static RoundedDrawable fromDrawable(Drawable drawable, int cornerRadius, int borderWidth, ColorStateList borderColors,
			boolean oval, boolean borderOverlay, boolean cornerTopLeft, boolean cornerTopRight, boolean cornerBottomRight,
			boolean cornerBottomLeft, boolean mutateBackground, boolean tileBackground, boolean innerBorder) {
		if (drawable instanceof RoundedDrawable) {
			return (RoundedDrawable) drawable;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = Math.max(drawable.getIntrinsicWidth(), 2), h = Math.max(drawable.getIntrinsicHeight(), 2);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval, borderOverlay, cornerTopLeft,
				cornerTopRight, cornerBottomRight, cornerBottomLeft, mutateBackground, tileBackground, innerBorder);
	}

	@Override
	public void draw(Canvas canvas) {
		RectF area = new RectF(getBounds());
		float sx = area.width() / bitmap.getWidth(), sy = area.height() / bitmap.getHeight();
		Matrix m = new Matrix();
		if (scaleType == ScaleType.FIT_XY) {
			m.setScale(sx, sy);
		} else {
			float s = scaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
			m.setScale(s, s);
			m.postTranslate((area.width() - bitmap.getWidth() * s) / 2, (area.height() - bitmap.getHeight() * s) / 2);
		}
		m.postTranslate(area.left, area.top);
		bitmapPaint.getShader().setLocalMatrix(m);
		area.inset(borderWidth / 2f, borderWidth / 2f);
		if (oval) {
			canvas.drawOval(area, bitmapPaint);
		} else {
			canvas.drawRoundRect(area, cornerRadius, cornerRadius, bitmapPaint);
		}
		if (borderWidth > 0 && borderColors != null) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
			if (oval) {
				canvas.drawOval(area, borderPaint);
			} else {
				canvas.drawRoundRect(area, cornerRadius, cornerRadius, borderPaint);
			}
		}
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
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		bitmapPaint.setColorFilter(filter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType != null ? scaleType : ScaleType.FIT_CENTER;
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
}
