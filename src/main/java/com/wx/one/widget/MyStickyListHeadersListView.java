/*
 * Draws the header itself in dispatchDraw, after the rows, so the band lies over them; no header
 * views are added to the list. The label is the first visible row's header text, so it changes as
 * soon as a new row becomes first.
 */
package com.wx.one.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows belong to sections: while it scrolls, the section of the top row stays pinned
 * as a header band at the top (when headers are sticky). The adapter names each row's section.
 */
public class MyStickyListHeadersListView extends ListView {

	/** Names the section of each row. */
	public interface HeaderAdapter extends ListAdapter {
		String getHeaderText(int position);
	}

	private final Paint band = new Paint();
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean sticky = true;
	private boolean underHeader = true;

	public MyStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		band.setColor(Color.rgb(240, 240, 240));
		text.setColor(Color.rgb(102, 102, 102));
		text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAreHeadersSticky(boolean sticky) {
		this.sticky = sticky;
		invalidate();
	}

	/** Whether rows scroll on under the pinned header (else the list starts below it). */
	public void setDrawingListUnderStickyHeader(boolean under) {
		underHeader = under;
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		// No band when headers are not sticky, when rows are not drawn under the header, without a
		// HeaderAdapter, with no rows, or while the first row sits unscrolled at the very top.
		// Since && binds tighter than ||, the last test is a single clause.
		if (!sticky || !underHeader || !(adapter instanceof HeaderAdapter) || getChildCount() == 0
				|| getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
			return;
		}
		// The band is twice the text size. At 14sp and scaledDensity 3, the text is 42px and the
		// band 84px; the baseline sits at 54.6px and the label is indented 42px.
		float h = text.getTextSize() * 2;
		canvas.drawRect(0, 0, getWidth(), h, band);
		canvas.drawText(String.valueOf(((HeaderAdapter) adapter).getHeaderText(getFirstVisiblePosition())),
				text.getTextSize(), h * 0.65f, text);
	}
}
