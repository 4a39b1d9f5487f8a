/*
 * onMeasure and onLayout walk the children with the same line-breaking rule, so children are
 * placed where they were measured. Both skip GONE children and count margins in each child's
 * width. The casts to MarginLayoutParams rely on the four LayoutParams overrides at the end, which
 * make every child carry margin params.
 */
package com.wx.one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when one no longer fits.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width bound, every child stays on one line.
		int unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			// Each child is measured against the whole width, not against what is left on the
			// current line.
			measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			// A break happens only when the line already holds a child, so a child wider than the
			// line gets a line of its own. Example: width 300, no padding, children 120 wide. x
			// goes 0, 120, 240; the third child would end at 360, so it starts a new line at x 0.
			if (x + w > unbounded - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			// x already includes the left padding, so only the right padding is added when the
			// size is set.
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
		setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			// Same rule as onMeasure, applied to the width this view was actually given.
			if (x + w > r - l - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// The child sits inside its margins, while x and y advance by the margin-inclusive
			// size.
			c.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + c.getMeasuredWidth(), y + lp.topMargin + c.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		// Margins are copied when converting from MarginLayoutParams; other params get zero
		// margins.
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
