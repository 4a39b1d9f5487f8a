/*
 * A plain holder that SwipeMenuListView reads when it builds a row's buttons; changes made after a
 * row is built do not reach that row.
 */
package com.wx.one.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: its title (16sp), its colour, background and width in pixels. */
public class SwipeMenuItem {
	private final Context context;
	private String title;
	/**
	 * Fixed; the list applies it in sp.
	 */
	private final int titleSize = 16;
	/**
	 * Defaults to 0, a fully transparent colour, so the title cannot be seen until a colour is
	 * set.
	 */
	private int titleColor;
	private Drawable background;
	/**
	 * Defaults to 0, which gives a button with no width.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(int resId) {
		// The text is looked up from the resource at once.
		this.title = context.getString(resId);
	}

	public int getTitleSize() {
		return titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackgroundColor(int color) {
		this.background = new ColorDrawable(color);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
