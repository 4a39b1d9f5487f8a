/*
 * Draws an adapter's rows around the current row and turns them with vertical drags.
 * setCurrentItem is the only path that changes the row, for drags and callers alike, so clamping
 * and listener calls happen in one place. onDraw and onTouchEvent both use rowHeight, which comes
 * from the text size, so a drag of one row height moves exactly one row.
 */
package com.wx.one.widget.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wx.one.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows: the current row sits in the middle between two lines, dragging up
 * or down turns the wheel a row per row height, and every change of the current row is told to the
 * changing listeners.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewAdapter adapter;
    /**
     * onDraw shows rows from -visibleItems/2 to +visibleItems/2, so an even count such as 4 still
     * draws 5 rows (k = -2..2).
     */
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Each move is measured from the touch-down point and row, not from the previous event, so
     * rounding errors never add up.
     */
    private float downY;
    private int downItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp in pixels, so rowHeight follows the user's font scale.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes row index current (kept within the rows) and tells the listeners when it changed. */
    public void setCurrentItem(int index) {
        // With no adapter or zero rows the call is ignored and no listener is told.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps into 0..count-1: with 10 rows, -3 becomes 0 and 12 becomes 9.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            // Listeners run after currentItem is updated, so getCurrentItem() already returns the
            // new row.
            for (OnWheelChangedListener l : listeners) {
                l.onChanged(this, old, index);
            }
        }
    }

    private float rowHeight() {
        // Two text heights per row: with a scaled density of 2, 32 px text gives 64 px rows.
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float row = rowHeight();
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        // The two lines lie half a row above and below the centre, framing the current row.
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, paint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, paint);
        for (int k = -visibleItems / 2; k <= visibleItems / 2; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            // Lowering the baseline by a third of the text size centres the glyphs near each row's
            // middle.
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
                    middle + k * row + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                // Returning true keeps the move and up events of this gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moving the finger up advances to later rows: with 64 px rows, y going from 300
                // to 170 gives round(130/64) = 2, so the row becomes downItem + 2 before clamping.
                setCurrentItem(downItem + Math.round((downY - event.getY()) / rowHeight()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
