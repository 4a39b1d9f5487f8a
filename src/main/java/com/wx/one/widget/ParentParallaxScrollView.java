/*
 * Watches the touch stream: a downward move while scrolled to the top grows the picture's layout
 * height, and lifting or cancelling sets it back. Every event still goes on to ScrollView, so
 * normal scrolling keeps working. The listener receives each scroll change and a state of 0 on
 * each lift or cancel.
 */
package com.wx.one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view with a cover picture on top: pulling down past the top stretches the picture
 * (up to a bound), letting go springs it back; scrolling is reported to a listener.
 */
public class ParentParallaxScrollView extends ScrollView {

	public interface ScrollListener {
		void onScrollStateChanged(int state);

		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollListener listener;
	private ImageView image;
	private int imageHeight;
	private int maxHeight;
	/**
	 * -1 means there is no previous position in this gesture, so the first move only records one.
	 */
	private float lastY = -1;

	public ParentParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(ScrollListener listener) {
		this.listener = listener;
	}

	/** The cover picture and its resting height. */
	public void setParallaxImage(ImageView image, int height) {
		this.image = image;
		this.imageHeight = height;
		// The default bound is twice the resting height. setViewsBounds must be called after this
		// method, since this call resets the bound.
		this.maxHeight = height * 2;
	}

	/** How far the picture may stretch: ratio times its resting height. */
	public void setViewsBounds(int ratio) {
		// A ratio below 1 counts as 1. Example: height 300 and ratio 3 allow up to 900.
		maxHeight = imageHeight * Math.max(ratio, 1);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (image != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (lastY >= 0 && getScrollY() == 0 && ev.getY() > lastY) {
					ViewGroup.LayoutParams lp = image.getLayoutParams();
					// The picture grows by half the finger's travel: a move from y 100 to 140 adds
					// 20px, capped at maxHeight.
					lp.height = Math.min(maxHeight, lp.height + (int) ((ev.getY() - lastY) / 2));
					image.setLayoutParams(lp);
				}
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				ViewGroup.LayoutParams lp = image.getLayoutParams();
				// Set straight back to the resting height, with no animation.
				if (lp.height != imageHeight) {
					lp.height = imageHeight;
					image.setLayoutParams(lp);
				}
				if (listener != null) {
					listener.onScrollStateChanged(0);
				}
				break;
			default:
				lastY = ev.getY();
			}
		}
		return super.onTouchEvent(ev);
	}
}
