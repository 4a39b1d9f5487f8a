/*
 * Builds all of the adapter's rows at once: fill() empties the layout and asks the adapter for
 * every row, with no view to reuse, so every data change rebuilds all rows. The observer ties the
 * adapter's change notices to fill(), and setAdapter moves it from the old adapter to the new one.
 * Clicks come through a listener set on each row.
 */
package com.wx.one.widget.linearlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays out all its adapter's rows in a LinearLayout (vertical unless set otherwise), for
 * short lists inside a scrolling page. It rebuilds the rows when the adapter's data change.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    /** The same callback under its other name. */
    public interface LinearListViewListener extends OnItemClickListener {
    }

    private ListAdapter adapter;
    private OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is horizontal by default, so vertical is forced unless the layout sets the
        // orientation attribute.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistered first, so the old adapter's changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Rebuilds at once; a null adapter leaves the view empty.
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is null, so nothing is recycled and every row is built anew.
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener and the item id are read at click time, so a listener set
                        // after fill() still receives clicks.
                        listener.onItemClick(LinearListView.this, row, position, adapter.getItemId(position));
                    }
                }
            });
            addView(row);
        }
    }
}
