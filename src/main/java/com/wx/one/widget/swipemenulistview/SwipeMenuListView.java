/*
 * Wraps the caller's adapter in MenuAdapter, so every row is a RowLayout: the adapter's view on
 * the left and the menu's buttons after it. track() sees each event from both the intercept and
 * touch paths. Once a move is mainly horizontal, it claims the gesture and opens or closes the
 * touched row's menu. Opening makes the buttons visible and narrows the content, without sliding.
 * Visible rows are closed before one opens, and a reused row is always closed.
 */
package com.wx.one.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.wx.one.widget.xlistview.XListView;

import java.util.List;

/**
 * A pull-to-refresh list whose rows reveal a menu of buttons (made by the SwipeMenuCreator) when
 * swiped to the left; a swipe to the right or a tap on a button closes it again. A tap on a button
 * goes to the OnMenuItemClickListener with the row's position in the adapter.
 */
public class SwipeMenuListView extends XListView {

	/** A tap on a button of an open menu; index is the button's place in the menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX, downY;
	private RowLayout touchedRow;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
		// Movement within the system touch slop is not a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true here takes the rest of the gesture away from the row's children.
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe over a row; true while the swipe is taken for the menu. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Remembers the row under the finger; a child that is not a RowLayout gives null, and
			// no swipe starts.
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The move must be horizontal, beyond the slop and larger than the vertical move. With
			// slop 24: dx -40 and dy 10 opens, dx +40 closes, and dx -20 is not yet a swipe.
			if (touchedRow != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// Closes every visible row first, so at most one visible menu is open.
				closeMenus();
				touchedRow.setMenuOpen(dx < 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reporting the end of a swipe as handled keeps the list from treating it as a click.
			boolean taken = swiping;
			swiping = false;
			return taken;
		default:
			return swiping;
		}
	}

	private void closeMenus() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RowLayout) {
				((RowLayout) getChildAt(i)).setMenuOpen(false);
			}
		}
	}

	/** A row: the adapter's view with the menu's buttons beside it, hidden until swiped open. */
	private class RowLayout extends LinearLayout {
		/**
		 * Buttons are built once per row from its menu. A click reports the row's current
		 * position, which getView updates on every bind.
		 */
		final LinearLayout menuView;
		final SwipeMenu menu;
		View content;
		int position;

		RowLayout(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			setOrientation(HORIZONTAL);
			menuView = new LinearLayout(context);
			menuView.setVisibility(GONE);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu is closed before the listener is told; the listener's return
						// value is not used.
						setMenuOpen(false);
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, RowLayout.this.menu, index);
						}
					}
				});
				// The item's width is in pixels, and the button takes the full row height.
				menuView.addView(button, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		void setContent(View view) {
			// The content is replaced only when the adapter returned a different view. It goes to
			// index 0 so the menu stays on the right, and width 0 with weight 1 lets it take
			// whatever space the menu leaves.
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// The menu is added once, on the row's first bind.
			if (menuView.getParent() == null) {
				addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		void setMenuOpen(boolean open) {
			menuView.setVisibility(open ? VISIBLE : GONE);
		}
	}

	/** Wraps the caller's adapter so that each row carries its swipe menu. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row;
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				// Reused rows are closed, so an open menu never shows up on another position.
				row.setMenuOpen(false);
			} else {
				SwipeMenu menu = new SwipeMenu();
				// Every new row gets its own SwipeMenu from the creator; without a creator the
				// menu is empty and a swipe shows nothing.
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new RowLayout(getContext(), menu);
			}
			// Set before binding, so button clicks report the position now shown.
			row.position = position;
			// The row's old content goes back to the wrapped adapter as its view to reuse.
			row.setContent(adapter.getView(position, row.content, row));
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// One view type for all rows, so any row can be reused for any position. The wrapped
			// adapter's own types are ignored, and its getView may get back content made for a
			// different type.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its change notices reach the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
