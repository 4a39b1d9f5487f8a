package com.wx.one.widget.linearlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that is a plain vertical LinearLayout (for use inside a scrolling page): one child per
 * adapter row, rebuilt when the adapter's data change; a tap on a row goes to the item listener.
 */
public class LinearListView extends LinearLayout {

    /** Told of a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    /** A screen listening to its lists' rows. */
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
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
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
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(LinearListView.this, row, position, adapter.getItemId(position));
                    }
                }
            });
            addView(row);
        }
    }
}
