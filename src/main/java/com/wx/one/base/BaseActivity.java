package com.wx.one.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wx.one.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends Activity{
	protected static String TAG = "";

	/** The title bar (layout title_bar) views, found by initTitle. */
	protected ImageView title_back;
	protected TextView title_name;
	protected TextView title_right_tv;
	protected ImageView title_right_iv;

	/** How pictures are shown: setOptions picks the picture shown while loading or on failure. */
	protected DisplayImageOptions options;
	/** Fades a picture in the first time it is shown. */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** A swipe from the left edge to the right closes the screen, unless turned off. */
	private boolean swipeEnabled = true;
	private float swipeStartX = -1;
	private float swipeStartY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView call, so subclasses call super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		TAG = this.getClass().getSimpleName();
		setOptions();
	}

	/** Finds the title bar's views; the back arrow closes the screen. */
	protected void initTitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_iv = (ImageView) findViewById(R.id.title_right_iv);
		if (title_back != null) {
			title_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(View root, int id) {
		return (T) root.findViewById(id);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	protected void setOptions() {
		setOptions(R.drawable.default_portrait);
	}

	/** Pictures show imageRes while loading, for an empty address and on failure; they are cached in memory and on disk. */
	protected void setOptions(int imageRes) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(imageRes).showImageForEmptyUri(imageRes)
				.showImageOnFail(imageRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			float edge = 24 * getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
				swipeStartY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - swipeStartX;
				if (swipeStartX >= 0 && dx > getWindow().getDecorView().getWidth() / 3f
						&& Math.abs(ev.getY() - swipeStartY) < dx) {
					swipeStartX = -1;
					finish();
					return true;
				}
				swipeStartX = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
