/*
 * Loads a local picture scaled down to roughly an image view's size and shows its middle square as
 * a circle on that view. showRoundImage picks the side length: the larger of the view's width and
 * height, or DEF_SIZE before layout. decodeFile then reads the file with a power-of-two sample
 * size. toRoundBitmap maps the source's centred square onto a new size-by-size bitmap through a
 * shader and paints only a circle of it.
 */
package com.wx.one.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 没有控件尺寸时，圆形头像的默认边长（像素） */
	private static final int DEF_SIZE = 200;

	/**
	 * 把本地图片裁成圆形显示在 iv 上；文件读不出时不改变 iv
	 */
	public static void showRoundImage(ImageView iv, String path) {
		// Both are 0 before the view is laid out, which is why a fallback side is needed.
		int size = Math.max(iv.getWidth(), iv.getHeight());
		if (size <= 0) {
			size = DEF_SIZE;
		}
		Bitmap src = decodeFile(path, size);
		if (src == null) {
			Logger.i("showRoundImage: can not decode " + path);
			return;
		}
		iv.setImageBitmap(toRoundBitmap(src, size));
	}

	/**
	 * 按目标边长取样读取图片，避免大图占用过多内存
	 */
	public static Bitmap decodeFile(String path, int reqSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		int minSide = Math.min(opts.outWidth, opts.outHeight);
		// Doubles the sample while the halved short side still reaches reqSize, so the decoded
		// short side never drops below it. With a 1000 short side and reqSize 200: sample 2 (500),
		// then 4 (250), then 8 would give 125, so it stops at 4. When the bounds can't be read the
		// short side isn't positive, the loop doesn't run and sample stays 1.
		while (minSide / (sample * 2) >= reqSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 取图片中间的正方形，缩放到 size 并裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap src, int size) {
		int side = Math.min(src.getWidth(), src.getHeight());
		// For a 400x300 source and size 200: side 300, scale about 0.667, x shift -(100)/2*0.667 =
		// -33.3. The middle 300x300 then lands exactly on 0..200.
		float scale = (float) size / side;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(-(src.getWidth() - side) / 2f * scale,
				-(src.getHeight() - side) / 2f * scale);

		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return out;
	}
}
